/*
 * Reads CPU details from Linux kernel files and keeps no state. getMaxCpuFreq parses the first
 * line of cpu0's cpuinfo_max_freq as an integer. GetCPU returns the first /proc/cpuinfo line that
 * mentions hardware, or an empty string on any failure.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Common {
    // Falls back to 1600000 (kHz) when the value cannot be read.
    public static int getMaxCpuFreq() {
        int result = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");

            br = new BufferedReader(fr);
            String text = br.readLine();
            // trim drops the trailing newline. An empty file gives a null line, and that or
            // non-numeric text throws an unchecked exception that neither catch below handles.
            result = Integer.parseInt(text.trim());
        } catch (FileNotFoundException e) {
            return 1600000;
        } catch (IOException e) {
            return 1600000;
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                // A return inside finally replaces whatever was read, so a failed close also
                // yields the fallback frequency.
                return 1600000;
            }

        }
        return result;
    }

    public static String GetCPU() {
        String Cputype = "";
        try {
            String[] _cpuHardware = {"", ""};

            FileReader _cpuInfoReader = new FileReader("/proc/cpuinfo");

            if (_cpuInfoReader != null) {
                BufferedReader _bufferedReader = new BufferedReader(_cpuInfoReader, 8192);

                String _cpuinfoLine = null;

                while ((_cpuinfoLine = _bufferedReader.readLine()) != null) {
                    // The match ignores case and may fall anywhere in the line, and the whole line
                    // is kept, label and colon included.
                    if (_cpuinfoLine.toLowerCase().indexOf("hardware") != -1) {
                        _cpuHardware[0] = _cpuinfoLine;
                        break;
                    }
                }
                _bufferedReader.close();
            }
            Cputype = _cpuHardware[0];
        } catch (Exception e) {

        }
        return Cputype;
    }
}

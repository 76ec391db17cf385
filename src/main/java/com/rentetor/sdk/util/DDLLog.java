/*
 * Appends timestamped log lines to a text file in the app's external files "config" directory. The
 * five level methods pass only a one-letter level to writeTxtToFile. writeTxtToFile builds the
 * line and has makeFilePath and makeRootDirectory create the directory and file. It then appends
 * the line through a RandomAccessFile. Failures are logged and swallowed, so logging never throws
 * to the caller.
 */
package com.rentetor.sdk.util;

import android.content.Context;
import android.util.Log;

import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DDLLog {

    /**
     * The level methods differ only in the letter passed on; output goes to the file, and logcat
     * gets a line only when the file is first created.
     */
    public static void V(Context context,String tag, String msg) {
        writeTxtToFile(context,tag, msg, "V");
    }

    public static void D(Context context,String tag, String msg) {

        writeTxtToFile(context,tag, msg, "D");
    }

    public static void I(Context context,String tag, String msg) {

        writeTxtToFile(context,tag, msg, "I");
    }

    public static void W(Context context,String tag, String msg) {

        writeTxtToFile(context,tag, msg, "W");
    }

    public static void E(Context context,String tag, String msg) {

        writeTxtToFile(context,tag, msg, "E");

    }

    /**
     * For level W, message m and tag t, the written line is "W     <time>     m     t" ended by
     * CRLF, with five spaces between fields.
     */
    public static void writeTxtToFile(Context context,String tag, String msg, String level) {

        // Directory ends with a separator so the file name can be appended directly; without
        // external storage (getExternalFilesDir gives null) nothing is written.
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir == null) return;
        String filePath = filesDir.getAbsolutePath()+File.separator+"config"+File.separator;

        // The pattern has no year and no milliseconds; a new formatter is built on each call and
        // uses the default locale and time zone.
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
        String time = df.format(new Date(System.currentTimeMillis()));
        String strContent = level + "     " + time + "     " + msg + "     " + tag
                + "\r\n";

        String fileName = "ddlpt_log.txt";
        // The File that makeFilePath returns is not used; the existence check below runs again and
        // can also create missing parents with mkdirs.
        makeFilePath(filePath, fileName);
        String strFilePath = filePath + fileName;
        // 每次写入时，都换行写
        try {
            File file = new File(strFilePath);
            if (!file.exists()) {
                Log.d("DDLLog", "Create the file:" + strFilePath);
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // Mode "rwd" writes each content update synchronously to storage, and seeking to the
            // current length makes every write an append; getBytes uses the platform default
            // charset.
            RandomAccessFile raf = new RandomAccessFile(file, "rwd");
            try {
                raf.seek(file.length());
                raf.write(strContent.getBytes());
            } finally {
                raf.close();
            }
        } catch (Exception e) {
            // Any exception from creating, opening or writing ends here, so callers never see a
            // failure.
            UniuSDkLoger.e("DDLLog","writeTxtToFile:" + e);
        }
    }

    /**
     * The two strings are joined directly, so filePath must end with a separator; the File is
     * returned even when creating it failed.
     */
    public static File makeFilePath(String filePath, String fileName) {
        File file = null;
        makeRootDirectory(filePath);
        try {
            file = new File(filePath + fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * mkdir creates only the last directory level, so the parent of filePath must already exist;
     * for the "config" path that parent is the external files directory.
     */
    public static void makeRootDirectory(String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {
            UniuSDkLoger.i("DDLLog makeRootDirectory", e + "");
        }
    }
}

/*
 * Checks PluginSdkManager's static helpers against the BridgeActivity that TestSupport.startSdk
 * brings up. The helpers act on that running activity, so each test starts the SDK first. Covered
 * are sharing through a chooser, the clipboard, vibration, permission requests, the debug-log
 * switch, saving and reading bitmaps, hex conversion, and CPU facts read by Common. Native
 * graphics mode makes Robolectric really encode and decode the JPEGs, so their bytes and pixels
 * can be checked.
 */
package com.rentetor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;

import com.rentetor.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginSdkManagerTest {

    @Test
    public void shareTextAndImageOpenTheChooser() throws Exception {
        BridgeActivity game = TestSupport.startSdk().get();
        // ShareText wraps a text/plain send intent in a chooser whose title is the first argument.
        PluginSdkManager.ShareText("Invite", "join me");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Invite", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("join me", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("text/plain", send.getType());

        // The file sits in the external cache folder, which the FileProvider must cover for the
        // content URI below to resolve.
        File shot = new File(game.getExternalCacheDir(), "shot.jpg");
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        // ShareImage hands out the file as a content URI from the app's FileProvider, not as a
        // file path.
        PluginSdkManager.ShareImage("Look", shot.getPath());
        send = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.au.velratix.ru.fileprovider", uri.getAuthority());
        // Reading back through the content resolver gives the written bytes, which proves the URI
        // maps to the same file.
        try (InputStream in = game.getContentResolver().openInputStream(uri)) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
    }

    @Test
    public void clipboardVibrationPermissionsAndDebugLog() throws Exception {
        BridgeActivity game = TestSupport.startSdk().get();
        PluginSdkManager.copyToClipboard("code-123");
        assertEquals("code-123", game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        // A successful copy also shows a "copy success" toast.
        assertEquals("copy success", ShadowToast.getTextOfLatestToast());

        // The argument is the vibration length in milliseconds.
        PluginSdkManager.Vibration(300);
        ShadowVibrator vibrator = shadowOf(game.getSystemService(Vibrator.class));
        assertTrue(vibrator.isVibrating());
        assertEquals(300, vibrator.getMilliseconds());
        PluginSdkManager.VibrationCancel();
        assertFalse(vibrator.isVibrating());

        // OpenMicrophone asks for RECORD_AUDIO and READ_MEDIA_AUDIO together under request code
        // 666.
        PluginSdkManager.OpenMicrophone("OnMic");
        ShadowActivity.PermissionsRequest asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(666, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO}, asked.requestedPermissions);
        // While the permissions are missing, getAutoPermission asks again with the same code and
        // list.
        PluginSdkManager.getAutoPermission();
        asked = shadowOf(game).getLastRequestedPermission();
        assertEquals(666, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO}, asked.requestedPermissions);
        shadowOf(game.getApplication()).grantPermissions(asked.requestedPermissions);
        PluginSdkManager.getAutoPermission();
        // Once both are granted no new request is made, so the last request is still the same
        // object.
        assertSame(asked, shadowOf(game).getLastRequestedPermission());

        // "0" turns the SDkLoger log on and "1" turns it off, so only the first copy is logged.
        PluginSdkManager.setsDebugLog("0");
        PluginSdkManager.copyToClipboard("logged");
        PluginSdkManager.setsDebugLog("1");
        PluginSdkManager.copyToClipboard("quiet");
        String log = ShadowLog.getLogsForTag("SDkLoger").toString();
        assertTrue(log.contains("copyToClipboard-->logged"));
        assertFalse(log.contains("copyToClipboard-->quiet"));
    }

    @Test
    public void bitmapAndByteHelpers() throws Exception {
        TestSupport.startSdk();
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // SaveBitmap creates the nested folder shots/day1 under the app's external files folder
        // before writing.
        PluginSdkManager.SaveBitmap(red, "shots/day1", "r.jpg");
        String files = Environment.getExternalStorageDirectory() + "/Android/data/com.au.velratix.ru/files/shots";
        byte[] jpeg = PluginSdkManager.readStream(files + "/day1/r.jpg");
        // The file and getBitmapArray hold the same bytes, so both encode the bitmap with the same
        // JPEG settings.
        assertArrayEquals(PluginSdkManager.getBitmapArray(red), jpeg);
        Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(40, back.getWidth());
        // JPEG is lossy, so the red channel at the centre is compared with a tolerance of 4.
        assertEquals(255, Color.red(back.getPixel(20, 15)), 4);
        PluginSdkManager.SaveBitmap(null, "shots", "none.jpg");
        // File.length is 0 both for an empty file and for none, so either outcome of a null bitmap
        // passes.
        assertEquals(0, new File(files, "none.jpg").length());
        assertNull(PluginSdkManager.getBitmapArray(null));
        try {
            // A missing file is reported as FileNotFoundException instead of an empty array.
            PluginSdkManager.readStream(files + "/missing.jpg");
            fail();
        } catch (FileNotFoundException expected) {
        }

        // Each byte becomes two lowercase hex digits taken as unsigned: 10 gives "0a", -1 gives
        // "ff", 0 gives "00".
        assertEquals("0aff00", PluginSdkManager.byte2hex(new byte[]{10, -1, 0}));
        assertEquals("1010" + "1111111", PluginSdkManager.byte2hex2(new byte[]{5, 0, -1}));
        try {
            PluginSdkManager.byte2hex2(new byte[0]);
            fail();
        } catch (StringIndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void cpuInfoFallsBack() throws Exception {
        // Common lives in the default package, which Java code can't import, so it is loaded and
        // called by reflection.
        Class<?> common = Class.forName("Common");
        File max = new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        // The expected value comes from the host's own sysfs file when it can be read, else
        // 1600000, the fallback the method must return.
        int freq = max.canRead() ? Integer.parseInt(new String(Files.readAllBytes(max.toPath())).trim()) : 1600000;
        assertEquals(freq, common.getMethod("getMaxCpuFreq").invoke(null));
        // The expected CPU line is found in /proc/cpuinfo the same way, so the test holds on any
        // host.
        String hardware = Files.readAllLines(Paths.get("/proc/cpuinfo")).stream()
                .filter(line -> line.toLowerCase().contains("hardware")).findFirst().orElse("");
        assertEquals(hardware, common.getMethod("GetCPU").invoke(null));
    }
}

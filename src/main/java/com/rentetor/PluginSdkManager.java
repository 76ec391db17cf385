/*
 * Static bridge that Unity scripts call to reach Android features: photo capture and album picking
 * through PhotoActivity, QR scanning and generation, clipboard, vibration, sharing, audio
 * recording and playback handed to RecordAudioUtil, runtime permission requests, and file and byte
 * helpers. Most calls act on UnityPlayer.currentActivity, so they need a live Unity activity.
 * Results go back to Unity through UnitySendMessage. QRScan stores the target object and method in
 * static fields that the one-argument javaSendMessageToUnity reads later, so a scan must start
 * before that overload is used. The room, voice, volume and sound methods return without doing
 * anything.
 */
package com.rentetor;

import android.Manifest;
import android.app.Activity;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;
import com.rentetor.audio.RecordAudioUtil;
import com.rentetor.picture.PhotoActivity;
import com.rentetor.zxinglibrary.QRcodeBridgeActivity;
import com.rentetor.zxinglibrary.encode.CodeCreator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PluginSdkManager {

    /**
     * Lazily created instance returned by getSDKInterface. Only TestMakeQR needs it, since every
     * other method that does work is static.
     */
    private static PluginSdkManager sdkManager;

    /**
     * Fetched on the first Vibration call and reused afterwards, so VibrationCancel does nothing
     * until Vibration has run once.
     */
    static Vibrator mVibrator;
    /**
     * mObjectName and mCallbackName are set only by QRScan and read by
     * javaSendMessageToUnity(String). Both stay null until a scan is started.
     */
    public static String mObjectName;
    public static String mCallbackName;
    /**
     * Overwritten with the current Unity activity by OpenMicrophone and getAutoPermission just
     * before they request permissions.
     */
    public static Activity mActivity;
    /**
     * Built once when the class loads, so the API-level choice for index 1 is fixed then.
     * OpenMicrophone relies on exactly two entries when it reads index 1.
     */
    public static String[] allpermissions = new String[]{
            Manifest.permission.RECORD_AUDIO
            ,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_AUDIO : Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private PluginSdkManager() {
    }

    public static PluginSdkManager getSDKInterface() {
        if (sdkManager == null) {
            synchronized (PluginSdkManager.class) {
                sdkManager = new PluginSdkManager();
            }
        }
        return sdkManager;
    }

    public static void onDestory() {

    }
    
    /**
     * Starts PhotoActivity in "TakePhoto" mode and returns at once. The extras carry the Unity
     * callback target (objectName, funcName), the output folder and file name, and photoSize.
     * Nothing in this method sends a result back.
     */
    public static void SettingAvaterFromCamera(String objectName, String callbackName, String foldername, String filename, int photoSize) {
        Intent intent = new Intent(UnityPlayer.currentActivity, PhotoActivity.class);
        intent.putExtra("type", "TakePhoto");
        intent.putExtra("packageName", UnityPlayer.currentActivity.getPackageName());
        intent.putExtra("objectName", objectName);
        intent.putExtra("funcName", callbackName);
        intent.putExtra("folderName", foldername);
        intent.putExtra("fileName", filename);
        intent.putExtra("photoSize", photoSize);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    /**
     * Passes the same extras as SettingAvaterFromCamera, but with type "OpenAlbum".
     */
    public static void SettingAvaterFromPhotoLibrary(String objectName, String callbackName, String foldername, String filename, int photoSize) {

        Intent intent = new Intent(UnityPlayer.currentActivity, PhotoActivity.class);
        intent.putExtra("type", "OpenAlbum");
        intent.putExtra("packageName", UnityPlayer.currentActivity.getPackageName());
        intent.putExtra("objectName", objectName);
        intent.putExtra("funcName", callbackName);
        intent.putExtra("folderName", foldername);
        intent.putExtra("fileName", filename);
        intent.putExtra("photoSize", photoSize);
        UnityPlayer.currentActivity.startActivity(intent);

    }


    public static void copyToClipboard(String content) {
        SDkLoger.e("Unity", "copyToClipboard-->" + content);
        ClipboardManager clip = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // "YYDS" is only the clip's label; the pasted text is content.
        clip.setPrimaryClip(ClipData.newPlainText("YYDS", content));
        Toast.makeText(UnityPlayer.currentActivity, "copy success", Toast.LENGTH_SHORT).show();
    }

    /**
     * init, EnterRoom and LogoutRoom return immediately and ignore their arguments.
     */
    public static void init(String appId, String uId, String token){
        return;
    }

    public static void EnterRoom(String roomid,String callbackName){
        return;
    }

    public static void LogoutRoom(String callbackName) {
        return;
    }

    String  sss = "{\"type\":\"0\",\"streamList\":[{\"streamID\":\"10013\"}]}";

    public static void OpenMicrophone(String callbackName) {

        mActivity = UnityPlayer.currentActivity;
        // Requests both permissions whenever either is missing (from API 33 the second one is
        // READ_MEDIA_AUDIO); 666 is the request code the activity's result callback sees. Does
        // nothing beyond asking.
        if (ContextCompat.checkSelfPermission(mActivity,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ||ContextCompat.checkSelfPermission(mActivity,allpermissions[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, allpermissions, 666);
        }
    }

    public static void CloseMicrophone(String callbackName) {

    }

    public static void OpenVoice(String needListenstreamID) {

    }

    public static void CloseVoice(String needListenstreamID) {

        return;

    }

    public static void SetCaptureVolume(String callbackName) {
        return;

    }

    public static void SetAllPlayStreamVolume(String callbackName) {

        return;

    }

    public static void SetPlayVolume(String streamID, String volume) {


        return;

    }

    /**
     * Names the target explicitly and does not touch the fields QRScan sets. Its logging goes
     * through SDkLoger, so setsDebugLog("1") silences it.
     */
    public static void javaSendMessageToUnity(String objectName, String callbackName, String messageContent) {
        SDkLoger.e("SDKManager", "##ObjectName-->" + objectName + "##callbackName-->" + callbackName + "##messageContent-->" + messageContent);
        UnityPlayer.UnitySendMessage(objectName, callbackName, messageContent);
        SDkLoger.e("SDKManager", "SendOver-->FullParam");
    }
    
    public static void Vibration(long milliseconds)
    {
        if (mVibrator == null) {
            mVibrator = (Vibrator)(UnityPlayer.currentActivity.getSystemService(Service.VIBRATOR_SERVICE));
        }
        // The argument is a duration in milliseconds. Repeated calls reuse the cached Vibrator.
        mVibrator.vibrate(milliseconds);
        Log.e("SdkManager", "###:ScreenShark");
    }
    public static void VibrationCancel()
    {
        if (mVibrator != null) {
            mVibrator.cancel();
        }
    }

    /**
     * The callback target is stored before the scanner launches, so a later
     * javaSendMessageToUnity(String) can reach Unity. A second QRScan overwrites the target of the
     * first.
     */
    public static void QRScan(String objectName, String callbackName) {
        mObjectName = objectName;
        mCallbackName = callbackName;
        Log.e("SdkManager", "###:QRScan");
        Intent intent = new Intent(UnityPlayer.currentActivity, QRcodeBridgeActivity.class);
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static byte[] MakeQR(String content) {
        Log.e("SdkManager", "###:MakeQR:" + content);
        // Renders a 400 by 400 bitmap and returns its JPEG bytes. No bitmap gives an empty array.
        // If compression throws, getBitmapArray's null is passed on unchanged.
        Bitmap qrBitmap = CodeCreator.createQRCode(content, 400, 400, null);
        if (qrBitmap != null) {
           return getBitmapArray(qrBitmap);
        }
        return new byte[0];
    }

    /**
     * Unlike MakeQR, this returns null rather than an empty array when no bitmap or bytes are
     * produced, and it needs the instance from getSDKInterface.
     */
    public  byte[] TestMakeQR(String content) {
        Bitmap qrBitmap = CodeCreator.createQRCode(content, 400, 400, null);
        if (qrBitmap != null) {
           byte[] qr = getBitmapArray(qrBitmap);
            if (qr != null) {
                return qr;
            }
        }
        return null;
    }

    /**
     * Sends to the target stored by the last QRScan; without one, both names are null.
     */
    public static void javaSendMessageToUnity(String messageContent) {
        UnityPlayer.UnitySendMessage(mObjectName, mCallbackName, messageContent);
        Log.e("SDKManager", "SendOver-->FullParam--content=" + messageContent);

    }

    public static void SoundChangeType(String param) {
        return;

    }

    public static void SoundChange(String param) {

        return;
    }

    public static void StartSoundLevelMonitor(int param) {
        return;


    }

    public static void StopSoundLevelMonitor() {
        return;

    }

    /**
     * Same check as OpenMicrophone, but the list is rebuilt on each call: from API 33 the second
     * permission is READ_MEDIA_AUDIO, before that READ_EXTERNAL_STORAGE. It shares request code
     * 666 with OpenMicrophone.
     */
    public static void getAutoPermission() {
        mActivity = UnityPlayer.currentActivity;
        String[] needpermissions = new String[]{
                Manifest.permission.RECORD_AUDIO
                ,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
             needpermissions = new String[]{
                    Manifest.permission.RECORD_AUDIO
                    ,
                     Manifest.permission.READ_MEDIA_AUDIO
            };
        }
        if (ContextCompat.checkSelfPermission(mActivity,needpermissions[0]) != PackageManager.PERMISSION_GRANTED||ContextCompat.checkSelfPermission(mActivity,needpermissions[1]) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(mActivity, needpermissions, 666);
        }
        
    }

    public static void setsDebugLog(String flag) {
        // "1" turns SDkLoger output off. Any other value leaves the current setting unchanged, and
        // a null flag throws NullPointerException.
        if (flag.equals("1")) {
            SDkLoger.setDebug(false);
        } else {
            return;
        }
    }

    /**
     * Each audio method below forwards to the RecordAudioUtil singleton. Starting a recording or
     * playback also passes the current Unity activity.
     */
    public static void StartAudio(String savePath, String fileName) {
        RecordAudioUtil.getSDKInterface().StartAudio(UnityPlayer.currentActivity, savePath, fileName);
    }

    public static void PauseRecording() {
        RecordAudioUtil.getSDKInterface().PauseRecording();
    }

    public static void ResumeRecording() {
        RecordAudioUtil.getSDKInterface().ResumeRecording();
    }

    public static void StopRecording() {
        RecordAudioUtil.getSDKInterface().StopRecording();
    }

    
    public static void PlayingAudio(String openpath) {
        RecordAudioUtil.getSDKInterface().PlayingAudio(UnityPlayer.currentActivity, openpath);
    }

    public static void PausePlaying() {
        RecordAudioUtil.getSDKInterface().pausePlaying();
    }

    public static void ResumePlaying() {
        RecordAudioUtil.getSDKInterface().resumePlaying();
    }

    public static void StopPlayingAudio() {
        RecordAudioUtil.getSDKInterface().StopPlayingAudio();
    }

    /**
     * Releases playback first and recording second, through the same singleton.
     */
    public static void AudioDestroy() {
        RecordAudioUtil.getSDKInterface().Playingdestroy();
        RecordAudioUtil.getSDKInterface().Recordingdestroy();
    }

    public static void ShareText(String title, String text) {
        Intent textIntent = new Intent(Intent.ACTION_SEND);
        textIntent.putExtra(Intent.EXTRA_TEXT, text);
        textIntent.setType("text/plain");
        Log.e("unity", "ShareText");
        // title only heads the chooser dialog and is not part of the shared content.
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(textIntent, title));
    }

    public static void ShareImage(String title, String filepath) {
        Intent imageIntent = new Intent(Intent.ACTION_SEND);
        File file = new File(filepath);
        Log.e("unity", "path:" + file.getAbsolutePath());
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(
                    UnityPlayer.currentActivity,
                    UnityPlayer.currentActivity.getPackageName() + ".fileprovider",
                    file);
        }
        imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
        imageIntent.setType("image/*");
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(imageIntent, "share"));
    }

    public static void SaveBitmap(Bitmap bitmap, String foldername, String filename) {

        // Builds a path under the app-specific external folder. For package pkg and foldername
        // "img" it gives <external storage>/Android/data/pkg/files/img.
        String filepath = Environment.getExternalStorageDirectory().toString() +
                "/Android/data/" +
                UnityPlayer.currentActivity.getPackageName() +
                "/files/" +
                foldername;
        FileOutputStream fos = null;
        try {
            File directory = new File(filepath);
            if (!directory.exists()) {
                // The result of mkdirs is not checked. If the folder still cannot be made, the
                // FileOutputStream constructor throws FileNotFoundException, which the IOException
                // catch below handles.
                directory.mkdirs();
            }
            // The file is created even when bitmap is null; the stream is closed on every path.
            fos = new FileOutputStream(filepath + "/" + filename);
            if (null != bitmap) {
                // Always JPEG at quality 100, whatever extension filename has.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static byte[] getBitmapArray(Bitmap bitmap) {
        byte[] bytes=null;
        try {
            // Sets only the initial buffer capacity, the raw 4-bytes-per-pixel size. A 400 by 400
            // QR gives 400*400*4 = 640000, and the stream grows if the JPEG needs more.
            int size = bitmap.getWidth() * bitmap.getHeight() * 4;
            ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
            if (null != bitmap) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
               bytes= baos.toByteArray();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bytes;
    }


    /**
     * Reads the whole file into memory 1024 bytes at a time. Open and read failures propagate to
     * the caller.
     */
    public static byte[] readStream(String imagePath) throws Exception {
        FileInputStream fs = new FileInputStream(imagePath);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while (-1 != (len = fs.read(buffer))) {
            baos.write(buffer, 0, len);
        }
        baos.close();
        fs.close();
        return baos.toByteArray();
    }

    public static String byte2hex(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        String temp = "";
        for (int i = 0; i < buffer.length; i++) {
            // Masking with 0xFF maps the signed byte to 0..255, so -1 becomes "ff". One-digit
            // values are padded (10 gives "a", then "0a"), which makes the output exactly twice
            // the input length.
            temp = Integer.toHexString(buffer[i] & 0xFF);
            if (temp.length() == 1) {
                temp = "0" + temp;
            }
            sb.append(temp);

        }
        return sb.toString();
    }

    // Concatenates unpadded binary digits of each byte and drops the last character.
    public static String byte2hex2(byte[] buffer) {
        StringBuffer sb = new StringBuffer();
        String temp = "";
        for (int i = 0; i < buffer.length; i++) {
            // Unpadded base 2 per byte: {5, 3} gives "101" + "11" = "10111", returned as "1011".
            // An empty buffer makes substring(0, -1) throw StringIndexOutOfBoundsException.
            temp = Long.toString(buffer[i] & 0xFF,2);
            sb.append(temp);

        }
        return sb.toString().substring(0, sb.length() -1);
    }
}

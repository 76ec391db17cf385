package com.rentetor.zxinglibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rentetor.PluginSdkManager;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Started by PluginSdkManager.QRScan: takes a picture with the camera app, reads the QR code in
 * it and sends the text to the Unity object QRScan stored, then closes. Nothing is sent when the
 * camera permission is refused, the capture is cancelled or no code is found.
 */
public class QRcodeBridgeActivity extends Activity {
    private static final String TAG = "QRcodeBridgeActivity";
    /**
     * Separate codes keep the permission answer and the camera answer apart.
     */
    private static final int REQUEST_CAPTURE = 1001;
    private static final int REQUEST_CAMERA = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the permission dialog or the camera was open; the answer still comes
            // to onRequestPermissionsResult or onActivityResult.
            return;
        }
        // The manifest declares CAMERA, so the capture intent throws until it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else {
            capture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty grantResults means the request was interrupted. It is handled like a refusal
        // and closes the page.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            capture();
        } else {
            finish();
        }
    }

    private void capture() {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
        } catch (Exception e) {
            // No camera app.
            Log.e(TAG, "camera not available: " + e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // Without EXTRA_OUTPUT the camera app returns only a small thumbnail under "data". That
        // thumbnail is what gets decoded, so small or distant codes may not read.
        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
            Object picture = data.getExtras().get("data");
            if (picture instanceof Bitmap) {
                String content = decode((Bitmap) picture);
                if (content != null) {
                    PluginSdkManager.javaSendMessageToUnity(content);
                }
            }
        }
        // Finishes on every capture outcome, so the bridge never stays open after the camera
        // returns.
        finish();
    }

    /**
     * The text of the QR code in bitmap, or null when none is found.
     */
    public static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One ARGB int per pixel, row by row. The stride equals width, so there is no padding
        // between rows.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Limiting to QR_CODE and adding TRY_HARDER spends more time to find codes in a small,
        // unsharp picture.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new MultiFormatReader().decode(binaryBitmap, hints);
            return result.getText();
        } catch (Exception e) {
            Log.e(TAG, "no QR code found: " + e);
            return null;
        }
    }
}

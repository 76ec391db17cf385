/*
 * Covers the QR helpers reached from Unity. MakeQR must return JPEG bytes that decode back to the
 * input text, and an empty array for empty text. QRScan opens the scan activity, which asks for
 * the camera, fires a capture intent and decodes the returned thumbnail. A found code is sent to
 * Unity as the named object and method. The helpers play the user answering the permission request
 * and the camera app returning a picture.
 */
package com.rentetor.zxinglibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.rentetor.PluginSdkManager;
import com.rentetor.TestSupport;
import com.rentetor.bridge.BridgeActivity;
import com.rentetor.zxinglibrary.encode.CodeCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTest {

    @Test
    public void makeQrGivesAJpegOfTheCode() throws Exception {
        TestSupport.startSdk();
        // The bytes are decoded with the desktop ImageIO, so the check does not depend on
        // Android's decoder.
        BufferedImage jpeg = ImageIO.read(new ByteArrayInputStream(PluginSdkManager.MakeQR("https://example.org/room?id=42")));
        assertEquals(400, jpeg.getWidth());
        assertEquals(400, jpeg.getHeight());
        // Reads packed ARGB ints row by row, with a scan width of 400, which is the form
        // RGBLuminanceSource takes.
        int[] pixels = jpeg.getRGB(0, 0, 400, 400, null, 0, 400);
        BinaryBitmap code = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(400, 400, pixels)));
        assertEquals("https://example.org/room?id=42", new MultiFormatReader().decode(code).getText());
        // Empty text gives an empty array, not null.
        assertEquals(0, PluginSdkManager.MakeQR("").length);
    }

    @Test
    public void qrScanSendsTheCodeInThePictureToTheGame() throws Exception {
        QRcodeBridgeActivity scan = scan(true);
        Bitmap picture = Bitmap.createBitmap(240, 180, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.LTGRAY);
        // The 120x120 code is drawn off centre, at x 70..190 and y 30..150 on a grey 240x180
        // picture, so the scanner has to locate it inside the frame.
        new Canvas(picture).drawBitmap(CodeCreator.createQRCode("room 42", 120, 120, null), 70, 30, null);
        take(scan, picture);
        // The message is the object name, then the method, then the decoded text.
        assertEquals("Scanner OnScan room 42", TestSupport.awaitUnityMessage("Scanner"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void noCodeOrNoCameraSendsNothing() throws Exception {
        // When the camera is denied, the activity finishes without starting a capture.
        QRcodeBridgeActivity scan = scan(false);
        assertTrue(scan.isFinishing());
        scan = scan(true);
        Bitmap blank = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        take(scan, blank);
        assertTrue(scan.isFinishing());
        // The message list is the failure text, so a failing run shows what Unity received.
        assertTrue(TestSupport.unityMessages().toString(), TestSupport.unityMessages().stream().noneMatch(m -> m.startsWith("Scanner")));
    }

    /** Unity asks for a scan; the user answers the camera permission request. */
    private static QRcodeBridgeActivity scan(boolean allow) throws Exception {
        BridgeActivity game = TestSupport.startSdk().get();
        PluginSdkManager.QRScan("Scanner", "OnScan");
        QRcodeBridgeActivity scan = Robolectric.buildActivity(QRcodeBridgeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(scan).getLastRequestedPermission();
        // Only the camera permission may be requested.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        if (allow) {
            // Granting in the shadow application as well makes later permission checks agree with
            // the granted answer.
            shadowOf(scan.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        scan.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return scan;
    }

    /** The camera app returns its thumbnail in the "data" extra. */
    private static void take(QRcodeBridgeActivity scan, Bitmap picture) {
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The thumbnail goes in the "data" extra of the result.
        shadowOf(scan).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", picture));
    }
}

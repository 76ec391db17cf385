/*
 * Checks that SDKManager.share turns a local file or downloaded http content into Facebook
 * ShareDialog content and tells the game the outcome as a SharedCallback message. Each test sets
 * ShareDialog's next result before sharing and reads back the last content shown. The second test
 * serves files from a JDK HttpServer on a free local port.
 */
package com.rentetor.bridge;

import static com.rentetor.TestSupport.awaitUnityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.rentetor.TestSupport;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** Unity's share(type, url) → Facebook share dialog (stand-in) → SharedCallback. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * An 8 by 6 ARGB bitmap compressed to PNG; its width of 8 is checked once it has been shared.
     */
    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void emptyUrlDoesNothingAndALocalImageIsSharedWithSuccess() throws Exception {
        TestSupport.startSdk();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png());
        }
        ShareDialog.setShareSuccess();
        // An empty URL shows no dialog and sends no callback, so the last content stays null.
        SDKManager.share((short) 3, "");
        TestSupport.idle();
        assertNull(ShareDialog.getLastContent());
        // A path to a file that does not exist ends in a "failed" callback.
        SDKManager.share((short) 1, file.getAbsolutePath() + ".missing");
        assertEquals("UniuSDK SharedCallback failed", awaitUnityMessage("UniuSDK SharedCallback"));
        // Clearing the log makes the next await see the new callback rather than the earlier
        // "failed" one.
        ShadowLog.clear();

        SDKManager.share((short) 1, file.getAbsolutePath());

        assertEquals("UniuSDK SharedCallback success", awaitUnityMessage("UniuSDK SharedCallback"));
        Bitmap shared = ((SharePhotoContent) ShareDialog.getLastContent()).getPhotos().get(0).getBitmap();
        assertEquals(8, shared.getWidth());
    }

    @Test
    public void httpImageAndVideoAreFetchedAndAFailedShareReachesTheGame() throws Exception {
        TestSupport.startSdk();
        final byte[] image = png();
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths ending in .mp4 get text bytes standing as the video; any other path gets the
            // PNG.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".mp4") ? "video-bytes".getBytes() : image;
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            ShareDialog.setShareError("denied");
            // Type 7 with a .png URL yields photo content. The image is fetched even though the
            // share is set to fail.
            SDKManager.share((short) 7, base + "pic.png");
            assertEquals("UniuSDK SharedCallback failed", awaitUnityMessage("UniuSDK SharedCallback"));
            assertNotNull(((SharePhotoContent) ShareDialog.getLastContent()).getPhotos().get(0).getBitmap());

            ShadowLog.clear();
            ShareDialog.setShareSuccess();
            SDKManager.share((short) 3, base + "clip.mp4");
            assertEquals("UniuSDK SharedCallback success", awaitUnityMessage("UniuSDK SharedCallback"));
            // The video is downloaded to a local file first, and that file holds exactly the
            // served bytes.
            File video = new File(((ShareVideoContent) ShareDialog.getLastContent()).getVideo().getLocalUrl().getPath());
            assertEquals("video-bytes", new String(Files.readAllBytes(video.toPath())));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}

/*
 * Drives the avatar flow from Unity's call to the saved file. A Unity call opens PhotoActivity,
 * which asks for permissions. It then fires a gallery-pick or camera-capture intent, starts the
 * crop screen on the result, and gets that screen's result back. The helpers stand in for each
 * outside app and for Android's result delivery, and they must run in the order open, pick or
 * capture, click, finishCrop. The gradient picture encodes each pixel's position in its colour, so
 * crop geometry can be checked from pixels.
 */
package com.rentetor.picture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import androidx.core.content.FileProvider;

import com.rentetor.PluginSdkManager;
import com.rentetor.ResourceUtil;
import com.rentetor.TestSupport;
import com.rentetor.bridge.BridgeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {
    /**
     * Folder under external storage where saved avatars are expected; the folder and file names
     * the test passes are appended to it.
     */
    private static final String FILES = "/Android/data/com.au.velratix.ru/files/";
    private BridgeActivity game;

    @Before
    public void start() throws Exception {
        game = TestSupport.startSdk().get();
        TestSupport.forgetFileProviderRoots();
        // Storage is reported as mounted before each test, so writes under external storage are
        // not refused for that reason.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void galleryPhotoIsCroppedIntoTheFilesFolder() throws Exception {
        PhotoActivity photo = open(false, "head", "me.jpg", true);
        UniuCroActivty crop = pick(photo, gradient(300, 300));
        click(crop, "btn_crop");
        finishCrop(photo, crop);
        assertEquals("Avatar OnPhoto eResult_Success", last());
        assertAvatar("head/me.jpg");
        assertTrue(photo.isFinishing());
    }

    @Test
    public void cameraPhotoIsCroppedIntoTheFilesFolder() throws Exception {
        PhotoActivity photo = open(true, "head", "cam.jpg", true);
        // Taking the intent consumes it, so the next started-for-result intent is the crop
        // request.
        ShadowActivity.IntentForResult capture = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // the camera app writes the photo through the content uri it was given
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.au.velratix.ru.fileprovider", output.getAuthority());
        try (OutputStream out = photo.getContentResolver().openOutputStream(output)) {
            gradient(200, 200).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The camera's result carries no data intent, so the photo can only be found at the output
        // uri written above.
        shadowOf(photo).receiveResult(capture.intent, Activity.RESULT_OK, null);
        UniuCroActivty crop = cropScreen(photo);
        click(crop, "btn_crop");
        finishCrop(photo, crop);
        assertEquals("Avatar OnPhoto eResult_Success", last());
        assertAvatar("head/cam.jpg");
    }

    @Test
    public void cancelAndRefusals() throws Exception {
        // A denied gallery request and a denied camera request must each end with a toast and a
        // finishing activity, and must send Unity nothing.
        PhotoActivity photo = open(false, "head", "me.jpg", false);
        assertEquals("Please allow to play operation SDCard", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.isFinishing());
        photo = open(true, "head", "me.jpg", false);
        assertEquals("Please allow me to turn on the camera！！", ShadowToast.getTextOfLatestToast());
        assertTrue(photo.isFinishing());
        assertTrue(TestSupport.unityMessages().stream().noneMatch(m -> m.startsWith("Avatar")));

        photo = open(false, "head", "me.jpg", true);
        UniuCroActivty crop = pick(photo, gradient(100, 100));
        // Cancelling the crop still goes through finishCrop, and the result reaches Unity as
        // eResult_Cancel.
        click(crop, "btn_cancel");
        finishCrop(photo, crop);
        assertEquals("Avatar OnPhoto eResult_Cancel", last());
    }

    @Test
    public void namesEscapingTheFilesFolderWriteNothing() throws Exception {
        // If these names were joined without a check, "../escape" + "a.jpg" would land at the
        // package folder's escape/a.jpg, and "head" + "../../b.jpg" would land at the package
        // folder's b.jpg. Those are the two files asserted absent below.
        for (String[] name : new String[][]{{"../escape", "a.jpg"}, {"head", "../../b.jpg"}}) {
            PhotoActivity photo = open(false, name[0], name[1], true);
            UniuCroActivty crop = pick(photo, gradient(100, 100));
            click(crop, "btn_crop");
            finishCrop(photo, crop);
        }
        File data = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.au.velratix.ru");
        assertFalse(new File(data, "escape/a.jpg").exists());
        assertFalse(new File(data, "b.jpg").exists());
    }

    @Test
    public void selectionMovesAndResizesAndOutsideTheImageGivesAToast() throws Exception {
        PhotoActivity photo = open(false, "head", "me.jpg", true);
        UniuCroActivty crop = pick(photo, gradient(320, 160));
        UniuCropView view = crop.findViewById(ResourceUtil.getId(crop, "myCropView"));
        // 320x406 view, image drawn at y 123..283, selection a 107 px square in the middle
        assertCrop(view.getCroppedImage(), 107, 27, 107, 107);
        // Dragging from the view's centre by (−50, −20) moves the selection to x 57 and y 7, with
        // its size unchanged.
        drag(view, 160, 203, 110, 183);
        assertCrop(view.getCroppedImage(), 57, 7, 107, 107);
        // (163, 236) is the moved square's bottom-right corner, at view y 130 + 107 − 1. Dragging
        // it to (120, 180) gives a width of 120 − 57 = 63 and a height of 180 − 130 = 50.
        drag(view, 163, 236, 120, 180);
        assertCrop(view.getCroppedImage(), 57, 7, 63, 50);
        // Starts inside the selection and drags it 250 px up, well above the image, so cropping
        // refuses with a toast and the crop screen stays open.
        drag(view, 90, 150, 90, -100);
        click(crop, "btn_crop");
        assertEquals("The image is out of the selection area, please select it again", ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
    }

    /** The saved avatar: a 512 px square with the middle of the picture in its middle. */
    private static void assertAvatar(String name) {
        // A missing or undecodable file makes decodeFile return null, and the test then fails on
        // getWidth.
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + FILES + name);
        assertEquals(512, saved.getWidth());
        assertEquals(512, saved.getHeight());
        int middle = saved.getPixel(256, 256);
        // The saved middle pixel is compared against the gradient's middle, about 127 in red and
        // green, within 8. Blue is always 0 and is not checked.
        assertEquals(127, Color.red(middle), 8);
        assertEquals(127, Color.green(middle), 8);
    }

    /** The crop's size, and where its first pixel lies in the gradient. */
    private static void assertCrop(Bitmap crop, int x, int y, int w, int h) {
        int first = crop.getPixel(0, 0);
        // This inverts the gradient's x * 255 / w for w = 320, and y for h = 160, so it holds only
        // for a 320x160 picture. Example: red 85 gives 85 * 320 / 255 ≈ 107.
        assertEquals(x, Color.red(first) * 320f / 255, 2);
        assertEquals(y, Color.green(first) * 160f / 255, 2);
        assertEquals(w, crop.getWidth(), 1);
        assertEquals(h, crop.getHeight(), 1);
    }

    /** Unity's call opens PhotoActivity, which asks for its permissions; the user answers. */
    private PhotoActivity open(boolean camera, String folder, String file, boolean allow) {
        if (camera) {
            // "Avatar" and "OnPhoto" are the Unity object and method that get the result, as the
            // asserted messages show.
            PluginSdkManager.SettingAvaterFromCamera("Avatar", "OnPhoto", folder, file, 256);
        } else {
            PluginSdkManager.SettingAvaterFromPhotoLibrary("Avatar", "OnPhoto", folder, file, 256);
        }
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(photo).getLastRequestedPermission();
        // No request means the permissions are already granted, for example from an earlier open
        // in the same test.
        if (asked == null) {
            return photo;
        }
        // A new int array is all zeros, which is PERMISSION_GRANTED. Allowing therefore keeps the
        // zeros and also grants the permissions in the shadow application, so that later
        // permission checks agree with the answer.
        int[] answers = new int[asked.requestedPermissions.length];
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        } else {
            Arrays.fill(answers, PackageManager.PERMISSION_DENIED);
        }
        photo.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
        return photo;
    }

    /** The gallery hands back a content uri of the picture; the crop screen opens on a copy. */
    private UniuCroActivty pick(PhotoActivity photo, Bitmap picture) throws Exception {
        // Consumes the picker intent so the next one queued is the crop request.
        Intent picker = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        File file = new File(photo.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is returned as a FileProvider content uri for a cache file, as a gallery
        // returns a content uri and not a file path.
        shadowOf(photo).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(photo, "com.au.velratix.ru.fileprovider", file)));
        return cropScreen(photo);
    }

    private UniuCroActivty cropScreen(PhotoActivity photo) {
        // Runs main-looper work that is due within 400 ms, so that the crop screen has been
        // started before it is looked up.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        // peek, not get, leaves the crop request queued, so finishCrop can take that same intent
        // and hand it to receiveResult.
        Intent intent = shadowOf(photo).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(UniuCroActivty.class, intent).setup().get();
    }

    /** Android hands the crop screen's result to PhotoActivity. */
    private void finishCrop(PhotoActivity photo, UniuCroActivty crop) {
        assertTrue(crop.isFinishing());
        Intent request = shadowOf(photo).getNextStartedActivityForResult().intent;
        // receiveResult finds the request by its intent and delivers the crop screen's own result
        // code and data.
        shadowOf(photo).receiveResult(request, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static void click(Activity activity, String id) {
        activity.findViewById(ResourceUtil.getId(activity, id)).performClick();
    }

    private static void drag(android.view.View view, float x, float y, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // A single move between down and up makes the view see one jump from the start point to
        // the end point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Red grows with x, green with y, so a pixel tells where it came from. */
    private static Bitmap gradient(int w, int h) {
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            // Column i % w and row i / w are scaled to 0..255. For example, w = 320 and x = 160
            // give red 160 * 255 / 320 = 127.
            pixels[i] = Color.rgb(i % w * 255 / w, i / w * 255 / h, 0);
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    private static String last() {
        List<String> messages = TestSupport.unityMessages();
        // Throws IndexOutOfBoundsException if Unity has received no message yet.
        return messages.get(messages.size() - 1);
    }
}

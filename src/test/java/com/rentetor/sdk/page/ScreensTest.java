/*
 * Exercises the login chooser activity and both loading dialogs against a started SDK. The chooser
 * test clicks each button and reads the outcome from Unity messages, toasts or the next started
 * activity. The dialog test runs the same show, hide and timeout sequence on both LoadingDialog
 * classes, moving the main looper's clock forward by fixed steps.
 */
package com.rentetor.sdk.page;

import static com.rentetor.TestSupport.awaitToast;
import static com.rentetor.TestSupport.idle;
import static com.rentetor.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.facebook.login.LoginManager;
import com.rentetor.ResourceUtil;
import com.rentetor.TestSupport;
import com.rentetor.bridge.BridgeActivity;
import com.rentetor.sdk.bean.LanguageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** UniuMainActivity, and both LoadingDialogs. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    @Test
    public void chooserActivityOpensFullScreenAndItsButtonsWorkAsInThePopup() throws Exception {
        BridgeActivity bridge = TestSupport.startSdk().get();
        UniuMainActivity main = Robolectric.buildActivity(UniuMainActivity.class).setup().get();
        // Checks the window flag bit itself, because other flags may also be set.
        assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, main.getRequestedOrientation());
        // The Google login button must be hidden in this activity.
        assertEquals(View.GONE, view(main, "uniu_lv_google").getVisibility());

        // Clears the log so that output from start-up is gone before the exact one-message check
        // below.
        ShadowLog.clear();
        view(main, "repair_lient").performClick();
        idle();
        assertEquals(Arrays.asList("UniuSDK RepairingTheclient "), unityMessages());

        // Facebook login not completed; then guest and Facebook logins go to the (absent) account server
        String authFail = LanguageBean.getLanguage("usersys_auth_fail");
        String networkError = LanguageBean.getLanguage("network_error");
        // No Facebook account is set yet, so the click is expected to fail authentication.
        view(main, "uniu_lv_facebook").performClick();
        assertEquals(authFail, awaitToast(authFail));
        view(main, "uniu_lv_guest").performClick();
        assertEquals(networkError, awaitToast(networkError));
        // Clearing toasts makes the next network-error wait match a toast from the second Facebook
        // click, not the one left by the guest click.
        ShadowToast.reset();
        // With an account present, the Facebook click gets past authentication and fails only when
        // it reaches the account server.
        LoginManager.setAccount("fb-1", "fb-token", "Ann", null);
        view(main, "uniu_lv_facebook").performClick();
        assertEquals(networkError, awaitToast(networkError));
        assertFalse(main.isFinishing());

        view(main, "uniu_lv_email").performClick();
        // The account page is started from the bridge activity, not from the chooser, and the
        // chooser finishes.
        Intent page = shadowOf(bridge).getNextStartedActivity();
        assertEquals(UserSystemActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    /** Instrumented so that their System.currentTimeMillis follows the looper's clock. */
    @Test
    @Config(instrumentedPackages = {"com.rentetor.sdk.util.LoadingDialog", "com.rentetor.bridge.view.LoadingDialog"})
    public void loadingDialogsShowHideAndCloseThemselvesAfterTenSeconds() throws Exception {
        BridgeActivity bridge = TestSupport.startSdk().get();
        // Each pair is a show and a hide, so one loop body can drive both dialog classes.
        Runnable[][] dialogs = {
                {() -> com.rentetor.sdk.util.LoadingDialog.show(bridge), com.rentetor.sdk.util.LoadingDialog::hideLoading},
                {() -> com.rentetor.bridge.view.LoadingDialog.show(bridge), com.rentetor.bridge.view.LoadingDialog::hideLoading}};
        for (Runnable[] loading : dialogs) {
            loading[0].run();
            // The latest dialog is the one show just opened, so the same object is checked after
            // hide and after each timeout.
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            loading[1].run();
            assertFalse(dialog.isShowing());

            // shown again after 4 s: the first timeout (at 10 s) leaves it, its own (at 14 s) closes it
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            loading[0].run();
            dialog = ShadowDialog.getLatestDialog();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            // At 11 s the first show's 10-second timeout has passed, but the dialog is still open.
            assertTrue(dialog.isShowing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(dialog.isShowing());
        }
    }
}

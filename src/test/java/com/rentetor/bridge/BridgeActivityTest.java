/*
 * Tests how BridgeActivity relays Android events and how EmptyGgActivity handles Google sign-in,
 * all under Robolectric. Robolectric only records started activities, so the tests take each
 * recorded intent and build the next activity from it. Answers from EmptyGgActivity are passed
 * back to the bridge by hand. Reflection swaps static fields in SDKManager and FacebookSDK for
 * recording wrappers that still forward to the real handlers. That lets one test compare the exact
 * order of lifecycle calls. A temporary SecurityManager turns System.exit into an exception the
 * test can catch.
 */
package com.rentetor.bridge;

import static com.rentetor.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.rentetor.ResourceUtil;
import com.rentetor.TestSupport;
import com.rentetor.multisdklibrary.sdk.inface.IActivityListener;
import com.rentetor.multisdklibrary.sdk.utils.ReConnectActivity;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.page.EmptyGgActivity;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The back key, the lifecycle and activity results of BridgeActivity; EmptyGgActivity. */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {

    /**
     * Presses back on the bridge and checks that the recorded intent targets ReConnectActivity. It
     * then builds and fully sets up that dialog from the same intent. Each call opens a fresh
     * dialog, so the test reopens it before trying each button.
     */
    private static ReConnectActivity backKey(BridgeActivity bridge) {
        bridge.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent next = shadowOf(bridge).getNextStartedActivity();
        assertEquals(ReConnectActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ReConnectActivity.class, next).setup().get();
    }

    /**
     * Looks up a view by its resource name, resolved at run time through ResourceUtil.
     */
    private static View view(Activity activity, String id) {
        return activity.findViewById(ResourceUtil.getId(activity, id));
    }

    @Test
    public void backKeyOpensReconnectWhoseBackAndCancelCloseItAndYesEndsTheProcess() throws Exception {
        BridgeActivity bridge = TestSupport.startSdk().get();
        ReConnectActivity dialog = backKey(bridge);
        // The bridge stays alive behind the dialog. Only the dialog closes, through back, the back
        // icon or cancel.
        assertFalse(bridge.isFinishing());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog.isFinishing());
        dialog = backKey(bridge);
        view(dialog, "unium_iv_back").performClick();
        assertTrue(dialog.isFinishing());
        dialog = backKey(bridge);
        view(dialog, "unium_btn_cancle").performClick();
        assertTrue(dialog.isFinishing());

        // System.exit is stopped at the exit check so the test JVM lives on (allowed on Java 17)
        dialog = backKey(bridge);
        // checkPermission allows everything, including the later call that removes this manager.
        // checkExit throws, carrying the status, so System.exit never returns normally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            view(dialog, "unium_btn_yes").performClick();
            // Reached only if the yes button returns without calling System.exit.
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Runs even when an assertion fails, so later tests never run with this manager
            // installed.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void lifecycleAndResultsReachTheAdapterAndFacebook() throws Exception {
        ActivityController<BridgeActivity> controller = TestSupport.startSdk();
        BridgeActivity bridge = controller.get();
        // Replaces the static activityListener with a dynamic proxy. The proxy records each method
        // name and then invokes the original adapter, so the bridge's behaviour is unchanged while
        // the calls are logged.
        Field field = SDKManager.class.getDeclaredField("activityListener");
        field.setAccessible(true);
        final Object adapter = field.get(null);
        final List<String> calls = new ArrayList<>();
        field.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IActivityListener.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.invoke(adapter, args);
                }));
        final List<Integer> facebookResults = new ArrayList<>();
        // FacebookSDK's static manager becomes a CallbackManager that records each request code
        // before deferring to super.
        Field manager = FacebookSDK.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, new CallbackManager() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                facebookResults.add(requestCode);
                return super.onActivityResult(requestCode, resultCode, data);
            }
        });

        // restart() produces onRestart followed by onStart, which is why both appear before
        // onResume in the expected list.
        controller.pause().stop().restart().resume().newIntent(new Intent());
        // Copies the current configuration and changes only the orientation, so the change is
        // real. The expected list shows onConfigurationChanged with no destroy and recreate around
        // it.
        Configuration config = new Configuration(bridge.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        // Only forwarding is checked here; the adapter receives it under the name
        // onRequestPermissionResult.
        bridge.onRequestPermissionsResult(7, new String[]{"p"}, new int[]{PackageManager.PERMISSION_GRANTED});
        // One activity result must reach both the adapter, as onActivityResult, and the Facebook
        // manager, exactly once.
        shadowOf(bridge).callOnActivityResult(CallbackManager.LOGIN_REQUEST_CODE, Activity.RESULT_OK, new Intent());
        controller.pause().stop().destroy();

        // Exact order matters. The second onPause, onStop and onDestroy come from the closing
        // chain.
        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onConfigurationChanged", "onRequestPermissionResult", "onActivityResult", "onPause", "onStop",
                "onDestroy"), calls);
        assertEquals(Arrays.asList(CallbackManager.LOGIN_REQUEST_CODE), facebookResults);
    }

    /** The chooser popup's Google button starts EmptyGgActivity for request code 3 on the game. */
    private static Activity signInFromChooser(BridgeActivity bridge, GoogleSignInAccount account) {
        // The latest popup is the login chooser that SDKManager.login opened.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooser.getContentView().findViewById(ResourceUtil.getId(bridge, "uniu_lv_google")).performClick();
        // The bridge starts sign-in for a result, so the request is read from the bridge's shadow
        // and EmptyGgActivity is built from its intent.
        ShadowActivity.IntentForResult started = shadowOf(bridge).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        EmptyGgActivity signIn = Robolectric.buildActivity(EmptyGgActivity.class, started.intent).setup().get();
        // Google's sign-in screen answers with the account the test sets
        ShadowActivity.IntentForResult google = shadowOf(signIn).getNextStartedActivityForResult();
        GoogleSignIn.setAccount(account);
        // A null account is answered with RESULT_CANCELED and a non-null one with RESULT_OK. The
        // account is set before the result is delivered.
        shadowOf(signIn).receiveResult(google.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent());
        // EmptyGgActivity finishes after one result. Its result code and intent are then handed to
        // the bridge as the answer to its request.
        assertTrue(signIn.isFinishing());
        shadowOf(bridge).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        return signIn;
    }

    @Test
    public void googleSignInReturnsTheAccountToTheChooserOrAnAuthFailure() throws Exception {
        BridgeActivity bridge = TestSupport.startSdk().get();
        SDKManager.login("1");
        idle();

        // Sign-in is cancelled. The default of true makes the check fail unless an isSuc extra of
        // false is present; an auth-fail toast is shown and nothing is saved.
        Activity signIn = signInFromChooser(bridge, null);
        assertFalse(shadowOf(signIn).getResultIntent().getBooleanExtra("isSuc", true));
        assertEquals(LanguageBean.getLanguage("usersys_auth_fail"), ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreferencesUtil.getValue(bridge, "gg_id", ""));

        // Sign-in succeeds. The result intent carries the id, token and email, and the same three
        // values are saved under gg_id, gg_token and gg_email.
        signIn = signInFromChooser(bridge, new GoogleSignInAccount("g-7", "id-token", "a@b.c"));
        Intent result = shadowOf(signIn).getResultIntent();
        assertTrue(result.getBooleanExtra("isSuc", false));
        assertEquals(Arrays.asList("g-7", "id-token", "a@b.c"), Arrays.asList(result.getStringExtra("id"),
                result.getStringExtra("accessToken"), result.getStringExtra("userEmail")));
        assertEquals(Arrays.asList("g-7", "id-token", "a@b.c"), Arrays.asList(SharedPreferencesUtil.getValue(bridge, "gg_id", ""),
                SharedPreferencesUtil.getValue(bridge, "gg_token", ""), SharedPreferencesUtil.getValue(bridge, "gg_email", "")));
        // the chooser sends the account to the (absent) account server: the login is tried
        String networkError = LanguageBean.getLanguage("network_error");
        // The failed login request ends asynchronously, so the network_error toast is awaited
        // rather than read at once.
        assertEquals(networkError, TestSupport.awaitToast(networkError));
    }
}

/*
 * Drives the SDK's login paths under Robolectric against the local SdkServer and checks what
 * reaches the game as "UniuSDK LoginCallback" messages. Each test triggers SDKManager.login,
 * clicks views in the shown popup by resource name, and polls with runUntil until a callback count
 * or some state is reached. Values kept in shared preferences (username, pwMD5, sign, userType,
 * accountsHistory) carry one login's result into the next within a test. shownPopup, click and
 * awaitLogin are static so that PayTest can reuse them to log a guest in.
 */
package com.rentetor.bridge;

import static com.rentetor.TestSupport.awaitUnityMessage;
import static com.rentetor.TestSupport.runUntil;
import static com.rentetor.TestSupport.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.facebook.login.LoginManager;
import com.rentetor.ResourceUtil;
import com.rentetor.TestSupport;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.floatwindow.FloatWindowView;
import com.rentetor.sdk.page.UniuMainPopWindow;
import com.rentetor.sdk.page.UserSystemActivity;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.sdk.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The activity returned by startSdk. It serves as the Context for shared preferences and is
     * where started activities are read; autoLogin reassigns it after restarting the SDK.
     */
    private BridgeActivity bridge;

    @Before
    public void startServerAndSdk() throws Exception {
        // The server must be up before the SDK starts, because the SDK fetches its config at start
        // (startFetchesTheConfig reads what it received).
        SdkServer.start();
        bridge = TestSupport.startSdk().get();
    }

    @After
    public void stopServer() {
        SdkServer.stop();
    }

    /** The latest popup shown, which must be showing. */
    static PopupWindow shownPopup() {
        // getLatestPopupWindow returns the most recent popup even after it is dismissed, so
        // isShowing is checked as well.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
        return popup;
    }

    static void click(PopupWindow popup, String id) {
        Context context = RuntimeEnvironment.getApplication();
        // The view is looked up by its resource name; if that id is not in the popup's content
        // view, findViewById gives null and the click throws.
        popup.getContentView().findViewById(ResourceUtil.getId(context, id)).performClick();
    }

    /** Waits for the game's n-th LoginCallback and returns its JSON. */
    static JSONObject awaitLogin(int n) throws Exception {
        // Waits until at least n callbacks exist, then keeps the last one. That is the n-th only
        // while no later callback has arrived.
        runUntil("LoginCallback " + n, () -> loginMessages() >= n);
        String last = null;
        for (String message : unityMessages()) {
            if (message.startsWith("UniuSDK LoginCallback ")) {
                // Cuts the prefix together with its trailing space, so only the JSON payload is
                // left.
                last = message.substring("UniuSDK LoginCallback ".length());
            }
        }
        return new JSONObject(last);
    }

    static long loginMessages() {
        // The prefix here has no trailing space, but it matches the same messages that awaitLogin
        // parses.
        return unityMessages().stream().filter(m -> m.startsWith("UniuSDK LoginCallback")).count();
    }

    @Test
    public void startFetchesTheConfig() throws Exception {
        // The subscribe list is polled as the sign that the config answer was applied; the product
        // maps are then read.
        runUntil("config", () -> Constant.googleSubscribePayList != null);
        assertEquals("com.au.velratix.ru.gems60", Constant.googlePayMap.get("1001"));
        assertEquals("com.au.velratix.ru.gems330", Constant.googlePayMap.get("1002"));
        assertEquals("4.99", Constant.googleAmountMap.get("com.au.velratix.ru.gems330"));
        assertEquals(1, Constant.googleSubscribePayList.size());
        assertEquals("2001", Constant.googleSubscribePayList.get(0).getProductid());
        assertEquals("com.au.velratix.ru.monthcard", Constant.googleSubscribePayList.get(0).getGoogleid());
        assertEquals("9.99", Constant.googleSubscribePayList.get(0).getAmount());
        // The account server URL the config hands back points at the local server on port 18080.
        assertEquals("http://127.0.0.1:18080/account/", Constant.ForeignSdkServerUrl);
        assertEquals("https://www.facebook.com/uniugames", Constant.facebookPath);
    }

    @Test
    public void guestFromTheChooser() throws Exception {
        // With nothing stored, login shows the chooser popup instead of logging in.
        SDKManager.login("1");
        TestSupport.idle();
        PopupWindow chooser = shownPopup();
        assertTrue(chooser instanceof UniuMainPopWindow);
        // left by an earlier account login
        SharedPreferencesUtil.saveValue(bridge, "pwMD5", StringUtil.getMD5("secret1"));

        click(chooser, "uniu_lv_guest");
        runUntil("guest answer", () -> DDianleSDK.getInstance().getUserInfo() != null);
        assertFalse(chooser.isShowing());
        // User info is already set at this point, but no callback has been sent; the callback
        // waits for the banner.
        assertEquals(0, loginMessages());
        // the welcome banner slides in, stays 2.5 s, slides out: then the game hears of the login
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        JSONObject login = awaitLogin(1);
        // A guest's name is "guest" followed by its cuid.
        assertEquals("guest" + login.getString("cuid"), login.getString("cuname"));
        assertEquals("18", login.getString("channelid"));
        assertEquals(DDianleSDK.getInstance().getUserInfo().getToken(), login.getString("token"));
        assertEquals(32, login.getString("token").length());
        assertEquals("", login.getString("idfa"));
        assertEquals("", login.getString("email"));
        // The guest's first history entry keeps an empty pwMD5, even though a pwMD5 was left in
        // preferences before the click.
        JSONObject saved = new JSONArray(SharedPreferencesUtil.getValue(bridge, "accountsHistory", "")).getJSONObject(0);
        assertEquals(login.getString("cuname"), saved.getString("username"));
        assertEquals("", saved.getString("pwMD5"));
        // the token reaches the game, and no log
        String token = login.getString("token");
        // Fails if any log line with a tag other than UnitySendMessage contains the token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> !"UnitySendMessage".equals(item.tag)
                && item.msg.contains(token)));
        // After login the floating window replaces the chooser as the latest popup.
        assertTrue(shownPopup() instanceof FloatWindowView);
        Intent notice = shadowOf(bridge).getNextStartedActivity();
        assertEquals(UserSystemActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getBooleanExtra("showGuestBind", false));
    }

    @Test
    public void refusedOrUnreachableGuestLoginShowsWhy() throws Exception {
        // A wrong app key makes the server refuse the guest login, and its refusal text is shown
        // as a toast.
        DDianleSDK.getInstance().getConfig().setAppKey("not the app's key");
        SDKManager.login("0");
        TestSupport.idle();
        PopupWindow chooser = shownPopup();
        click(chooser, "uniu_lv_guest");
        runUntil("refusal toast", () -> ShadowToast.shownToastCount() == 1);
        assertEquals("签名错误", ShadowToast.getTextOfLatestToast());

        // With the server stopped, the second click fails as a network error. The chooser stays
        // open for another try, with no user info set and no callback sent.
        SdkServer.stop();
        click(chooser, "uniu_lv_guest");
        runUntil("network toast", () -> ShadowToast.shownToastCount() == 2);
        assertEquals("网络异常，请检查网络后重试", ShadowToast.getTextOfLatestToast());
        assertTrue(chooser.isShowing());
        assertNull(DDianleSDK.getInstance().getUserInfo());
        assertEquals(0, loginMessages());
    }

    @Test
    public void autoLoginSignsTheStoredUserInAgain() throws Exception {
        SDKManager.login("1");
        TestSupport.idle();
        click(shownPopup(), "uniu_lv_guest");
        JSONObject first = awaitLogin(1);

        // Restarting the SDK and logging in again signs the stored guest in without the chooser,
        // with the same cuid but a fresh token.
        bridge = TestSupport.startSdk().get();
        SDKManager.login("1");
        JSONObject again = awaitLogin(2);
        assertEquals(first.getString("cuid"), again.getString("cuid"));
        assertNotEquals(first.getString("token"), again.getString("token"));
        assertTrue(shownPopup() instanceof FloatWindowView);

        // an account the account page stored: its name, password hash and sign
        String pwMD5 = StringUtil.getMD5("secret1");
        // The sign is the MD5 of "10001", the fixed hex string, the user name and pwMD5,
        // concatenated in that order.
        String sign = StringUtil.getMD5("10001" + "b7d2f0c9a41e86355e0c4a91d3f6728e" + "player1" + pwMD5);
        SharedPreferencesUtil.saveValue(bridge, "username", "player1");
        SharedPreferencesUtil.saveValue(bridge, "pwMD5", pwMD5);
        SharedPreferencesUtil.saveValue(bridge, "sign", sign);
        SharedPreferencesUtil.saveValue(bridge, "userType", "1");
        SDKManager.login("1");
        assertEquals("player1", awaitLogin(3).getString("cuname"));

        // With a wrong password hash the auto-login fails and falls back to the chooser, so the
        // count stays at 3.
        SharedPreferencesUtil.saveValue(bridge, "pwMD5", StringUtil.getMD5("wrong"));
        SDKManager.login("1");
        runUntil("chooser", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                instanceof UniuMainPopWindow);
        assertEquals(3, loginMessages());

        // nothing stored to log in with: the chooser, and no loading dialog left over it
        SharedPreferencesUtil.removeValue(bridge, "username");
        SDKManager.login("1");
        TestSupport.idle();
        // getLatestDialog is the loading dialog shown by an earlier login; it must be dismissed
        // again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shownPopup() instanceof UniuMainPopWindow);
    }

    @Test
    public void facebookFromTheChooserThenByAutoLogin() throws Exception {
        // Sets the Facebook account that this test's login hands back.
        LoginManager.setAccount("fb-77", "fb-token", "Ann", "ann@example.com");
        SDKManager.login("1");
        TestSupport.idle();
        click(shownPopup(), "uniu_lv_facebook");
        JSONObject first = awaitLogin(1);
        // Facebook users are named "fb" plus their cuid, and the account's email reaches the game.
        assertEquals("fb" + first.getString("cuid"), first.getString("cuname"));
        assertEquals("ann@example.com", first.getString("email"));

        SDKManager.login("1");
        TestSupport.idle();
        // The second login starts UserSystemActivity with autothirdlogin=fblogin instead of
        // showing the chooser. The test builds that activity itself, and the activity logs in and
        // finishes.
        Intent auto = shadowOf(bridge).getNextStartedActivity();
        assertEquals("fblogin", auto.getStringExtra("autothirdlogin"));
        UserSystemActivity page = Robolectric.buildActivity(UserSystemActivity.class, auto).setup().get();
        JSONObject again = awaitLogin(2);
        assertEquals(first.getString("cuid"), again.getString("cuid"));
        assertEquals("ann@example.com", again.getString("email"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void repairClientFromTheChooser() throws Exception {
        SDKManager.login("1");
        TestSupport.idle();
        PopupWindow chooser = shownPopup();
        click(chooser, "repair_lient");
        // The trailing space shows that the message carries an empty payload.
        assertEquals("UniuSDK RepairingTheclient ", awaitUnityMessage("UniuSDK RepairingTheclient"));
        assertFalse(chooser.isShowing());
    }
}

/*
 * Tests the native side of the account web page, UserSystemActivity, against a local account
 * server started by SdkServer. The page's JavaScript can't run here. RecordingWebView keeps every
 * script native sends to the page, in order. Helpers replay the page's side: post sends JSON to
 * the server URL that native gave in modalInit; call invokes callFromJS the way the page's bridge
 * does; logIn and saveLogin copy the page's buttons and saves. Each test starts the server and the
 * SDK and waits for the SDK's config. It reaches the page through the chooser or the float menu.
 * Then it checks the scripts, the messages the game gets, the stored preferences and DDianleSDK's
 * user info.
 */
package com.rentetor.bridge;

import static com.rentetor.TestSupport.awaitUnityMessage;
import static com.rentetor.TestSupport.runUntil;
import static com.rentetor.TestSupport.unityMessages;
import static com.rentetor.bridge.LoginTest.awaitLogin;
import static com.rentetor.bridge.LoginTest.click;
import static com.rentetor.bridge.LoginTest.shownPopup;
import static com.rentetor.sdk.page.BaseWebViewActivity.buildJsCall;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.rentetor.TestSupport;
import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.page.EmptyGgActivity;
import com.rentetor.sdk.page.UniuMainPopWindow;
import com.rentetor.sdk.page.UserSystemActivity;
import com.rentetor.sdk.util.CalledByJS;
import com.rentetor.sdk.util.LogicUtil;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sdkserver.SdkServer;

/**
 * The account page: its JavaScript can't run here, so each test does what the page does (posts to
 * the account server, calls the bridge as DDLNative.call does) and reads what native sends back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AccountPageTest.RecordingWebView.class)
public class AccountPageTest {
    /**
     * The hash the page sends for player1; logins with it succeed against the account server.
     */
    private static final String PW1 = StringUtil.getMD5("secret1");
    /**
     * Replaced when a test restarts the SDK, so prefs reads the current activity.
     */
    private BridgeActivity bridge;

    /**
     * A WebView whose pages finish loading (Robolectric's finish none unless told before) and that
     * keeps every script native runs in the page, in order (Robolectric keeps only the last).
     */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static because a shadow exists per WebView; open clears it, so it holds only the current
         * page's scripts.
         */
        static final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Running the load callbacks first fires native's page-loaded handling on every load,
            // which is where it sends its first scripts.
            performSuccessfulPageLoadClientCallbacks();
            super.loadUrl(url);
        }

        @Implementation
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Records the script only: nothing runs and the callback is never called.
            scripts.add(script);
        }
    }

    @Before
    public void startServerAndSdk() throws Exception {
        // The server must be up before the SDK starts, so the SDK's startup requests reach it.
        SdkServer.start();
        bridge = TestSupport.startSdk().get();
        // The subscription list is set last by the config load, so its presence means the SDK's
        // config is ready.
        runUntil("config", () -> Constant.googleSubscribePayList != null);
    }

    @After
    public void stopServer() {
        // Each test gets a fresh server, so accounts created in one test don't carry into the
        // next.
        SdkServer.stop();
    }

    /** The account page that activity from has started, its page loaded; its scripts from here. */
    private static UserSystemActivity open(Activity from) {
        // Clearing first leaves only the scripts sent to this page once it loads.
        RecordingWebView.scripts.clear();
        Intent intent = shadowOf(from).getNextStartedActivity();
        UserSystemActivity page = Robolectric.buildActivity(UserSystemActivity.class, intent).setup().get();
        TestSupport.idle();
        return page;
    }

    private static WebView webView(Activity page) {
        // The WebView is the first child of the content view.
        return (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Unity's login, then the chooser's account item. */
    private UserSystemActivity openLoginView() {
        // login("1") shows the chooser popup; its account item then starts the page from the
        // bridge activity.
        SDKManager.login("1");
        TestSupport.idle();
        click(shownPopup(), "uniu_lv_email");
        return open(bridge);
    }

    /** The page's DDLNative.call(method, JSON.stringify(args)). */
    private static void call(UserSystemActivity page, String method, String... args) {
        // callFromJS returns false for a method it doesn't dispatch, so a misspelt name fails
        // here. The arguments go as a JSON array string.
        assertTrue(method, page.callFromJS(method, new JSONArray(Arrays.asList(args)).toString()));
        // Idling runs whatever the call posted to the main looper before the test checks results.
        TestSupport.idle();
    }

    private static String lastScript() {
        return RecordingWebView.scripts.get(RecordingWebView.scripts.size() - 1);
    }

    /** As the page posts: the fields (name, value, ...) as JSON to path under modalInit's URL. */
    private static JSONObject post(String path, String... fields) throws Exception {
        // The last modalInit script wins; substring(11, length - 2) strips "modalInit('" and the
        // closing "')".
        String server = null;
        for (String script : RecordingWebView.scripts) {
            if (script.startsWith("modalInit('")) server = script.substring(11, script.length() - 2);
        }
        HttpURLConnection http = (HttpURLConnection) new URL(server + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        http.setRequestProperty("language", "1");
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) body.put(fields[i], fields[i + 1]);
        http.getOutputStream().write(body.toString().getBytes(UTF_8));
        // getInputStream throws on an error status, so this reads only answers sent with a success
        // status; refusals come back as a Code and Message in the JSON.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), UTF_8));
    }

    private static String sign(String... signed) {
        // The signature is the MD5 of app id, app key and the values joined, e.g. sign("player1",
        // PW1) hashes appId + appKey + "player1" + PW1.
        return StringUtil.getMD5(DDianleSDK.getInstance().getConfig().getAppId()
                + DDianleSDK.getInstance().getConfig().getAppKey() + String.join("", signed));
    }

    /** The page's saves for LoginMgr.autoLogin after a login, register, bind or new password. */
    private static void saveLogin(UserSystemActivity page, String name, String pwMD5) {
        // These four saves are what LoginMgr.autoLogin reads when the SDK next starts.
        call(page, "saveValue", "pwMD5", pwMD5);
        call(page, "saveValue", "sign", sign(name, pwMD5));
        call(page, "saveValue", "username", name);
        call(page, "saveValue", "auto_login_planform", "sdklogin");
    }

    /** The page's Log in ("Login") or Create ("Register") button, the auto-login box ticked. */
    private static JSONObject logIn(UserSystemActivity page, String path, String name, String pwMD5) throws Exception {
        String appId = DDianleSDK.getInstance().getConfig().getAppId();
        JSONObject answer = post(path, "AppId", appId, "UserName", name, "Password", pwMD5, "Sign", sign(name, pwMD5));
        // Only a Code of 0 counts as success; then the page saves the login and ticks auto-login.
        if (answer.getInt("Code") == 0) {
            saveLogin(page, name, pwMD5);
            call(page, "saveValue", "autoLoginChecked", "checked");
            // registerSuc is called only after a successful register; it is what logs
            // ACCOUNT_REGIST_SUCCESS.
            if ("Register".equals(path)) call(page, "registerSuc", name);
        }
        // The answer goes URL-encoded, as the page passes it; malformed JSON here leads to a
        // toast.
        call(page, "loginCallBack", Uri.encode(answer.toString()));
        return answer;
    }

    /** The float menu's items as a tap on the ball shows them (Unity hides and shows the ball). */
    private static ViewGroup floatMenu() {
        // Hiding then showing the ball makes the ball the latest popup; a down and up at the same
        // spot is a tap, and the menu then replaces it.
        SDKManager.SetFloatwindow("1");
        SDKManager.SetFloatwindow("0");
        TestSupport.idle();
        View ball = shownPopup().getContentView();
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ball.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        return (ViewGroup) shownPopup().getContentView();
    }

    private static String label(ViewGroup menu, int item) {
        // Each menu item is a ViewGroup whose second child is its label.
        return ((TextView) ((ViewGroup) menu.getChildAt(item)).getChildAt(1)).getText().toString();
    }

    private String prefs(String key) {
        // Null when the key was never saved or has been removed.
        return SharedPreferencesUtil.getValue(bridge, key, null);
    }

    @Test
    public void accountItemOpensTheLoginViewWithTheStoredAccount() throws Exception {
        // A stored name and hash make native also send setLastAccessCallback with them.
        SharedPreferencesUtil.saveValue(bridge, "username", "player1");
        SharedPreferencesUtil.saveValue(bridge, "pwMD5", PW1);
        UserSystemActivity page = openLoginView();
        assertEquals("file:///android_asset/ddlUserManager.html", shadowOf(webView(page)).getLastLoadedUrl());
        // Three scripts arrive in order: the login view with device id and options, modalInit with
        // the server URL, then the stored account.
        assertEquals(Arrays.asList("showLoginView('1','2','" + StringUtil.getDeviceId(page)
                        + "','0','1','https://www.facebook.com/uniugames','0')",
                "modalInit('http://127.0.0.1:18080/account/')", "setLastAccessCallback('player1','" + PW1 + "')"),
                RecordingWebView.scripts);

        // the page has what native calls, signs as the manifest's app, calls only what it may
        String html = new String(page.getAssets().open("ddlUserManager.html").readAllBytes(), UTF_8);
        // Every function native calls must be defined in the page's asset.
        for (String function : new String[] {"showLoginView", "modalInit", "setLastAccessCallback", "showUserCenter",
                "showBindAccount", "thirdLoginCallback", "setAutoLoginCheckboxCallback", "setAllUsernameCallBack"}) {
            assertTrue(function, html.contains("function " + function + "("));
        }
        // The page's app id and key equal the manifest meta-data, so its signatures match those
        // sign() makes.
        assertTrue(html.contains("APP_ID = '" + SDKUtils.getMetaData(page, "uniuappid") + "', APP_KEY = '"
                + SDKUtils.getMetaData(page, "uniuappkey") + "'"));
        // Every callNative target in the page must be a public method of UserSystemActivity marked
        // CalledByJS; only logout and registerSuc are accepted by name.
        Matcher calls = Pattern.compile("callNative\\('(\\w+)'").matcher(html);
        while (calls.find()) {
            String name = calls.group(1);
            assertTrue(name, Arrays.stream(UserSystemActivity.class.getMethods()).anyMatch(m -> m.getName().equals(name)
                    && (m.isAnnotationPresent(CalledByJS.class) || name.equals("logout") || name.equals("registerSuc"))));
        }
    }

    @Test
    public void loginAnswersThroughThePage() throws Exception {
        UserSystemActivity page = openLoginView();
        // Malformed JSON shows a data-error toast, and the page starts itself again.
        call(page, "loginCallBack", "%7Bnot%20json");
        assertEquals("Data error. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(UserSystemActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // A wrong password sends loginFailed to the game and sets no user.
        logIn(page, "Login", "player1", StringUtil.getMD5("wrong"));
        assertEquals("UniuSDK LoginCallback loginFailed", awaitUnityMessage("UniuSDK LoginCallback"));
        assertNull(DDianleSDK.getInstance().getUserInfo());

        // a guest (password unchanged, unbound): the page stays to offer the bind
        String appId = DDianleSDK.getInstance().getConfig().getAppId();
        // A guest login signs the device id with user type "50" instead of a name and password.
        JSONObject guest = post("Guest/GuestLogin", "AppId", appId, "DeviceId", "d1", "UserType", "50", "Sign", sign("d1", "50"));
        call(page, "loginCallBack", Uri.encode(guest.toString()));
        // Native sends the user's JSON back to the page through thirdLoginCallback.
        assertEquals(buildJsCall("thirdLoginCallback", page.userInfoToJSON().toString()), lastScript());
        assertEquals(guest.getString("UId"), awaitLogin(2).getString("cuid"));
        // An unbound guest keeps the page open to offer the bind, and the float menu's first item
        // reads Bind.
        assertFalse(page.isFinishing());
        assertEquals("Bind", label(floatMenu(), 0));

        // A full login closes the page, keeps player1 as the user and tells the game its name.
        logIn(page, "Login", "player1", PW1);
        assertTrue(page.isFinishing());
        assertEquals("player1", DDianleSDK.getInstance().getUserInfo().getUserName());
        assertEquals("player1", awaitLogin(3).getString("cuname"));
        // The history lists the newest login first; the guest's entry has an empty hash and type
        // 50.
        assertEquals("[{\"username\":\"player1\",\"pwMD5\":\"" + PW1 + "\",\"userType\":\"1\"}," + "{\"username\":\""
                + guest.getString("UserName") + "\",\"pwMD5\":\"\",\"userType\":\"50\"}]", prefs("accountsHistory"));
        assertEquals("Account", label(floatMenu(), 0));
    }

    @Test
    public void pageLoginLogsInAgainOnTheNextStart() throws Exception {
        // The page's saves make login("1") after a restart log the same account in without the
        // page.
        logIn(openLoginView(), "Login", "player1", PW1);
        String uid = awaitLogin(1).getString("cuid");

        bridge = TestSupport.startSdk().get();
        SDKManager.login("1");
        JSONObject again = awaitLogin(2);
        assertEquals(uid, again.getString("cuid"));
        assertEquals("player1", again.getString("cuname"));
    }

    @Test
    public void registerThroughThePage() throws Exception {
        UserSystemActivity page = openLoginView();
        // With no stored account only two scripts come, and setLastAccessCallback is left out.
        assertEquals("no stored account", 2, RecordingWebView.scripts.size());
        // A taken name is refused; the game gets loginFailed and the page stays open.
        JSONObject taken = logIn(page, "Register", "player1", StringUtil.getMD5("other"));
        assertEquals("This username is already taken", taken.getString("Message"));
        assertEquals("UniuSDK LoginCallback loginFailed", awaitUnityMessage("UniuSDK LoginCallback"));
        assertFalse(page.isFinishing());

        String pwMD5 = StringUtil.getMD5("pass2");
        // A new name registers, logs the register event, closes the page and logs in as the new
        // UId.
        JSONObject created = logIn(page, "Register", "newbie", pwMD5);
        assertTrue(AppEventsLogger.getLoggedEvents().stream().anyMatch(e -> e.getName().equals("ACCOUNT_REGIST_SUCCESS")));
        assertTrue(page.isFinishing());
        JSONObject login = awaitLogin(2);
        assertEquals("newbie", login.getString("cuname"));
        assertEquals(created.getString("UId"), login.getString("cuid"));
        // The same name and hash then log in to the same UId.
        assertEquals(created.getString("UId"), logIn(page, "Login", "newbie", pwMD5).getString("UId"));
    }

    @Test
    public void guestBindsAnAccount() throws Exception {
        // The chooser's guest item logs in as a guest; the activity it then starts is the page.
        SDKManager.login("1");
        TestSupport.idle();
        click(shownPopup(), "uniu_lv_guest");
        awaitLogin(1);
        UserSystemActivity page = open(bridge);
        assertEquals(buildJsCall("thirdLoginCallback", page.userInfoToJSON().toString()), lastScript());
        assertEquals("Bind", label(floatMenu(), 0));

        // the page's Bind button: refusals, then a free name
        JSONObject user = page.userInfoToJSON();
        String pwMD5 = StringUtil.getMD5("pass3"), appId = DDianleSDK.getInstance().getConfig().getAppId();
        // Index 5 is the token, 7 the user name and 11 the signature; the array is changed in
        // place for each attempt.
        String[] fields = {"AppId", appId, "UId", user.getString("uid"), "Token", user.getString("token"),
                "UserName", "player1", "Password", pwMD5, "Sign", sign("player1", pwMD5)};
        assertEquals("This username is already taken", post("Security/bind", fields).getString("Message"));
        fields[5] = "stale";
        // A token that doesn't match the user's is refused with code 10005.
        assertEquals(10005, post("Security/bind", fields).getInt("Code"));
        fields[5] = user.getString("token");
        fields[7] = "bound1";
        // The signature covers the user name, so it must be remade for the new name.
        fields[11] = sign("bound1", pwMD5);
        JSONObject bound = post("Security/bind", fields);
        saveLogin(page, "bound1", pwMD5);
        // The page reports the bind with the account's name and type, then closes.
        call(page, "bindSuccessCallback", bound.getString("UserName"), bound.getString("UserType"));
        call(page, "close");

        UserInfoModel model = DDianleSDK.getInstance().getUserInfo();
        assertEquals("bound1", model.getUserName());
        // The bound account is no longer a guest: its type is now "1".
        assertEquals("1", model.getUserType());
        assertTrue(page.isFinishing());
        assertTrue(prefs("accountsHistory").startsWith("[{\"username\":\"bound1\",\"pwMD5\":\"" + pwMD5 + "\",\"userType\":\"1\"}"));
        assertEquals("Account", label(floatMenu(), 0));
        // The saved signature logs the bound account in to the same UId.
        assertEquals(model.getUId(), post("Login", "AppId", appId, "UserName", "bound1", "Password", pwMD5,
                "Sign", prefs("sign")).getString("UId"));
    }

    @Test
    public void userCenterChangesThePasswordThenLogsOut() throws Exception {
        logIn(openLoginView(), "Login", "player1", PW1);
        awaitLogin(1);
        // For a logged-in account the first item, Account, opens the user center instead of the
        // login view.
        floatMenu().getChildAt(0).performClick();
        UserSystemActivity page = open(bridge);
        // Only modalInit and showUserCenter are sent: no login view and no stored account.
        assertEquals(Arrays.asList("modalInit('http://127.0.0.1:18080/account/')",
                buildJsCall("showUserCenter", page.userInfoToJSON().toString(), StringUtil.getDeviceId(page), "1", "1",
                        "https://www.facebook.com/uniugames", "0")), RecordingWebView.scripts);

        // the page's Save button: a wrong current password is refused, then the change
        UserInfoModel user = DDianleSDK.getInstance().getUserInfo();
        String newMD5 = StringUtil.getMD5("secret2"), appId = DDianleSDK.getInstance().getConfig().getAppId();
        // Index 9 is OldPassword; the first try uses a wrong one.
        String[] fields = {"AppId", appId, "UId", user.getUId(), "Token", user.getToken(), "UserName", "player1",
                "OldPassword", StringUtil.getMD5("wrong"), "NewPassword", newMD5, "Sign", sign("player1", newMD5)};
        // A wrong current password is refused with this message.
        assertEquals("Wrong username or password", post("Security/changepassword", fields).getString("Message"));
        fields[9] = PW1;
        JSONObject changed = post("Security/changepassword", fields);
        saveLogin(page, "player1", newMD5);
        JSONObject info = new JSONObject().put("username", changed.getString("UserName"))
                .put("userType", changed.getString("UserType")).put("uid", changed.getString("UId"))
                .put("token", changed.getString("Token")).put("changedPassword", changed.getString("ChangedPassword"))
                .put("bindType", changed.getString("BindType"));
        // The page passes the new user info URL-encoded; native closes the page and takes the new
        // token.
        call(page, "updateUserInfo", Uri.encode(info.toString()));
        assertTrue(page.isFinishing());
        assertEquals(changed.getString("Token"), DDianleSDK.getInstance().getUserInfo().getToken());
        // The saved hash and signature now log in with the new password.
        assertEquals(user.getUId(), post("Login", "AppId", appId, "UserName", "player1", "Password", prefs("pwMD5"),
                "Sign", prefs("sign")).getString("UId"));

        // switch account tells the game of a logout; logout also drops the stored login
        floatMenu().getChildAt(0).performClick();
        page = open(bridge);
        // Switch account, sent as bindSuccessCallback("1", "1"), tells the game of a logout but
        // keeps the user.
        call(page, "bindSuccessCallback", "1", "1");
        assertEquals("UniuSDK LogoutCallback logoutSucc", awaitUnityMessage("UniuSDK LogoutCallback"));
        assertEquals("player1", DDianleSDK.getInstance().getUserInfo().getUserName());
        // Logout sends a second LogoutCallback, drops the user and the saved login, and clears
        // auto-login to "false".
        call(page, "logout");
        assertEquals(2, unityMessages().stream().filter(m -> m.startsWith("UniuSDK LogoutCallback")).count());
        assertNull(DDianleSDK.getInstance().getUserInfo());
        assertTrue(page.isFinishing());
        assertNull(prefs("username"));
        assertNull(prefs("pwMD5"));
        assertNull(prefs("sign"));
        assertEquals("false", prefs("autoLoginChecked"));
    }

    @Test
    public void historyCheckboxGoogleAndBackToTheChooser() throws Exception {
        // The list sent to the page carries each username in the form written here, while the
        // stored history keeps names as saved.
        String player2 = "{\"username\":\"cGxheWVyMg==\",\"pwMD5\":\"\",\"userType\":\"50\"}";
        SharedPreferencesUtil.saveValue(bridge, "accountsHistory", "[{\"username\":\"player1\",\"pwMD5\":\"" + PW1
                + "\",\"userType\":\"1\"},{\"username\":\"player2\",\"pwMD5\":\"\",\"userType\":\"50\"}]");
        UserSystemActivity page = openLoginView();
        // An empty name deletes nothing but still sends the whole list to the page.
        call(page, "deleteUserForUsername", "");
        assertEquals(buildJsCall("setAllUsernameCallBack", "[{\"username\":\"cGxheWVyMQ==\",\"pwMD5\":\"" + PW1
                + "\",\"userType\":\"1\"}," + player2 + "]"), lastScript());
        // Deleting player1 removes it from both the list sent to the page and the stored history.
        call(page, "deleteUserForUsername", "player1");
        assertEquals(buildJsCall("setAllUsernameCallBack", "[" + player2 + "]"), lastScript());
        assertEquals("[{\"username\":\"player2\",\"pwMD5\":\"\",\"userType\":\"50\"}]", prefs("accountsHistory"));

        // The checkbox callback echoes the saved autoLoginChecked value, and is empty while none
        // is saved.
        call(page, "setAutoLoginCheckbox");
        assertEquals("setAutoLoginCheckboxCallback('')", lastScript());
        call(page, "saveValue", "autoLoginChecked", "checked");
        call(page, "setAutoLoginCheckbox");
        assertEquals("setAutoLoginCheckboxCallback('checked')", lastScript());
        assertTrue(LogicUtil.checkAutoLogin(page));

        // Google login starts EmptyGgActivity for a result, with request code 3.
        call(page, "ThirdGoogleLogin");
        ShadowActivity.IntentForResult google = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(EmptyGgActivity.class.getName(), google.intent.getComponent().getClassName());
        assertEquals(3, google.requestCode);
        // Going back closes the page and brings the chooser popup up again.
        call(page, "showMainActivity");
        assertTrue(page.isFinishing());
        runUntil("chooser", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                instanceof UniuMainPopWindow);
    }
}

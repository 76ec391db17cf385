/*
 * Tests logout, account deletion and the bill server address under Robolectric against a local
 * SdkServer. Before each test the @Before method starts the server and then the SDK, and the
 * @After method stops the server. Each test calls SDKManager's static methods and lets posted work
 * run. It then checks the messages sent to Unity, the shown popup or dialog, and the state of the
 * DDianleSDK singleton.
 */
package com.rentetor.bridge;

import static com.rentetor.TestSupport.awaitUnityMessage;
import static com.rentetor.TestSupport.runUntil;
import static com.rentetor.TestSupport.unityMessages;
import static com.rentetor.bridge.LoginTest.awaitLogin;
import static com.rentetor.bridge.LoginTest.click;
import static com.rentetor.bridge.LoginTest.shownPopup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.rentetor.TestSupport;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.helper.PayHelper;
import com.rentetor.sdk.page.UniuMainPopWindow;
import com.rentetor.sdk.util.LogicUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import rx.observers.TestSubscriber;
import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void startServerAndSdk() throws Exception {
        SdkServer.start();
        TestSupport.startSdk();
    }

    @After
    public void stopServer() {
        SdkServer.stop();
    }

    /**
     * Logs in through the guest entry of the login popup, waits for a login result and returns its
     * cuid. n goes to awaitLogin; a test passes 1 for its first login and 2 for its second.
     */
    private static String guestLogin(int n) throws Exception {
        SDKManager.login("1");
        // Lets the work posted by login run, so the popup exists before shownPopup looks for it.
        TestSupport.idle();
        click(shownPopup(), "uniu_lv_guest");
        return awaitLogin(n).getString("cuid");
    }

    /**
     * Counts the Unity messages that start with prefix. The tests assert 0 to show that a callback
     * was never sent.
     */
    private static long messages(String prefix) {
        return unityMessages().stream().filter(m -> m.startsWith(prefix)).count();
    }

    @Test
    public void logoutWithAndWithoutAUser() throws Exception {
        // With nobody logged in, logout sends no LogoutCallback and opens the login popup instead.
        SDKManager.logout();
        TestSupport.idle();
        assertTrue("nobody logged in: login opens", shownPopup() instanceof UniuMainPopWindow);
        assertEquals(0, messages("UniuSDK LogoutCallback"));

        // With a guest logged in, logout answers logoutSucc and clears both LogicUtil.manager and
        // the SDK's user info.
        click(shownPopup(), "uniu_lv_guest");
        awaitLogin(1);
        SDKManager.logout();
        assertEquals("UniuSDK LogoutCallback logoutSucc", awaitUnityMessage("UniuSDK LogoutCallback"));
        assertNull(LogicUtil.manager);
        assertNull(DDianleSDK.getInstance().getUserInfo());
    }

    @Test
    public void deleteAccountRemovesTheUserOnTheServer() throws Exception {
        // Deleting with no user is ignored: no dialog is shown and no callback is sent.
        SDKManager.DeleteSDKAccount();
        TestSupport.idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, messages("UniuSDK LogoutCallback"));

        String uid = guestLogin(1);
        String token = DDianleSDK.getInstance().getUserInfo().getToken();
        // The real token is kept aside and replaced by "stale", so the server refuses the
        // deletion.
        DDianleSDK.getInstance().getUserInfo().setToken("stale");
        SDKManager.DeleteSDKAccount();
        // The refusal appears as a dialog that was shown and then dismissed. The user stays logged
        // in and no logout is reported.
        runUntil("refusal", () -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(DDianleSDK.getInstance().isLogined);
        assertEquals(0, messages("UniuSDK LogoutCallback"));

        // Restoring the real token lets the second deletion succeed, and it ends in a normal
        // logout callback.
        DDianleSDK.getInstance().getUserInfo().setToken(token);
        SDKManager.DeleteSDKAccount();
        assertEquals("UniuSDK LogoutCallback logoutSucc", awaitUnityMessage("UniuSDK LogoutCallback"));
        assertFalse(DDianleSDK.getInstance().isLogined);
        // the device's guest is gone: the next guest login makes a new one
        assertNotEquals(uid, guestLogin(2));
    }

    @Test
    public void billServerFromMetaDataThenTheSavedOne() throws Exception {
        // Before any SetBillServer call, the address is the local server's /bill/ path, and a
        // request there is answered with result 10003.
        assertEquals("http://127.0.0.1:18080/bill/", SDKManager.GetBillServer());
        TestSubscriber<PayModel> report = new TestSubscriber<>();
        new PayHelper().sendToBill(Collections.singletonMap("token", "t1"), report);
        runUntil("bill answer", () -> !report.getOnNextEvents().isEmpty());
        assertEquals(10003, report.getOnNextEvents().get(0).getResult());

        // After the move, a request to the /moved/ path reaches onError instead of onNext.
        // GetBillServer still returns the /bill/ address.
        SDKManager.SetBillServer("http://127.0.0.1:18080/moved/");
        TestSupport.idle();
        TestSubscriber<PayModel> moved = new TestSubscriber<>();
        new PayHelper().sendToBill(Collections.singletonMap("token", "t1"), moved);
        runUntil("error from the moved server", () -> !moved.getOnErrorEvents().isEmpty());
        assertEquals("http://127.0.0.1:18080/bill/", SDKManager.GetBillServer());
    }
}

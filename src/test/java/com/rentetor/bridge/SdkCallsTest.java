/*
 * Checks the smaller SDKManager entry points Unity calls (Facebook events, permission checks and
 * requests, clipboard, extFunction) and MultiSDK's handling of results. Each test starts the SDK
 * and clears ShadowLog before the calls whose Unity messages it reads, because unityMessages is
 * read back from the log. idle runs the posted work before the assertions.
 */
package com.rentetor.bridge;

import static com.rentetor.TestSupport.idle;
import static com.rentetor.TestSupport.unityMessages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;

import com.facebook.appevents.AppEventsLogger;
import com.rentetor.TestSupport;
import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.constants.MultiConst;
import com.rentetor.bridge.constants.U3DPermissionEnum;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Unity's fbEvent, permission, clipboard and extFunction calls. */
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {

    @Test
    public void fbEventsReachFacebookByNameAndOtherCodesDoNothing() throws Exception {
        TestSupport.startSdk();
        AppEventsLogger.clearLoggedEvents();
        // Of the 11 plain codes, 8 give named events. The ninth event, PAYMENT_SUCCESS, comes from
        // fbEventDouble(9, 4.99), while fbEventDouble(1, 2.0) logs nothing.
        for (int code = 0; code <= 10; code++) {
            SDKManager.fbEvent(code);
        }
        SDKManager.fbEventDouble(9, 4.99);
        SDKManager.fbEventDouble(1, 2.0);
        idle();

        List<String> names = new ArrayList<>();
        for (AppEventsLogger.LoggedEvent event : AppEventsLogger.getLoggedEvents()) {
            names.add(event.getName());
        }
        assertEquals(Arrays.asList("OPEN_GAME", "BEGIN_DOWNLOAD", "DOWNLOAD_SUCCESS", "ACCOUNT_REGIST_SUCCESS",
                "CLICK_LOGIN_BUTTON", "CLICK_CREATE_ROLE", "LOGIN_SUCCESS", "COMPLETE_NOVICE_TUTORIAL",
                "PAYMENT_SUCCESS"), names);
        // Index 8 is PAYMENT_SUCCESS, which carries the double as "amount", and the comparison is
        // exact.
        assertEquals(4.99, AppEventsLogger.getLoggedEvents().get(8).getParameters().getDouble("amount"), 0);
    }

    @Test
    public void permissionsAreCheckedAndAskedWithTheAnswerSentToTheGame() throws Exception {
        BridgeActivity bridge = TestSupport.startSdk().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowLog.clear();
        for (short type = 1; type <= 5; type++) {
            SDKManager.checkPermission(type);
        }
        idle();
        // 1 has no permission; READ_PHONE_STATE (5) was granted at start
        assertEquals(Arrays.asList("UniuSDK checkPermissionCallBack false", "UniuSDK checkPermissionCallBack true",
                "UniuSDK checkPermissionCallBack false", "UniuSDK checkPermissionCallBack true"), unityMessages());

        ShadowLog.clear();
        SDKManager.getPermission((short) 4);
        ShadowActivity.PermissionsRequest request = shadowOf(bridge).getLastRequestedPermission();
        assertEquals(U3DPermissionEnum.U3DGPREQUESTCODE, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        // The two results are handled in turn, and each is sent as its own getPermissionCallBack.
        bridge.onRequestPermissionsResult(U3DPermissionEnum.U3DGPREQUESTCODE, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        bridge.onRequestPermissionsResult(U3DPermissionEnum.U3DGPREQUESTCODE, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(Arrays.asList("UniuSDK getPermissionCallBack false", "UniuSDK getPermissionCallBack true"),
                unityMessages());
    }

    @Test
    public void copyToClipboardPutsTheTextThereAndExtFunctionDoesNothing() throws Exception {
        BridgeActivity bridge = TestSupport.startSdk().get();
        ShadowLog.clear();
        SDKManager.copyToClipboard("invite-42");
        SDKManager.extFunction("{\"name\":\"anything\"}");
        idle();

        ClipboardManager clipboard = (ClipboardManager) bridge.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // extFunction sends nothing to the game and starts no activity.
        assertEquals(new ArrayList<String>(), unityMessages());
        assertNull(shadowOf(bridge).getNextStartedActivity());
    }

    @Test
    public void aPayingMessageThatIsNotJsonGoesOnAndCallsWithoutAPluginDoNothing() throws Exception {
        TestSupport.startSdk();
        ShadowLog.clear();
        // a paying message that is not JSON goes on as it is
        MultiSDK.getInstance().onResult(MultiConst.PAY_ING, "not json");
        idle();
        assertEquals(Arrays.asList("UniuSDK PayCallback not json"), unityMessages());

        // A MultiSdkFunction built with no plugin has to take pay and share without throwing; the
        // test makes no assertion beyond that.
        MultiSdkFunction noPlugin = new MultiSdkFunction();
        PayParams order = new PayParams();
        order.setMoney("6");
        noPlugin.pay(order);
        noPlugin.share((short) 1, "http://127.0.0.1/a.png");
        idle();
    }
}

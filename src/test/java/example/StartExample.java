package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;

import com.rentetor.ResourceUtil;
import com.rentetor.bridge.BridgeActivity;
import com.rentetor.bridge.SDKManager;
import com.rentetor.bridge.UniuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import sdkserver.SdkServer;

/**
 * The start example: plays Unity's part on Robolectric. Run it with
 * mvn -B -ntp test -Dtest=StartExample (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        SdkServer.start(); // the SDK's own config, account and bill servers
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UniuActivity launcher = Robolectric.buildActivity(UniuActivity.class).setup().get();
        Intent bridge = shadowOf(launcher).getNextStartedActivity();
        Robolectric.buildActivity(BridgeActivity.class, bridge).setup();

        System.out.println("GetBillServer() = " + SDKManager.GetBillServer());
        // The permission check, login and bill server calls are the calls Unity would make.
        SDKManager.checkPermission((short) 2);
        SDKManager.login("1");
        shadowOf(Looper.getMainLooper()).idle();
        // the player picks "guest" in the login chooser
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooser.getContentView().findViewById(ResourceUtil.getId(launcher, "uniu_lv_guest")).performClick();

        // 300 steps of 100 ms give 30 s of looper time. The short sleeps give the server and
        // network threads real time to answer.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Every message to Unity is logged under this tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            System.out.println("UnitySendMessage " + item.msg);
        }
        SdkServer.stop();
    }
}

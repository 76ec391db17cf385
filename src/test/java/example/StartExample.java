package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.rentetor.bridge.BridgeActivity;
import com.rentetor.bridge.SDKManager;
import com.rentetor.bridge.UniuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example: plays Unity's part on Robolectric. Run it with
 * mvn -B -ntp test -Dtest=StartExample (the normal test run leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void run() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UniuActivity launcher = Robolectric.buildActivity(UniuActivity.class).setup().get();
        Intent bridge = shadowOf(launcher).getNextStartedActivity();
        Robolectric.buildActivity(BridgeActivity.class, bridge).setup();

        System.out.println("GetBillServer() = " + SDKManager.GetBillServer());
        SDKManager.checkPermission((short) 2);
        SDKManager.login("1");

        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            System.out.println("UnitySendMessage " + item.msg);
        }
    }
}

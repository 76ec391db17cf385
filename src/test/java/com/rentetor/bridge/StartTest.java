/*
 * Checks start-up on Robolectric: the launcher activity hands off to the bridge activity and
 * finishes. Creating the bridge then sets up the SDK, with the bridge as its context, and sends
 * Unity the init and advertising-ID messages.
 */
package com.rentetor.bridge;

import static com.rentetor.TestSupport.awaitUnityMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.rentetor.TestSupport;
import com.rentetor.channel.ActivityAdapter;
import com.rentetor.sdk.DDianleSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensBridgeWhichStartsTheSdk() throws Exception {
        TestSupport.reset();
        // The phone-state permission is granted before the launcher is set up, so the launch runs
        // as it would for a user who has already allowed it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<UniuActivity> launcher = Robolectric.buildActivity(UniuActivity.class).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());

        // The bridge is built from the exact intent the launcher started, so it receives whatever
        // extras the launcher put there.
        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, next).setup().get();

        // activityListener is a private static field, so it is read by reflection, and get(null)
        // is used because there is no instance.
        Field listener = SDKManager.class.getDeclaredField("activityListener");
        listener.setAccessible(true);
        assertTrue(listener.get(null) instanceof ActivityAdapter);
        assertEquals(bridge, DDianleSDK.getInstance().getContext());
        assertEquals("10001", DDianleSDK.getInstance().getConfig().getAppId());
        assertEquals("UniuSDK InitCallBack initSuccess", awaitUnityMessage("UniuSDK InitCallBack"));
        // Only checks that something follows the prefix, meaning a non-empty ID, because the ID's
        // value is not fixed.
        assertTrue(awaitUnityMessage("UniuSDK sdkGetADID ").length() > "UniuSDK sdkGetADID ".length());
    }
}

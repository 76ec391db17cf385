package com.rentetor.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.rentetor.channel.ActivityAdapter;
import com.rentetor.sdk.DDianleSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** What the Unity stand-in logged as "object method message", in order. */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until a message starting with prefix reaches the game, or 10 s pass. */
    static String awaitUnityMessage(String prefix) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String message : unityMessages()) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + prefix + " in " + unityMessages());
    }

    @Test
    public void launcherOpensBridgeWhichStartsTheSdk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ActivityController<UniuActivity> launcher = Robolectric.buildActivity(UniuActivity.class).setup();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.get().isFinishing());

        BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, next).setup().get();

        Field listener = SDKManager.class.getDeclaredField("activityListener");
        listener.setAccessible(true);
        assertTrue(listener.get(null) instanceof ActivityAdapter);
        assertEquals(bridge, DDianleSDK.getInstance().getContext());
        assertEquals("10001", DDianleSDK.getInstance().getConfig().getAppId());
        assertEquals("UniuSDK InitCallBack initSuccess", awaitUnityMessage("UniuSDK InitCallBack"));
        assertTrue(awaitUnityMessage("UniuSDK sdkGetADID ").length() > "UniuSDK sdkGetADID ".length());
    }
}

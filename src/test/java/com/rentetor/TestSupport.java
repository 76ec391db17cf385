package com.rentetor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.rentetor.bridge.BridgeActivity;
import com.rentetor.bridge.UniuActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helpers: start the SDK as the launcher does, read what reaches the game, reset state. */
public final class TestSupport {
    /** Classes whose static singletons outlive a test; each test starts from none of them. */
    private static final String[] SINGLETONS = {
            "com.rentetor.PluginSdkManager", "com.rentetor.audio.RecordAudioUtil",
            "com.rentetor.bridge.SDKManager", "com.rentetor.multisdklibrary.sdk.MultiSDK",
            "com.rentetor.multisdklibrary.sdk.MultiSdkFunction",
            "com.rentetor.multisdklibrary.sdk.utils.ReflectFactory", "com.rentetor.sdk.DDianleSDK",
            "com.rentetor.sdk.mgr.LoginMgr", "com.rentetor.sdk.mgr.PayMgr",
            "com.rentetor.sdk.thrid.facebook.FacebookShare", "com.rentetor.sdk.thrid.google.GooglePay",
            "com.rentetor.sdk.thrid.google.GoogleSubscribePay",
            "com.rentetor.sdk.thrid.google.GoogleSupplementPay",
            "com.rentetor.sdk.thrid.google.GoogleSupplementSubscribePay",
            "com.rentetor.sdk.util.okhttp.OkHttpUtil"};

    private TestSupport() {
    }

    /** Drops the SDK's singletons and the stand-ins' settings, as a new process would have them. */
    public static void reset() throws Exception {
        // Read before the loop below nulls mInstance.
        com.rentetor.sdk.DDianleSDK sdk = com.rentetor.sdk.DDianleSDK.mInstance;
        boolean sdkHadActivity = sdk != null && sdk.getContext() != null;
        for (String name : SINGLETONS) {
            Class<?> type = Class.forName(name);
            for (Field field : type.getDeclaredFields()) {
                // Only non-final statics of the class's own type, the instance holders, are
                // cleared; finals can't be set and other statics stay.
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                        && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // Not of LogicUtil's own type, so the loop above misses it.
        com.rentetor.sdk.util.LogicUtil.manager = null;
        // Constant reads meta-data through the SDK's activity when it loads: only touch it once
        // the SDK has had one (the fields it fetched since then are dropped).
        if (sdkHadActivity) {
            com.rentetor.sdk.constants.Constant.googlePayMap = null;
            com.rentetor.sdk.constants.Constant.googleAmountMap = null;
            com.rentetor.sdk.constants.Constant.googleSubscribePayList = null;
        }
        BillingClient.resetStandIn();
        LoginManager.reset();
        ShareDialog.reset();
        AppEventsLogger.clearLoggedEvents();
        GoogleSignIn.setAccount(null);
    }

    /** The launcher with READ_PHONE_STATE granted opens BridgeActivity, which starts the SDK. */
    public static ActivityController<BridgeActivity> startSdk() throws Exception {
        reset();
        // Granted beforehand, the launcher starts BridgeActivity at once instead of asking for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        UniuActivity launcher = Robolectric.buildActivity(UniuActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        ActivityController<BridgeActivity> bridge = Robolectric.buildActivity(BridgeActivity.class, next).setup();
        // Runs what the SDK posted while starting before the caller looks.
        idle();
        return bridge;
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the Unity stand-in logged as "object method message", in order. */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs the main looper until a message starting with prefix reaches the game, or 10 s pass. */
    public static String awaitUnityMessage(String prefix) throws InterruptedException {
        // 1000 steps of at least 10 ms each: about 10 s.
        for (int i = 0; i < 1000; i++) {
            idle();
            for (String message : unityMessages()) {
                if (message.startsWith(prefix)) {
                    return message;
                }
            }
            // Gives worker threads time to post their results to the main looper.
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + prefix + " in " + unityMessages());
    }

    /**
     * Lets time pass on the main looper, 100 ms a step (so animations and delayed work run), while
     * worker threads go on, until done holds; fails after 1000 steps.
     */
    public static void runUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            // Unlike idle, idleFor moves the looper's clock, so delayed messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + what + "; the game got " + unityMessages());
    }

    /** Runs the main looper until the latest toast reads text, or 10 s pass; returns the latest toast. */
    public static String awaitToast(String text) throws InterruptedException {
        // Checks before idling, so a toast already shown returns at once; after the limit the
        // latest toast is returned anyway and the caller's assertion fails.
        for (int i = 0; i < 1000 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(10);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** FileProvider keeps its roots per authority for the process; Robolectric gives each test new folders. */
    public static void forgetFileProviderRoots() throws Exception {
        // FileProvider's private root cache; cleared, the next lookup reads the roots for this
        // test's folders.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }
}

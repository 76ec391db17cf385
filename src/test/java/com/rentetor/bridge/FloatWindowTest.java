/*
 * Tests the floating ball that Unity shows and hides through SDKManager, including how it reacts
 * to taps and drags and what its menu items do. Each test starts the SDK and, where it needs the
 * ball, asks for a login so the menu is set up. Touches are dispatched as MotionEvents on the
 * popup's content, followed by idle(). The tests read the ball's and menu's positions and gravity
 * from their window layout params. One test builds a FloatWindowManager directly and reads its
 * private menu list by reflection to check the order of items.
 */
package com.rentetor.bridge;

import static com.rentetor.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.rentetor.TestSupport;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.floatwindow.FloatWindowMenuBean;
import com.rentetor.sdk.page.UserSystemActivity;
import com.rentetor.sdk.util.LogicUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The float ball shown and hidden from Unity, its touches and its menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {
    /**
     * Set by loginStarted, or directly in the menu-order test. It is used for the screen width and
     * for reading activities started from the menu.
     */
    private BridgeActivity bridge;

    /** Unity starts the SDK and logs in (the chooser opens, the float menu is set up). */
    private void loginStarted() throws Exception {
        // isHide is static, so it is reset before the SDK starts. This way a ball hidden in an
        // earlier test cannot keep this test's ball hidden.
        FloatWindowManager.isHide = false;
        bridge = TestSupport.startSdk().get();
        SDKManager.login("1");
        idle();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * "0" shows the ball. The latest popup is the ball only as long as nothing newer has opened.
     */
    private static PopupWindow showBall() {
        SDKManager.SetFloatwindow("0");
        idle();
        return latestPopup();
    }

    /**
     * Builds an event at x, y, dispatches it to the view and recycles it. It then idles so any
     * work the touch posted runs before the next step.
     */
    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    /**
     * The up event lands one pixel from the down event, and the ball treats that as a tap: the
     * menu opens or closes.
     */
    private static void tap(PopupWindow ball) {
        touch(ball.getContentView(), MotionEvent.ACTION_DOWN, 5, 205);
        touch(ball.getContentView(), MotionEvent.ACTION_UP, 6, 206);
    }

    /**
     * Moves to x, y and releases there. The ball then snaps to the side nearer that x.
     */
    private static void drag(PopupWindow ball, float x, float y) {
        touch(ball.getContentView(), MotionEvent.ACTION_DOWN, 5, 205);
        touch(ball.getContentView(), MotionEvent.ACTION_MOVE, x, y);
        touch(ball.getContentView(), MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The root view's layout params are the popup window's own, and they hold its x, y and
     * gravity.
     */
    private static WindowManager.LayoutParams windowParams(PopupWindow popup) {
        return (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
    }

    /** The menu shown by a tap on the ball: its items, in order. */
    private static ViewGroup openMenu(PopupWindow ball) {
        tap(ball);
        PopupWindow menu = latestPopup();
        assertNotSame(ball, menu);
        assertTrue(menu.isShowing());
        return (ViewGroup) menu.getContentView();
    }

    /**
     * Puts a user with the given UserType into the SDK and marks it logged in, without going
     * through the server.
     */
    private static void loggedIn(String userType) {
        UserInfoModel user = new Gson().fromJson("{\"UId\":\"1\",\"UserName\":\"guest1\",\"Token\":\"t\",\"UserType\":\""
                + userType + "\",\"ChangedPassword\":\"0\",\"BindType\":\"0\",\"Code\":0}", UserInfoModel.class);
        DDianleSDK.getInstance().setUserInfo(user);
        DDianleSDK.getInstance().isLogined = true;
    }

    @Test
    public void unityShowsAndHidesTheBallWhichOpensItsMenuAndSnapsToTheNearerSide() throws Exception {
        loginStarted();
        PopupWindow ball = showBall();
        assertTrue(ball.isShowing());
        // A newly shown ball sits at y 200.
        assertEquals(200, windowParams(ball).y);
        SDKManager.SetFloatwindow("1");
        idle();
        assertFalse(ball.isShowing());

        ball = showBall();
        assertTrue(ball.isShowing());
        openMenu(ball);
        PopupWindow menu = latestPopup();
        // The ball is on the left edge, so the menu opens anchored LEFT|TOP. A second tap on the
        // ball closes it.
        assertEquals(Gravity.LEFT | Gravity.TOP, windowParams(menu).gravity);
        tap(ball);
        assertFalse(menu.isShowing());

        int screenWidth = bridge.getWindowManager().getDefaultDisplay().getWidth();
        drag(ball, screenWidth - 40, 300);
        // Dropped in the right half, the ball snaps to screenWidth minus half its width, and y
        // keeps the dropped 300. For example, a 720 px screen and a 100 px ball give x = 670.
        assertEquals(screenWidth - ball.getWidth() / 2, windowParams(ball).x);
        assertEquals(300, windowParams(ball).y);
        openMenu(ball);
        // With the ball on the right, the menu anchors RIGHT|TOP.
        assertEquals(Gravity.RIGHT | Gravity.TOP, windowParams(latestPopup()).gravity);
        // Dragging to x 40, in the left half, closes the open menu and snaps the ball to x 0.
        drag(ball, 40, 100);
        assertFalse(latestPopup().isShowing());
        assertEquals(0, windowParams(ball).x);
    }

    @Test
    public void menuOpensTheUserCentreOrTheBindViewAndHidesTheBall() throws Exception {
        loginStarted();
        loggedIn("1");
        PopupWindow ball = showBall();
        // For UserType "1" the first item opens UserSystemActivity with showUserInfo set.
        openMenu(ball).getChildAt(0).performClick();
        Intent centre = shadowOf(bridge).getNextStartedActivity();
        assertEquals(UserSystemActivity.class.getName(), centre.getComponent().getClassName());
        assertTrue(centre.getBooleanExtra("showUserInfo", false));
        // the centre takes the ball away while open and brings it back when closed
        ActivityController<UserSystemActivity> page = Robolectric.buildActivity(UserSystemActivity.class, centre).setup();
        assertFalse(ball.isShowing());
        page.pause().stop().destroy();
        assertTrue(latestPopup().isShowing());

        // a guest's menu has the bind item first (the menu is rebuilt once the ball was hidden)
        DDianleSDK.getInstance().setUserInfo(null);
        LogicUtil.replaceVisitorFloatWindow(bridge);
        SDKManager.SetFloatwindow("1");
        idle();
        ball = showBall();
        openMenu(ball).getChildAt(0).performClick();
        // With no user, the first item only shows the no-login toast.
        assertEquals(LanguageBean.getLanguage("usersys_no_login"), ShadowToast.getTextOfLatestToast());
        // The same ball is reused. With a UserType "50" user, the first item starts the bind view
        // instead.
        loggedIn("50");
        openMenu(ball).getChildAt(0).performClick();
        Intent bind = shadowOf(bridge).getNextStartedActivity();
        assertTrue(bind.getBooleanExtra("showBindAccount", false));

        // The second item hides the ball and shows the hide toast.
        openMenu(ball).getChildAt(1).performClick();
        assertEquals(LanguageBean.getLanguage("usersys_hide_toast"), ShadowToast.getTextOfLatestToast());
        assertFalse(ball.isShowing());
    }

    @Test
    public void setUserInfoOneHidesTheBallAndFourPassesTheRawStringOn() throws Exception {
        loginStarted();
        PopupWindow ball = showBall();
        // Type 4 with a string that is not JSON leaves the ball showing. Type 1 with a JSON string
        // hides it.
        SDKManager.setUserInfo(4, "raw:not-json");
        idle();
        assertTrue(ball.isShowing());
        SDKManager.setUserInfo(1, "{\"serverId\":1}");
        idle();
        assertFalse(ball.isShowing());
    }

    @Test
    public void menuItemsTakeTheirPlacesAndClearingKeepsTheLastTwo() throws Exception {
        bridge = TestSupport.startSdk().get();
        // A manager built directly, with no login, so its list holds only what addMenu adds.
        FloatWindowManager manager = new FloatWindowManager(bridge);
        manager.addMenu("a", 1, null);
        manager.addMenu("b", 2, null);
        manager.addMenu("c", 3, null);
        manager.addMenu(LanguageBean.getLanguage("usersys_hide"), 4, null);
        manager.addMenu(LanguageBean.getLanguage("usersys_account"), 5, null);
        // menus is private and is read by reflection. This is the manager's live list, so the
        // effect of clearMenus shows through the same reference.
        Field field = FloatWindowManager.class.getDeclaredField("menus");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<FloatWindowMenuBean> menus = (List<FloatWindowMenuBean>) field.get(manager);
        // Added a, b, c, hide, account with ids 1 to 5. The account item (5) comes first, the hide
        // item (4) last, and c lands before b.
        assertEquals(Arrays.asList(5, 1, 3, 2, 4), menus.stream().map(FloatWindowMenuBean::getIconId).collect(Collectors.toList()));
        manager.clearMenus();
        // clearMenus leaves b (2) and the hide item (4), in that order.
        assertEquals(Arrays.asList(2, 4), menus.stream().map(FloatWindowMenuBean::getIconId).collect(Collectors.toList()));
    }
}

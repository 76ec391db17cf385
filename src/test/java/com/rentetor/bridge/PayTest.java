/*
 * Exercises SDKManager.pay end to end, from order checks through the Google Play billing flow to
 * the purchase report accepted by the local SdkServer. Tests set up the billing side with
 * BillingClient's static setters (the next flow result, whether feature "fff" is supported) and
 * the server with setBillSalt. They then read the outcome from toasts, from the purchases still
 * owned, and from SdkServer.billReports, which records only accepted reports. When a report is
 * refused or lost, the purchase stays owned, and a later pay or setUserInfo reports it again.
 * startWithConfig must run before any pay that expects products.
 */
package com.rentetor.bridge;

import static com.rentetor.TestSupport.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.PopupWindow;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.rentetor.TestSupport;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.constants.Constant;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sdkserver.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The activity from startSdk; its package name is checked against the reported packageName.
     */
    private BridgeActivity bridge;

    /**
     * Only stopping happens here; each test decides when to start, since
     * checksBeforeAnythingIsLaunched first runs without a server.
     */
    @After
    public void stopServer() {
        SdkServer.stop();
    }

    /** Starts the server and the SDK and waits for the SDK's config (the products). */
    private void startWithConfig() throws Exception {
        SdkServer.start();
        bridge = TestSupport.startSdk().get();
        // Waits for the subscribe list as the sign that the products from the config are loaded.
        runUntil("config", () -> Constant.googleSubscribePayList != null);
    }

    /** The order JSON the game sends to SDKManager.pay. */
    static String order(String productId, String money) throws Exception {
        // money is a string, so tests can pass "", "4.99" or "0". The orderId is "cp-" plus the
        // product id and comes back as cpOrder in reports.
        return new JSONObject().put("openGooglePay", "1").put("openMolPay", "0").put("money", money)
                .put("productId", productId).put("productName", "gems").put("orderId", "cp-" + productId)
                .put("accountId", "100001").put("roleId", "7").put("roleName", "Ann").put("roleLevel", "3")
                .put("serverId", "1").put("serverName", "S1").put("danceClubName", "").put("GemsCount", 60)
                .put("vipLevel", 0).put("deviceId", "dev-1").put("extString", "ext").toString();
    }

    /** Waits for the n-th toast and returns its text. */
    static String awaitToast(int n) throws InterruptedException {
        // Uses >= so a toast that is already shown does not stall the wait; the text returned is
        // the latest, which is the n-th only if no later toast came.
        runUntil("toast " + n, () -> ShadowToast.shownToastCount() >= n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** What the store still holds of this type (owned and not consumed). */
    static List<Purchase> owned(String type) {
        List<Purchase> result = new ArrayList<>();
        // The query fills the list through its callback, and idle lets that callback run before
        // the list is returned. type is "inapp" or "subs".
        BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build()
                .queryPurchasesAsync(type, (r, list) -> result.addAll(list));
        TestSupport.idle();
        return result;
    }

    static String text(String key) {
        // Texts are looked up by key, so the expectations follow whatever language LanguageBean
        // serves.
        return LanguageBean.getLanguage(key);
    }

    @Test
    public void checksBeforeAnythingIsLaunched() throws Exception {
        bridge = TestSupport.startSdk().get();
        BillingClient.setNextFlowResult(BillingResponseCode.OK);
        // The money checks run in order: "" is empty; "4.99" is rejected as not a number; "0"
        // fails the greater-than-0 check. "5" passes them all.
        SDKManager.pay(new JSONObject(order("1001", "5")).put("money", "").toString());
        assertEquals("支付金额不能为空", awaitToast(1));
        SDKManager.pay(order("1001", "4.99"));
        assertEquals("支付金额必须为数字", awaitToast(2));
        SDKManager.pay(order("1001", "0"));
        assertEquals("支付金额必须大于0", awaitToast(3));
        // the config server is down: no products
        SDKManager.pay(order("1001", "5"));
        assertEquals("No product list was obtained. Please try again later", awaitToast(4));

        startWithConfig();
        BillingClient.setNextFlowResult(BillingResponseCode.OK);
        // 9999 is not among the configured products, so no toast is added (the count stays 4),
        // nothing is owned and nothing is reported.
        SDKManager.pay(order("9999", "5"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(4, ShadowToast.shownToastCount());
        assertTrue(owned("inapp").isEmpty() && owned("subs").isEmpty());
        assertTrue(SdkServer.billReports().isEmpty());
    }

    @Test
    public void boughtProductIsReportedSignedAndConsumedThroughBothQueries() throws Exception {
        // Each pair holds the game's product id and the store id the config maps it to.
        String[][] cases = {{"1002", "com.au.velratix.ru.gems330"}, {"1001", "com.au.velratix.ru.gems60"}};
        for (int i = 0; i < 2; i++) {
            startWithConfig();
            // ProductDetails first, then SkuDetails (the default)
            BillingClient.setFeatureSupported("fff", i == 0);
            BillingClient.setNextFlowResult(BillingResponseCode.OK);
            SDKManager.pay(order(cases[i][0], "5"));
            // Toasts are not reset between rounds, so round i waits for toast i+1.
            assertEquals(text("usersys_pay_succ"), awaitToast(i + 1));
            assertTrue(owned("inapp").isEmpty());
            // Reports accumulate across the server restart, so round i reads report i.
            Map<String, String> report = SdkServer.billReports().get(i);
            assertEquals(cases[i][1], report.get("ggProductId"));
            assertEquals(cases[i][0], report.get("cpProductId"));
            assertEquals("cp-" + cases[i][0], report.get("cpOrder"));
            assertEquals("gems", report.get("cpProductName"));
            // amount is the order's money "5", not the store price.
            assertEquals("5", report.get("amount"));
            assertEquals("100001", report.get("accountId"));
            assertEquals("ext21.0", report.get("extString"));
            // mpid is "18", the same value the login callback gives as channelid.
            assertEquals("18", report.get("mpid"));
            assertEquals(bridge.getPackageName(), report.get("packageName"));
        }
    }

    @Test
    public void unpaidOrFailedFlowShowsWhyAndReportsNothing() throws Exception {
        startWithConfig();
        // With no flow result set, the flow ends in the cancel toast.
        SDKManager.pay(order("1001", "5"));
        assertEquals(text("user_cancel"), awaitToast(1));
        BillingClient.setNextFlowResult(BillingResponseCode.ERROR);
        SDKManager.pay(order("1001", "5"));
        assertEquals(text("usersys_pay_fail"), awaitToast(2));
        assertTrue(owned("inapp").isEmpty());
        assertTrue(SdkServer.billReports().isEmpty());
    }

    @Test
    public void refusedOrLostReportIsReportedAgainByTheNextPay() throws Exception {
        startWithConfig();
        // A salt the SDK does not sign with makes the server refuse the report. The purchase is
        // then kept unconsumed and nothing is recorded.
        SdkServer.setBillSalt("another salt");
        BillingClient.setNextFlowResult(BillingResponseCode.OK);
        SDKManager.pay(order("1001", "5"));
        assertEquals("Sign error", awaitToast(1));
        List<Purchase> kept = owned("inapp");
        assertEquals(1, kept.size());
        assertTrue(SdkServer.billReports().isEmpty());

        // the next pay of that product reports the owned purchase instead of a new flow
        SdkServer.setBillSalt("YOUR_SIGN_SALT");
        SDKManager.pay(order("1001", "5"));
        assertEquals(text("usersys_pay_succ"), awaitToast(2));
        // The reported token is the kept purchase's, which proves that the old purchase was
        // reported rather than a new flow being run.
        assertEquals(kept.get(0).getPurchaseToken(), SdkServer.billReports().get(0).get("token"));
        assertTrue(owned("inapp").isEmpty());

        // a report lost on the way; paying for another product tells of the owned one's amount
        SdkServer.stop();
        BillingClient.setNextFlowResult(BillingResponseCode.OK);
        // With the server down, the report fails with the network toast, and the gems60 purchase
        // stays owned.
        SDKManager.pay(order("1001", "5"));
        assertEquals(text("network_error"), awaitToast(3));
        SdkServer.start();
        SDKManager.pay(order("1002", "5"));
        // the tip (one toast shows every text: step to it), then the flow for 1002 goes on, unpaid
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 4; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(String.format(text("google_lost_tip"), "0.99"), ShadowToast.getTextOfLatestToast());
        assertEquals(text("user_cancel"), awaitToast(5));
        // The unreported gems60 purchase is still owned after the 1002 flow was cancelled, and
        // nothing reached the server.
        assertEquals("com.au.velratix.ru.gems60", owned("inapp").get(0).getProducts().get(0));
        assertTrue(SdkServer.billReports().isEmpty());
    }

    @Test
    public void subscriptionIsReportedAndAcknowledged() throws Exception {
        startWithConfig();
        BillingClient.setFeatureSupported("fff", true);
        BillingClient.setNextFlowResult(BillingResponseCode.OK);
        SDKManager.pay(order("2001", "10"));
        assertEquals(text("usersys_pay_succ"), awaitToast(1));
        Map<String, String> report = SdkServer.billReports().get(0);
        assertEquals("com.au.velratix.ru.monthcard", report.get("ggProductId"));
        assertEquals("2001", report.get("cpProductId"));
        // For a subscription, cpProductName is the store id, not the order's "gems".
        assertEquals("com.au.velratix.ru.monthcard", report.get("cpProductName"));
        assertEquals("10", report.get("amount"));
        List<Purchase> subs = owned("subs");
        // A subscription is acknowledged and stays owned, whereas one-off products are consumed.
        assertTrue(subs.get(0).isAcknowledged());
    }

    @Test
    public void roleInfoReportsOwnedPurchasesForTheRole() throws Exception {
        // A guest login comes first, so the floating window is showing before the role info
        // arrives.
        startWithConfig();
        SDKManager.login("1");
        TestSupport.idle();
        LoginTest.click(LoginTest.shownPopup(), "uniu_lv_guest");
        LoginTest.awaitLogin(1);
        PopupWindow ball = LoginTest.shownPopup();
        String role = new JSONObject().put("serverId", 3).put("serverName", "S3").put("roleId", 42)
                .put("roleName", "Ann").put("roleLevel", 9).put("roleSex", "1").put("rolePower", 100)
                .put("vipLevel", 2).put("mGems", 50).put("dgId", 0).put("dgName", "").put("partyRoleId", 0)
                .put("partyRoleName", "").put("devideId", "dev-9").put("accountId", "100001").toString();
        for (int round = 0; round < 2; round++) {
            // a one-off product and a subscription whose reports the server refused
            BillingClient.resetStandIn();
            SdkServer.setBillSalt("another salt");
            // The toast count before this round's two refusals, so each wait is relative to it.
            int toasts = ShadowToast.shownToastCount();
            BillingClient.setNextFlowResult(BillingResponseCode.OK);
            SDKManager.pay(order("1002", "5"));
            runUntil("refusal", () -> ShadowToast.shownToastCount() == toasts + 1);
            BillingClient.setNextFlowResult(BillingResponseCode.OK);
            SDKManager.pay(order("2001", "10"));
            runUntil("refusal", () -> ShadowToast.shownToastCount() == toasts + 2);
            assertEquals("Sign error", ShadowToast.getTextOfLatestToast());
            SdkServer.setBillSalt("YOUR_SIGN_SALT");

            // the string-typed queries first, then the ProductType ones
            BillingClient.setFeatureSupported("fff", round == 1);
            SDKManager.setUserInfo(0, role);
            // Each round adds two reports, so round 0 waits for 2 and round 1 waits for 4.
            int reported = 2 * round + 2;
            runUntil("reports", () -> SdkServer.billReports().size() == reported);
            runUntil("consumed", () -> owned("inapp").isEmpty() && owned("subs").get(0).isAcknowledged());
            // The floating window is hidden after setUserInfo.
            assertFalse(ball.isShowing());
            Map<String, Map<String, String>> reports = new HashMap<>();
            // Takes only this round's two reports and keys them by store id.
            SdkServer.billReports().subList(reported - 2, reported).forEach(r -> reports.put(r.get("ggProductId"), r));
            Map<String, String> gems = reports.get("com.au.velratix.ru.gems330");
            assertEquals("1002", gems.get("cpProductId"));
            // The amount is the store price in hundredths: 4.99 from the config becomes 499, and
            // the card's 9.99 becomes 999.
            assertEquals("499", gems.get("amount"));
            assertEquals("钻石", gems.get("cpProductName"));
            // roleId, serverId and deviceId come from the role JSON (its "devideId" key), not from
            // the earlier order.
            assertEquals("42", gems.get("roleId"));
            assertEquals("3", gems.get("serverId"));
            assertEquals("dev-9", gems.get("deviceId"));
            Map<String, String> card = reports.get("com.au.velratix.ru.monthcard");
            assertEquals("2001", card.get("cpProductId"));
            assertEquals("999", card.get("amount"));
            assertEquals("com.au.velratix.ru.monthcard", card.get("cpProductName"));
            // Both reports made from one setUserInfo share the same cpOrder.
            assertEquals(gems.get("cpOrder"), card.get("cpOrder"));
        }
    }
}

// Stand-in for Google Play billing (com.android.billingclient.api): an in-memory billing client with
// one process-wide store of owned (not yet consumed) purchases and no network. Every answer is
// posted to the main looper, as the real client calls back later. By default no feature is
// supported, every billing flow ends USER_CANCELED and the store is empty; only a test's own call
// to the static setters below changes that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    /** Display price of every product the stand-in store is asked about. */
    static final String PRICE = "$0.99";

    // The store: owned purchases keyed by purchase token, in purchase order, and the type of each.
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final Map<String, String> ownedTypes = new HashMap<>();
    private static final Map<String, Boolean> features = new HashMap<>();
    private static int nextFlowResult = BillingResponseCode.USER_CANCELED;
    private static int orderCount = 0;

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in never produces pending purchases, so there is nothing to enable. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            // A missing listener is accepted here, unlike Play Billing, whose build throws.
            return new BillingClient(context, listener);
        }
    }

    /** Test control: isFeatureSupported(feature) answers OK when true, FEATURE_NOT_SUPPORTED otherwise. */
    public static void setFeatureSupported(String feature, boolean supported) {
        features.put(feature, supported);
    }

    /**
     * Test control: how the next billing flow ends (one flow only, then back to USER_CANCELED).
     * OK buys the product(s) of the flow; any other code ends the flow with that code and no purchase.
     */
    public static void setNextFlowResult(int responseCode) {
        nextFlowResult = responseCode;
    }

    /** Test control: empties the store and restores every default. */
    public static void resetStandIn() {
        owned.clear();
        ownedTypes.clear();
        features.clear();
        nextFlowResult = BillingResponseCode.USER_CANCELED;
        orderCount = 0;
    }

    private static Purchase store(String packageName, List<String> productIds, String productType) {
        orderCount++;
        String orderId = String.format(Locale.US, "GPA.3300-0000-0000-%05d", orderCount);
        Purchase purchase = new Purchase(orderId, packageName, productIds, System.currentTimeMillis(),
                UUID.randomUUID().toString(), false);
        owned.put(purchase.getPurchaseToken(), purchase);
        ownedTypes.put(purchase.getPurchaseToken(), productType);
        return purchase;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public BillingResult isFeatureSupported(String feature) {
        if (Boolean.TRUE.equals(features.get(feature))) {
            return new BillingResult(BillingResponseCode.OK, "");
        }
        return new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature not supported: " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener detailsListener) {
        final List<ProductDetails> details = new ArrayList<>();
        // Every product id gets details, even unknown ones, unlike Play, which leaves them out.
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        post(() -> detailsListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            details.add(SkuDetails.of(sku, params.type));
        }
        post(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details));
    }

    /** Starts the flow (answers OK); the flow's end reaches the builder's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = nextFlowResult;
        nextFlowResult = BillingResponseCode.USER_CANCELED;
        List<Purchase> bought = null;
        if (code == BillingResponseCode.OK) {
            // The store does not sell an item the user still owns.
            for (Purchase purchase : owned.values()) {
                for (String productId : params.productIds) {
                    if (purchase.getProducts().contains(productId)) {
                        code = BillingResponseCode.ITEM_ALREADY_OWNED;
                    }
                }
            }
            if (code == BillingResponseCode.OK) {
                bought = Collections.singletonList(store(context.getPackageName(), params.productIds, params.productType));
            }
        }
        final BillingResult flowResult = new BillingResult(code, code == BillingResponseCode.OK ? "" : "Billing flow ended with " + code);
        final List<Purchase> purchases = bought;
        // The listener is called even when the flow bought nothing, with null purchases.
        post(() -> listener.onPurchasesUpdated(flowResult, purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        queryPurchasesAsync(params.productType, purchasesListener);
    }

    /** Answers the owned, not yet consumed purchases of this product type. */
    public void queryPurchasesAsync(String productType, final PurchasesResponseListener purchasesListener) {
        final List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (productType.equals(ownedTypes.get(purchase.getPurchaseToken()))) {
                result.add(purchase);
            }
        }
        post(() -> purchasesListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), result));
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params.purchaseToken;
        final BillingResult result;
        if (owned.remove(token) != null) {
            ownedTypes.remove(token);
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + token);
        }
        post(() -> consumeListener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = owned.get(params.purchaseToken);
        final BillingResult result;
        if (purchase != null) {
            owned.put(params.purchaseToken, purchase.acknowledgedCopy());
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned: " + params.purchaseToken);
        }
        post(() -> ackListener.onAcknowledgePurchaseResponse(result));
    }
}

// Stand-in for Google Play billing (com.android.billingclient.api): a purchase made in the stand-in
// store. Plain fields only and a no-arg constructor, so it survives the Gson round trip the SDK
// does; originalJson is Play-style purchase JSON built from the fields.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private String orderId;
    private String packageName;
    private ArrayList<String> products;
    private long purchaseTime;
    private String purchaseToken;
    private int purchaseState;
    private int quantity;
    private boolean acknowledged;
    private String originalJson;

    /** For Gson, which rebuilds a purchase from its JSON. */
    private Purchase() {
    }

    Purchase(String orderId, String packageName, List<String> products, long purchaseTime,
             String purchaseToken, boolean acknowledged) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.products = new ArrayList<>(products);
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        // Always PURCHASED in this stub, which never makes the pending purchases Play can report.
        this.purchaseState = PurchaseState.PURCHASED;
        // Quantity is fixed at 1 here, where Play reports the quantity bought.
        this.quantity = 1;
        this.acknowledged = acknowledged;
        this.originalJson = buildJson();
    }

    /** The same purchase as the store keeps it once acknowledged. */
    Purchase acknowledgedCopy() {
        return new Purchase(orderId, packageName, products, purchaseTime, purchaseToken, true);
    }

    private String buildJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            if (products.size() == 1) {
                json.put("productId", products.get(0));
            } else {
                json.put("productIds", new JSONArray(products));
            }
            json.put("purchaseTime", purchaseTime);
            // Play writes 0 in the purchase JSON for a completed purchase.
            json.put("purchaseState", 0);
            json.put("purchaseToken", purchaseToken);
            json.put("quantity", quantity);
            json.put("acknowledged", acknowledged);
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public List<String> getProducts() {
        return new ArrayList<>(products);
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>(products);
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + originalJson;
    }
}

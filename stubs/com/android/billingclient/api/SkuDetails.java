// Stand-in for Google Play billing (com.android.billingclient.api): legacy product details, kept as
// the JSON the stand-in store answers ({"productId","type","price"}); toString() is
// "SkuDetails: " + that JSON, and new SkuDetails(json) rebuilds it.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String originalJson;
    final String sku;
    final String type;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        this.originalJson = jsonSkuDetails;
        this.sku = json.getString("productId");
        this.type = json.getString("type");
    }

    static SkuDetails of(String sku, String type) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", type);
            json.put("price", BillingClient.PRICE);
            return new SkuDetails(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}

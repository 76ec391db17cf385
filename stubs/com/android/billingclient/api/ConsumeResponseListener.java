// Stand-in for Google Play billing (com.android.billingclient.api): receives the result of a stand-in consume with its purchase token.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

// Stand-in for Google Play billing (com.android.billingclient.api): receives the result of a stand-in acknowledge.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

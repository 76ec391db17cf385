// Stand-in for Google Play billing (com.android.billingclient.api): receives the end of a stand-in startConnection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

// Stand-in for Google Play billing (com.android.billingclient.api): receives the end of each stand-in billing flow (purchases null unless bought).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}

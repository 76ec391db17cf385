// Stand-in for Google Play billing (com.android.billingclient.api): receives the owned purchases a stand-in query answers.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}

// Stand-in for Google Play billing (com.android.billingclient.api): receives the legacy sku details a stand-in query answers.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}

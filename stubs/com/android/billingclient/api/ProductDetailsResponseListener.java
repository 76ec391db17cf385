// Stand-in for Google Play billing (com.android.billingclient.api): receives the product details a stand-in query answers.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}

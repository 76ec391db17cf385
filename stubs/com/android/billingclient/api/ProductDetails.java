// Stand-in for Google Play billing (com.android.billingclient.api): product details the stand-in
// store answers for each product id asked; plain fields, so Gson can print it.
package com.android.billingclient.api;

public class ProductDetails {

    private final String productId;
    final String productType;
    private final String formattedPrice;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        // Every product gets the same price in this stub, where Play gives each product its own.
        this.formattedPrice = BillingClient.PRICE;
    }

    public String getProductId() {
        return productId;
    }
}

package com.rentetor.sdk.callback;

/**
 * Told of a purchase the bill server accepted, for tracking: store order id, product id, amount,
 * currency, product name, pay channel and the store's original purchase JSON.
 */
public interface PayTdCallback {
    /**
     * Every value, including the amount, is passed as a String.
     */
    void payTdCall(String orderId, String productId, String amount, String currency,
                   String productName, String payChannel, String originalJson);
}

package com.rentetor.sdk.thrid.google;

/**
 * One subscription entry of the remote SDK config: the game's product id, the Google product id
 * and the display amount.
 */
public class GoogleSubscribeBean {
    /**
     * All three stay null when the config entry lacks them. amount is display text and is never
     * parsed as a number here.
     */
    private String productid;
    private String googleid;
    private String amount;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getGoogleid() {
        return googleid;
    }

    public void setGoogleid(String googleid) {
        this.googleid = googleid;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}

package com.rentetor.sdk.bean;

/**
 * Bill server's answer to a payment report; result 0 means the order was accepted.
 */
public class PayModel {
    /**
     * There are no setters; the Gson converter fills these fields by reflection, so the field
     * names must match the JSON keys.
     */
    private int result;
    private String message;

    public int getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PayModel{result=" + result + ", message='" + message + "'}";
    }
}

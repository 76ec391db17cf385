package com.rentetor.multisdklibrary.sdk.inface;

/**
 * Receives every SDK result as a MultiConst code and a message, on the main thread.
 */
public interface ISdkResultListener {
    /**
     * Every result arrives through this one method, so handlers tell results apart by code.
     */
    void onResult(int code, String msg);
}

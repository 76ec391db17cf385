/*
 * Callback reporting whether a share finished, was cancelled or failed.
 */
package com.rentetor.sdk.callback;

public interface ShareCallback {
    void shareSuccess();

    void shareCancel();

    void shareFailed();
}

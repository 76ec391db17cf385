/*
 * Callbacks for one HTTP request: start, failure with code and message, success with body, then
 * finish.
 */
package com.rentetor.sdk.util.okhttp;

public interface HandleResultListener {
       void onStart();

       void onFailure(int responseCode, Object message);

       void onSuccess(String string);

       void onFinish();
}

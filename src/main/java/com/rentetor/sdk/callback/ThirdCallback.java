package com.rentetor.sdk.callback;

/**
 * Result of a third-party sign-in: resultCode 1 is success, 0 is failure or cancel (with empty id,
 * email and token); name carries the platform name.
 */
public interface ThirdCallback {
    /**
     * Only resultCode 1 means success; check it before using userId or accessToken.
     */
    void onThirdLoginCallback(int resultCode, String userId, String name, String email, String accessToken);
}

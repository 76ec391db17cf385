/*
 * Callback for SDK logout and for initialisation succeeding or failing.
 */
package com.rentetor.sdk.callback;

/**
 * 登出回调
 */
public interface LogoutCallback {
    void logout();

    void InitSuc();

    void InitFail();
}

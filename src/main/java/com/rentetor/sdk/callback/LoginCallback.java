package com.rentetor.sdk.callback;

import com.rentetor.sdk.bean.UserInfoModel;

/**
 * 登录回调: the logout and init results plus the login outcome.
 */
public interface LoginCallback extends LogoutCallback {
    void loginSuccess(UserInfoModel model);

    /**
     * No argument is passed, so the callback receives no reason for the failure.
     */
    void loginFailed();
}

/*
 * Login actions a view can trigger: third-party login from a field map, or guest login.
 */
package com.rentetor.sdk.presenter;

import java.util.Map;

public interface UniuMainPresenter {
    void OtherLogin(final Map<String,String> data);//第三方登陆
    void GuestLogin();//游客登陆

}

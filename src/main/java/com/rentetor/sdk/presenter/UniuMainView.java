/*
 * Callbacks the login presenter uses to show a message or close the login view.
 */
package com.rentetor.sdk.presenter;

//view: 控制login视图相关的显示
public interface UniuMainView {
    void showToast(String msg);
    void tofinish();
}

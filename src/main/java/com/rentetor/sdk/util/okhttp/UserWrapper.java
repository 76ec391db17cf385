/*
 * Result codes given to HandleResultListener.onFailure. RESPONSEERRER marks network errors,
 * unreadable bodies and blank 200 results. NETWORK_CONNECTION_UNAVAILABLE marks a request made
 * while offline, and the other constants match HTTP status values.
 */
package com.rentetor.sdk.util.okhttp;

public class UserWrapper {
    // http请求异常无法连接到远程服务器
    public static final int RESPONSEERRER = 100000;
    // 数据异常
    public static final int HTTP_ERROR_307 = 307;
    public static final int HTTP_ERROR_400 = 400;
    public static final int HTTP_ERROR_500 = 500;
    public static final int HTTP_ERROR_600 = 600;
    // 与远程服务器连接成功但返回值为异常
    public static final int HTTP_ERROR_300 = 300;
    public static  final int NETWORK_CONNECTION_UNAVAILABLE = 10012;

}

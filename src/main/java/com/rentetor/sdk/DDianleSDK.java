/*
 * A process-wide singleton that the host game calls for init, login, payment, sharing, account
 * deletion and the floating window. It holds the host Activity, the login callback, the app id and
 * key from manifest metadata, the current user and the login flags. init must run first: it sets
 * the flag that login, Pay, logout and the float-window calls check, and it starts getSDKApi. That
 * call asynchronously fills static tables in Constant: the server URL, the product-to-store-id
 * map, the amount map and the subscription list. Pay reads those tables, and onActivityResult
 * sends third-party login results to the popup that showLogin created.
 */
package com.rentetor.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.UniuConfigBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.LoginCallback;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.floatwindow.FloatWindowManager;
import com.rentetor.sdk.helper.LoginHelper;
import com.rentetor.sdk.mgr.LoginMgr;
import com.rentetor.sdk.page.UniuMainPopWindow;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;
import com.rentetor.sdk.thrid.facebook.FacebookShare;
import com.rentetor.sdk.thrid.google.GooglePay;
import com.rentetor.sdk.thrid.google.GoogleSubscribeBean;
import com.rentetor.sdk.thrid.google.GoogleSubscribePay;
import com.rentetor.sdk.thrid.google.GoogleSupplementPay;
import com.rentetor.sdk.thrid.google.GoogleSupplementSubscribePay;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.sdk.util.okhttp.HandleResultListener;
import com.rentetor.sdk.util.okhttp.OkHttpUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;

public class DDianleSDK {
    public LoginCallback mLoginCallback;
    /**
     * Created lazily by getInstance and never reset, so onDestory and getFloatWindowManager test
     * it only to see whether any call has happened yet.
     */
    public static DDianleSDK mInstance;
    /**
     * The host Activity stored by init; it stays null until then, and toasts, preferences,
     * UI-thread posts and dialogs all go through it.
     */
    private Activity mContext;
    private UniuConfigBean mConfig = new UniuConfigBean();
    public boolean clickSwitch = false;
    /**
     * Reset to false by hideFloatWindow each time it dismisses the window.
     */
    public boolean dismissFloatCircle = false;
    public static String TAG = "DDianleSDK";
    //关联一个用户的查询信息
    private UserInfoModel userInfo;
    private Gson mGson;
    private UniuMainPopWindow MainpopupWindow;
    /**
     * Keeps its default "1" until login receives a non-empty locale, which then replaces it.
     */
    public String localeLanguage="1";
    //判断是否初始化成功，成功才可以登录
    private boolean inited = false;
    public boolean isLogined = false; //当前登陆状态
    /**
     * Set to true by logout and never cleared in this class.
     */
    public boolean fbUserWantCheck = false;  //fb用户注销状态
    public int currentUserType=1;//当前账号类型

    /**
     * The method is synchronized, so two threads calling it at once cannot create two instances.
     */
    public static synchronized DDianleSDK getInstance() {
        if (mInstance == null) {
            mInstance = new DDianleSDK();
        }
        return mInstance;
    }
    //初始化
    public void init(Activity context, LoginCallback loginCallback) {
        this.mContext = context;
        this.mLoginCallback = loginCallback;
        //初始化参数
        mConfig.setAppId(SDKUtils.getMetaData(context, "uniuappid"));
        mConfig.setAppKey(SDKUtils.getMetaData(context, "uniuappkey"));
        // The flag is set before InitSuc fires, so the callback may call login straight away and
        // pass its check.
        inited = true;
        mGson = new Gson();
        // Language strings must be loaded before any LanguageBean.getLanguage lookup, such as the
        // error toasts in onActivityResult.
        LanguageBean.initLanguageBean(SDKUtils.getAssetConfigs(mContext, "globalizationLang.json"));
        mLoginCallback.InitSuc();
        fbEvent(Constant.FBEVENTENUM.OPEN_GAME);
        UniuSDkLoger.e(TAG, "init----------");
        // The config fetch is asynchronous, so init returns before the Constant payment tables
        // exist.
        getSDKApi();

    }
    //登陆
    public void login(final String locale) {
        // Before init it returns silently and no callback fires.
        if (!inited) {
            return;
        }

        // A null or empty locale keeps the previous value instead of clearing it.
        if(locale!=null&&!locale.isEmpty()){

            localeLanguage=locale;
            UniuSDkLoger.e(TAG,"begin login,locale->"+localeLanguage);

        }


        // The floating window is set up before either login path runs, so it exists whichever path
        // is taken.
        LogicUtil.initFloatWindow(mContext);

        try {
            // An exception from either path is only logged; the caller gets no failure callback.
            if (LogicUtil.checkAutoLogin(mContext)) {
                UniuSDkLoger.e(TAG,"bcheckAutoLogin");//免登录
                LoginMgr.getInstance().autoLogin(mContext);
            } else {
                UniuSDkLoger.e(TAG,"login");//登陆界面
                LogicUtil.viewMainLogin();
            }
        }catch (Exception e){
            e.printStackTrace();
            UniuSDkLoger.e(TAG,"Exception");
        }

    }

    /**
     * 支付
     */

    public void Pay( final OrderInfo order,int appcareer, final PayTdCallback payCallback) {

        // Before init the call only logs and returns, and payCallback is never invoked.
        if (!inited) {
            UniuSDkLoger.e(TAG, "begin uniu pay");
            return;
        }

        if (mContext == null) {
            UniuSDkLoger.e(TAG, "pay fail,activity is null");
            return;
        }

        UniuSDkLoger.e(TAG, "start uniu pay");

        // The appcareer argument is stored on the shared config as the pid.
        mConfig.setmPid(appcareer);
        // One-off products are tried first, then subscriptions. For example, product "p1" mapped
        // to store id "g1" goes to GooglePay with "g1". An id found in neither table starts no
        // purchase and the callback is not called.
        if (Constant.getgooglePayMap() != null) {
            if (Constant.getgooglePayMap().containsKey(order.getProductId())) {

                order.setGoogleProductId(Constant.getgooglePayMap().get(order.getProductId()));
                GooglePay.getInstance().pay(mContext, order, payCallback);

            } else if (Constant.getgoogleSubscribePayList() != null) {

                List<GoogleSubscribeBean> googleSubscribeBeans = Constant.getgoogleSubscribePayList();
                // The loop does not stop at a match, so each entry whose product id equals the
                // order's starts a subscription purchase.
                for (GoogleSubscribeBean subscribeBean : googleSubscribeBeans) {
                    if (subscribeBean.getProductid().equals(order.getProductId())) {

                        order.setGoogleProductId(subscribeBean.getGoogleid());
                        GoogleSubscribePay.getInstance().pay(mContext, order, payCallback);

                    }
                }

            }
        }else{
            // This branch runs only while the pay map is null, for example before getSDKApi has
            // parsed its response.
            UniuSDkLoger.e(TAG, "getgooglePayMap() is null");
            Toast.makeText(mContext,"No product list was obtained. Please try again later", Toast.LENGTH_LONG).show();
        }



    }
    /**
     * 注销登陆
     */
    public void logout() {
        if (!inited) {
            return;
        }
        /**  * 退出移除悬窗口  */
        if (LogicUtil.manager != null) {
            LogicUtil.manager.dismiss();
            LogicUtil.manager.isHide = false;
            LogicUtil.manager = null;
        }

        // The flag is stored as the string "false", not a boolean.
        SharedPreferencesUtil.saveValue(mContext, "autoLoginChecked", "false");

        FacebookSDK.logout();
        fbUserWantCheck = true;

        setUserInfo(null);
        // The callback fires only while isLogined is true, and the flag is then cleared, so
        // calling logout twice notifies the host once.
        if (null != mLoginCallback&&isLogined) {
            mLoginCallback.logout();
            isLogined = false;
        }

    }

    /**
     * 分享
     */

    public void facebookShare(short type, String url, ShareCallback shareCallback) {

        // Only type 3 shares a video; 1, 2 and any other value share an image.
        switch (type) {

            case 1: //图片
                FacebookShare.getInstance().shareImage(mContext, url, shareCallback);
                break;

            case 2:
                FacebookShare.getInstance().shareImage(mContext, url, shareCallback);

                break;
            case 3:
                FacebookShare.getInstance().shareVideo(mContext, url, shareCallback);

                break;

            default:
                FacebookShare.getInstance().shareImage(mContext, url, shareCallback);
                break;

        }

    }

    /**
     * 隐藏浮动窗
     */
    public void hideFloatWindow() {
        if (!inited) {
            return;
        }
        // The window views are changed on the UI thread, because callers may be on any thread.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (LogicUtil.manager != null) {
                    // The static hide flag is set before dismissing, so the manager's state says
                    // hidden even though the reference is kept for showFloatWindow.
                    FloatWindowManager.isHide = true;
                    LogicUtil.manager.dismiss();
                    dismissFloatCircle = false;
                }
            }
        });
    }

    /**
     * 显示浮动窗
     */
    public void showFloatWindow() {
        if (!inited) {
            return;
        }
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Nothing happens if no window has been created yet, such as before login.
                if (LogicUtil.manager != null) {
                    FloatWindowManager.isHide = false;
                    LogicUtil.manager.show();
                }
            }
        });
    }

    /**
     * 获取浮动窗口
     */
    public FloatWindowManager getFloatWindowManager() {
        if (mInstance == null) return null;
        // When none exists it returns a new manager without storing it in LogicUtil.manager, so
        // each such call builds another one.
        if (LogicUtil.manager == null)  return new FloatWindowManager(mContext);
        return LogicUtil.manager;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * 获取基础配置信息
     */
    public UniuConfigBean getConfig() {
        return mConfig;
    }

    /**
     * 获取用户信息
     */
    public UserInfoModel getUserInfo() {
        return userInfo;
    }

    /**
     * 设置用户信息
     */
    public void setUserInfo(UserInfoModel userInfo) {
        this.userInfo = userInfo;

    }

    public void onDestory() {
        if (mInstance == null) {
            return;
        }
        // Unlike logout, this keeps the manager reference and leaves the login state as it is.
        if (LogicUtil.manager != null) {
            LogicUtil.manager.dismiss();
        }

    }
    /*
  * 显示登陆界面
  * */
    public void showLogin() {

        if (mContext != null) {
            // Each call builds a new popup and replaces the field; onActivityResult hands
            // third-party login results to whichever popup was created last.
            MainpopupWindow = new UniuMainPopWindow(mContext);
            View rootview = mContext.getWindow().getDecorView().findViewById(
                    android.R.id.content);
            MainpopupWindow.setWidth(LayoutParams.MATCH_PARENT);
            MainpopupWindow.setHeight(LayoutParams.MATCH_PARENT);
            MainpopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Full-screen and focusable so its text fields take input; adjust-resize lets the
            // layout shrink when the keyboard opens.
            MainpopupWindow.setOutsideTouchable(true);
            MainpopupWindow.setFocusable(true);
            MainpopupWindow.setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            MainpopupWindow.showAtLocation(rootview, Gravity.BOTTOM, 0, 0);
        }

    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // The share helper sees every result first, whatever its request code.
            FacebookShare.getInstance().onActivityResult(requestCode, resultCode, data);
            // Request code 3 carries a third-party login result. On isSuc, the extras id,
            // accessToken and userEmail are sent as a type "5" login through the popup, so
            // showLogin must have run first.
            if (requestCode == 3) {
                String errorMes = LanguageBean.getLanguage("usersys_auth_fail");
                if (null != data) {
                    // A result without extras makes getBoolean throw, and the catch below swallows
                    // it without showing a toast.
                    Bundle bundle = data.getExtras();
                    if (bundle.getBoolean("isSuc")) {

                        Map<String, String> newparam = new HashMap<>();
                        newparam.put("UId", data.getExtras().getString("id"));
                        newparam.put("AccessToken", data.getExtras().getString("accessToken"));
                        newparam.put("AppId", DDianleSDK.getInstance().getConfig().getAppId());
                        newparam.put("UserType", "5");
                        newparam.put("Email", data.getExtras().getString("userEmail"));
                        MainpopupWindow.OtherLogin(newparam);

                    } else {

                        Toast.makeText(mContext, errorMes, Toast.LENGTH_SHORT).show();

                    }
                } else {
                    Toast.makeText(mContext, errorMes, Toast.LENGTH_SHORT).show();
                }

            }
            else {
                // Every other request code is forwarded to the Facebook SDK.
                FacebookSDK.onActivityResult(requestCode,resultCode,data);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public void fbEventDouble(int eventCode,double value) {
        FacebookSDK.fbEventDouble(eventCode,value);
    }

    public void fbEvent(int eventCode) {
        FacebookSDK.fbEvent(eventCode);
    }



    /*
  * 应用程序获取到 支付服务器 域名
  * */
    public void SetBillServer(String BillServer) {

        //FTP地址保存到本地
        if(!BillServer.isEmpty()) {
            SharedPreferencesUtil.saveValue(mContext, "AndroidBillServer", BillServer);
            // The Retrofit client for the bill server is rebuilt so later requests use the new
            // host.
            UniuApplication.BillServerRetrofitInstance();//Retrofit服务器FTP域名地址改变
        }
    }
    /*
   * 应用程序获取到 支付服务器 域名
   * */
    public String GetBillServer() {

        UniuSDkLoger.e(TAG, "GetBillServer"+SDKUtils.getMetaData(mContext, "uniuftp"));
        // This returns the manifest metadata value, not the value SetBillServer saved to
        // preferences.
        return SDKUtils.getMetaData(mContext, "uniuftp");
    }

    public void DeleteSDKAccount(){
        // With no user there is nothing to delete on the server, so only the local logout runs.
        if(userInfo==null){
            logout();
            return;
        }
        try {
            LoadingDialog.show(mContext);
            JSONObject rootobj = new JSONObject();
            rootobj.put("UId", userInfo.getUId());
            rootobj.put("Token", userInfo.getToken());
            rootobj.put("UserType", userInfo.getUserType());

            UniuSDkLoger.e(TAG,"DeleteSDKAccount UId:"+ userInfo.getUId());

            Subscriber<Object> subscriber = new Subscriber<Object>() {

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    LoadingDialog.hideLoading();
                    String error=LanguageBean.getLanguage("network_error");
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onNext(Object o) {
                    // The dialog is hidden in both onNext and onError, so it is always closed once
                    // the request ends.
                    LoadingDialog.hideLoading();
                    UniuSDkLoger.e(TAG, "DeleteSDKAccount:" + o.toString());
                    try {
                        // Only a response whose text contains "Code" is parsed; Code 0 logs the
                        // user out, and any other code is ignored without a message.
                        if (o.toString().contains("Code")) {
                            // 服务器错误码
                            JSONObject jsonObject = new JSONObject(o.toString());
                            int CodeValue = jsonObject.getInt("Code");
                            if( CodeValue== 0){
                                logout();
                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            };
            new LoginHelper().UniuPost(Constant.UNIU_REMOVE, rootobj, subscriber);
        }catch (Exception e){
            // Failures while building the JSON body or posting also close the dialog.
            LoadingDialog.hideLoading();
            e.printStackTrace();
            }
    }

    public void SetFloatwindow(String isHide) {

        // "0" shows the window and "1" hides it; any other value does nothing, and null would
        // throw.
        if(isHide.isEmpty()){
            return;
        }
        if(isHide.equals("0")){
            showFloatWindow();
        }
        else if(isHide.equals("1")){
            hideFloatWindow();
        }


    }

    public void getSDKApi() {
        OkHttpUtil.getInstance().doGet(mContext, Constant.GETSDKAPI,
                null,new HandleResultListener() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            UniuSDkLoger.e(TAG,"response:"+response);

                            // The whole body is URL-decoded, and then each nested list below is
                            // decoded again because it arrives as an encoded string inside the
                            // JSON.
                            String decodedResponse = URLDecoder.decode(response,"utf-8");

                            JSONObject object = new JSONObject(decodedResponse);
                            Constant.ForeignSdkServerUrl=object.getString("androidserverapi");
                            Constant.facebookPath = object.getString("facebookPath");
                            String payMap = object.getString("googlePayMap");
                            payMap = URLDecoder.decode(payMap,"utf-8");

                            String amountMap = object.getString("googleAmountMap");
                            amountMap = URLDecoder.decode(amountMap,"utf-8");

                            UniuSDkLoger.e("Application","payMap:"+payMap);
                            UniuSDkLoger.e("Application","payamountMap:"+amountMap);
                            UniuSDkLoger.e("Application","payamountMap:"+Constant.facebookPath);


                            JSONArray payMapObj = new JSONArray(payMap);
                            JSONArray amountMapObj = new JSONArray(amountMap);

                            // Fresh maps replace the old ones, so a repeat fetch does not merge
                            // with stale entries. If parsing fails partway, the maps keep only the
                            // rows read so far.
                            Constant.googlePayMap = new HashMap<>();
                            Constant.googleAmountMap = new HashMap<>();
                            // Each row maps the SDK goods id to the store id. For example,
                            // {"uniugoodsid":"a","googleid":"g"} gives a→g, and a later duplicate
                            // key overwrites the earlier one.
                            for (int i = 0; i < payMapObj.length(); i++) {
                                JSONObject objt = payMapObj.getJSONObject(i);
                                String key = objt.getString("uniugoodsid");
                                String value = objt.getString("googleid");
                                Constant.googlePayMap.put(key, value);

                            }

                            for (int i = 0; i < amountMapObj.length(); i++) {
                                JSONObject objt = amountMapObj.getJSONObject(i);
                                String key = objt.getString("googleid");
                                String value = objt.getString("googleamount");
                                Constant.googleAmountMap.put(key, value);

                            }
                            // The SDK-server Retrofit client is rebuilt only after the new server
                            // URL has been set above.
                            UniuApplication.SDKServerRetrofitInstance();
                            UniuSDkLoger.e("Application","googlePayMap:"+Constant.googlePayMap.toString());
                            UniuSDkLoger.e("Application","googleAmountMap:"+Constant.googleAmountMap.toString());

                            //订阅解析
                            if(decodedResponse.contains("googleSubscribeList")) {
                                String googleSubscribeList = object.getString("googleSubscribeList");
                                googleSubscribeList = URLDecoder.decode(googleSubscribeList, "utf-8");
                                JSONArray googleSubscribeListObj = new JSONArray(googleSubscribeList);
                                Constant.googleSubscribePayList = new ArrayList<>();

                                for (int i = 0; i < googleSubscribeListObj.length(); i++) {
                                    JSONObject objt = googleSubscribeListObj.getJSONObject(i);
                                    GoogleSubscribeBean googleSubscribeBean = new GoogleSubscribeBean();
                                    googleSubscribeBean.setProductid(objt.getString("productid"));
                                    googleSubscribeBean.setGoogleid(objt.getString("googleid"));
                                    googleSubscribeBean.setAmount(objt.getString("amount"));
                                    Constant.googleSubscribePayList.add(googleSubscribeBean);

                                }
                                UniuSDkLoger.e("Application", "googleSubscribePayList:" + mGson.toJson(Constant.googleSubscribePayList));
                            }


                        } catch (Exception e) {
                            // Any parse error is only logged; values assigned before it stay in
                            // Constant.
                            e.printStackTrace();
                            Log.e(TAG,"ftpsdkapi文件解析失敗！！！！！");
                        }
                    }
                    @Override
                    public void onFailure(int stateCode, Object o) {
                        Log.e(TAG,"没有请求到ftpsdkapi文件！！！！！");

                    }
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }
                });
    }

    public void SendGame(RoleInfoBean role) {
        OrderInfo order = new OrderInfo();
        Random mRandomId = new Random();
        // The order id is the current millis, a dash, then a number from 10 to 99, e.g.
        // "1700000000000-42".
        order.setCpOrderId(System.currentTimeMillis() + "-" + (mRandomId.nextInt(90) + 10));
        order.setProductName("钻石");
        order.setAccountId(role.getAccountId());
        order.setServerId(role.getServerId() + "");
        order.setServerName(role.getServerName());
        order.setRoleId(role.getRoleId() + "");
        order.setExtString("");

        order.setDeviceId(role.getDevideId());

        // The order is built from the role data only; no product id or amount is set before it is
        // handed to the supplement step.
        GoogleSupplementPay.getInstance().SupplementPay(mContext,order);
        // Both the one-off and the subscription supplement steps run for the same order, in this
        // order; each gets its own copy, as each sets the product id and amount it reports.
        GoogleSupplementSubscribePay.getInstance().SupplementPay(mContext,mGson.fromJson(mGson.toJson(order), OrderInfo.class));

    }

}

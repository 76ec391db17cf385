/*
 * Wraps the Facebook SDK for login and app-event logging behind static methods that share one
 * callback manager, event logger and pending callback. init must run first with the Application.
 * It starts the SDK, creates the logger and registers a login callback. Results reach that
 * callback only when the host forwards onActivityResult. login stores the activity and callback,
 * then either reuses a current unexpired token or opens the Facebook login. Successful paths end
 * in getUserInfo, which queries the Graph API for id, name and email and reports through
 * ThirdCallback. fbEvent and fbEventDouble map numeric event codes to fixed event names sent
 * through the logger.
 */
package com.rentetor.sdk.thrid.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.callback.ThirdCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.util.StringUtil;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSDK {
    private static final String TAG = "FacebookSDK";
    /**
     * Created in init and fed by onActivityResult; while it is null, activity results are ignored.
     */
    private static CallbackManager manager;
    private Application icontext;
    /**
     * Created in init; every log*Event method dereferences it, so logging before init throws a
     * NullPointerException.
     */
    private static AppEventsLogger logger;
    /**
     * Set false on the first login error and never set back in this class, so only the first error
     * in the process triggers a retry.
     */
    private static boolean isFirstError = true;
    /**
     * mActivity and mCallback hold the values of the most recent login call; the registered
     * callback reads them, so a newer login changes where a pending result goes.
     */
    private static Activity mActivity;
    private static ThirdCallback mCallback;

    public static void init(Context context) {
        // The context must be an Application; passing an Activity makes this cast throw
        // ClassCastException.
        Application app = (Application)context;
        FacebookSdk.sdkInitialize(app);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();
        //初始化fb统计事件的log
        logger = AppEventsLogger.newLogger(app);
        FacebookSdk.setAutoLogAppEventsEnabled(true);

        manager = CallbackManager.Factory.create();
        // Registered once here; results of every later LoginManager login arrive through this
        // callback via the manager.
        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                UniuSDkLoger.e(TAG, "onSuccess");
                AccessToken token = loginResult.getAccessToken();
                // With no pending callback, a successful login is dropped without fetching the
                // profile.
                if (mCallback != null) {
                    getUserInfo(token, mCallback);
                }
            }

            @Override
            public void onCancel() {
                UniuSDkLoger.e(TAG, "onCancel");
                if (mCallback != null) {
                    // Cancel reports the same status 0 with empty fields that a failure does.
                    mCallback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
                }
            }

            @Override
            public void onError(FacebookException e) {
                UniuSDkLoger.e(TAG, "onError, error = " + e.toString());
                if (mCallback != null) {
                    if (isFirstError) {
                        // retry only once, then report the failure
                        isFirstError = false;
                        LoginManager.getInstance().logOut();
                        // The retry logs out first and asks for user_friends in addition to
                        // public_profile, unlike the first attempt.
                        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
                    } else {
                        mCallback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
                    }
                }
            }
        });
    }

    public static void login(Activity activity, boolean forceLogin, ThirdCallback callback) {
        UniuSDkLoger.e(TAG, "login ");

        // Both must be set before the login UI starts, because the registered callback reads them
        // when the result comes back.
        mActivity = activity;
        mCallback = callback;

        // forceLogin always opens the Facebook login. Otherwise a current, unexpired token is
        // reused without showing any UI.
        if (forceLogin) {
            LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
        } else {
            //如果有access token，并且没有过期，直接获取用户信息
            if (AccessToken.getCurrentAccessToken() != null && !AccessToken.getCurrentAccessToken().isExpired()) {
                UniuSDkLoger.e(TAG, "access token is exist, auto login");
                // On token reuse the result goes straight to callback, not through the registered
                // login callback.
                getUserInfo(AccessToken.getCurrentAccessToken(), callback);
            } else {
                // An expired token and a missing one both start a fresh login; they differ only in
                // the log line.
                if (AccessToken.getCurrentAccessToken() != null) {
                    UniuSDkLoger.e(TAG, "access token is expire, go to first login");
                } else {
                    UniuSDkLoger.e(TAG, "access token is null, go to first login");
                }
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
            }
        }
    }


    /**
     * Fetches the token owner's profile asynchronously and reports exactly one result to callback
     * per completion, or none when callback is null.
     */
    private static void getUserInfo(final AccessToken token, final ThirdCallback callback) {
        UniuSDkLoger.e(TAG, "begin get user info");
        //获取facebook 信息
        GraphRequest request = GraphRequest.newMeRequest(token,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        if (object == null) {
                            UniuSDkLoger.e(TAG, "onCompleted, object = null");
                            if (callback != null) {
                                callback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
                            }
                            return;
                        }
                        UniuSDkLoger.e(TAG, "onCompleted, object = " + object.toString());
                        // A response error reports failure even though a JSON object came back.
                        if (response.getError() == null) {
                            String id = "";
                            String name = "";
                            String email = "";
                            try {
                                // id uses getString, so a missing id throws into the catch and
                                // leaves id empty; name and email default to empty strings.
                                id = object.getString("id");
                                name = object.optString("name", "");
                                email = object.optString("email", "");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // An empty name falls back to the id, for example id 123 with no name
                            // gives name 123, so the success check below depends only on a
                            // non-empty id.
                            if (StringUtil.isEmpty(name)) {
                                name = id;
                            }
                            UniuSDkLoger.e(TAG, "onCompleted, id = " + id + ", name = " + name + ", email = " + email);
                            if (callback != null) {
                                UniuSDkLoger.e(TAG, "callback != null");
                                if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(name)) {
                                    UniuSDkLoger.e(TAG, "info success");
                                    // Success passes status 1, the Facebook id, the provider tag,
                                    // the email (which may be empty) and the raw access token
                                    // string.
                                    callback.onThirdLoginCallback(1, id, "FACEBOOK", email, token.getToken());
                                } else {
                                    callback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
                                    UniuSDkLoger.e(TAG, "info error");
                                }
                            } else {
                                UniuSDkLoger.e(TAG, "callback == null");
                            }
                        } else {
                            if (callback != null) {
                                callback.onThirdLoginCallback(0, "", "FACEBOOK", "", "");
                            }
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Only id, name and email are requested; the parsing above tolerates a missing name or
        // email.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    // 注销
    // 请在用户登出时调用
    public static void logout() {
        UniuSDkLoger.e(TAG, "logout");
        // Clears the SDK's current token, so the next non-forced login opens the Facebook login
        // again instead of reusing it.
        LoginManager.getInstance().logOut();
    }

    /**
     * The host activity must forward its onActivityResult here, or the registered login callback
     * never fires; calls made before init are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        UniuSDkLoger.e(TAG, "onActivityResult");
        if (manager != null) {
            manager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only PAYMENT_SUCCESS is handled and param is forwarded as the price; any other code is
     * ignored.
     */
    public static void fbEventDouble(int eventCode,double param) {
        UniuSDkLoger.e(TAG, "fbEvent");
        UniuSDkLoger.e(TAG, "------eventName="+eventCode+"-----param="+param);
        switch (eventCode) {
            case Constant.FBEVENTENUM.PAYMENT_SUCCESS:
                logPAYMENT_SUCCESSEvent(Constant.FBEVENTENUM.PAYMENT_SUCCESS,param);
                break;
            default:
                break;
        }
    }

    //统计事件的log
    //case 1:开游戏
    //case 2:下载
    //case 3:下载成功
    //case 4:注册账号成功
    //case 5:点击登录按钮
    //case 6:点击创建商户
    //case 7:登陆成功
    //case 8:完成新手指引
    public static void fbEvent(int eventCode) {
        // Each known code logs one fixed event name with no parameters; unknown codes do nothing.
        switch (eventCode) {
            case Constant.FBEVENTENUM.OPEN_GAME:
                logOPEN_GAMEEvent();
                break;
            case Constant.FBEVENTENUM.BEGIN_DOWNLOAD:
                logBEGIN_DOWNLOADEvent();
                break;
            case Constant.FBEVENTENUM.DOWNLOAD_SUCCESS:
                logDOWNLOAD_SUCCESSEvent();
                break;
            case Constant.FBEVENTENUM.ACCOUNT_REGIST_SUCCESS:
                logACCOUNT_REGIST_SUCCESSEvent();
                break;
            case Constant.FBEVENTENUM.CLICK_LOGIN_BUTTON:
                logCLICK_LOGIN_BUTTONEvent();
                break;
            case Constant.FBEVENTENUM.CLICK_CREATE_ROLE:
                logCLICK_CREATE_ROLEEvent();
                break;
            case Constant.FBEVENTENUM.LOGIN_SUCCESS:
                logLOGIN_SUCCESSEvent();
                break;
            case Constant.FBEVENTENUM.COMPLETE_NOVICE_TUTORIAL:
                logCOMPLETE_NOVICE_TUTORIALEvent();
                break;
            default:
                break;
        }
    }
    /**
     * 开游戏
     */
    public static void logOPEN_GAMEEvent() {
        logger.logEvent("OPEN_GAME");
    }

    /**
     * 下载
     */
    public static void logBEGIN_DOWNLOADEvent() {
        logger.logEvent("BEGIN_DOWNLOAD");
    }

    /**
     * 下载成功
     */
    public static void logDOWNLOAD_SUCCESSEvent() {
        logger.logEvent("DOWNLOAD_SUCCESS");
    }

    /**
     * 注册账号成功
     */
    public static void logACCOUNT_REGIST_SUCCESSEvent() {
        logger.logEvent("ACCOUNT_REGIST_SUCCESS");
    }

    /**
     * 点击登录按钮
     */
    public static void logCLICK_LOGIN_BUTTONEvent() {
        logger.logEvent("CLICK_LOGIN_BUTTON");
    }

    /**
     * 点击创建商户
     */
    public static void logCLICK_CREATE_ROLEEvent() {
        logger.logEvent("CLICK_CREATE_ROLE");
    }

    /**
     * 登陆成功
     */
    public static void logLOGIN_SUCCESSEvent() {
        logger.logEvent("LOGIN_SUCCESS");
    }

    /**
     * 完成新手指引
     */
    public static void logCOMPLETE_NOVICE_TUTORIALEvent() {
        logger.logEvent("COMPLETE_NOVICE_TUTORIAL");
    }


    //购买渠道的事件统计
    //case 9:支付成功
    public static void logPAYMENT_SUCCESSEvent(double quant,double price) {
        // The price the game paid is sent as "amount".
        Bundle params = new Bundle();
        params.putDouble("amount",price);
        // The event is sent under the name PAYMENT_SUCCESS with amount as its only parameter.
        logger.logEvent("PAYMENT_SUCCESS", params);
    }

}

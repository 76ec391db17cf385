/*
 * Runs the two login requests through LoginHelper and turns each result into view calls and saved
 * preferences. Each request reports back through an rx Subscriber. Its onError shows the localized
 * network error. Its onNext shows the server message when the returned code is 10000 or more.
 * Otherwise it stores the user on DDianleSDK, writes the username, user type and auto-login
 * settings to SharedPreferences, closes the view and pops up the welcome view. Guest login also
 * builds a signed request from the device id and records the account in a capped history list that
 * saveAccountHistory keeps in preferences.
 */
package com.rentetor.sdk.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.helper.LoginHelper;
import com.rentetor.sdk.util.CalledByJS;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class UniuMainPresenterIml implements UniuMainPresenter{

    private UniuMainView mainView;
    /**
     * Read once when the presenter is built, so the DDianleSDK config must already hold the app id
     * and key; both feed the guest sign.
     */
    private String appid = DDianleSDK.getInstance().getConfig().getAppId();
    private String appsecret = DDianleSDK.getInstance().getConfig().getAppKey();
    private String version = "";
    private boolean CheckActive=false;

    /**
     * Activity used for the loading dialog and for every SharedPreferences read and write in this
     * class.
     */
    private Activity mcontext;

    public UniuMainPresenterIml(Activity context,UniuMainView uniumainview) {
        this.mcontext = context;
        this.mainView = uniumainview;
    }




    /**
     * Sends the third-party field map as an UNIU_OTHER login behind a loading dialog; the same map
     * is read again in onNext for its Email entry.
     */
    @Override
    public void OtherLogin(final Map<String, String> data) {
        LoadingDialog.show(mcontext);
        UniuSDkLoger.e("UniuMain","OtherLogin");
        LoginHelper.login(Constant.UNIU_OTHER, data,new Subscriber<UserInfoModel>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

                // Both the error and the result path hide the dialog shown at the start of the
                // request.
                LoadingDialog.hideLoading();
                String msg = LanguageBean.getLanguage("network_error");
                mainView.showToast(msg);
            }

            @Override
            public void onNext(UserInfoModel userInfo) {
                LoadingDialog.hideLoading();
                if (userInfo != null) {
                    UniuSDkLoger.e("UniuMain",userInfo.toString());
                    // A code of 10000 or more counts as a refusal only when both code and message
                    // are present; a null code or message, or for example code 200, falls through
                    // to the success branch.
                    if (userInfo.getCode() != null && userInfo.getMessage() != null && Integer.parseInt(userInfo.getCode()) >= 10000) {
                        mainView.showToast(userInfo.getMessage());
                    } else {
                        // An Email in the request map replaces the one the server returned; an
                        // empty or missing entry keeps the server's value.
                        String email=data.get("Email");
                        if(!TextUtils.isEmpty(email)){
                            userInfo.setEmail(email);
                        }
                        // currentUserType is parsed from the returned user type, so that type must
                        // be a numeric string.
                        DDianleSDK.getInstance().currentUserType=Integer.parseInt(userInfo.getUserType());
                        DDianleSDK.getInstance().setUserInfo(userInfo);
                        SharedPreferencesUtil.saveValue(mcontext, "username", userInfo.getUserName());
                        // Any stored password hash is dropped, so preferences hold no hash for
                        // this third-party account.
                        SharedPreferencesUtil.removeValue(mcontext, "pwMD5");
                        SharedPreferencesUtil.saveValue(mcontext, "userType", userInfo.getUserType());

                        //设置自动登录的类型
                        SharedPreferencesUtil.removeValue(mcontext, "auto_login_planform");
                        //fb 登陆
                        if (userInfo.getUserType().equals("4")) {
                            // User type 4 maps to LOGIN_FB and 5 to LOGIN_GG; any other type, for
                            // example 2, is stored as LOGIN_SDK.
                            SharedPreferencesUtil.saveValue(mcontext, "auto_login_planform", Constant.AutoLoginType.LOGIN_FB);
                        } //google 登陆
                        else if(userInfo.getUserType().equals("5")) {
                            SharedPreferencesUtil.saveValue(mcontext, "auto_login_planform", Constant.AutoLoginType.LOGIN_GG);
                        } else {
                            SharedPreferencesUtil.saveValue(mcontext, "auto_login_planform", Constant.AutoLoginType.LOGIN_SDK);
                        }
                        // Marks auto-login as enabled, the same flag guest login writes.
                        SharedPreferencesUtil.saveValue(mcontext, "autoLoginChecked", "checked");
                        // The login view closes first; the welcome popup is then shown on the
                        // SDK's context rather than on this activity.
                        mainView.tofinish();
                        LogicUtil.popupWelcomeView(DDianleSDK.getInstance().getContext());

                    }
                } else {
                    // A null result shows a fixed English message instead of a localized one.
                    mainView.showToast("FaceBook Login Fail");
                }
            }

        });
    }

    /**
     * Builds the guest request from device identifiers and an MD5 sign, then logs in as
     * UNIU_GUEST.
     */
    @Override
    public void GuestLogin() {
        final String deviceId = StringUtil.getDeviceId(mcontext);
        // The sign is the MD5 of app id, app key, device id and the literal "50" joined with no
        // separator; that same "50" is sent as UserType, so the two must change together.
        final String signstr = StringUtil.getMD5(appid + appsecret + deviceId + "50");
        Map<String, String> data = new HashMap<>();
        data.put("DeviceId", deviceId);
        data.put("Sign", signstr);
        data.put("AppId", appid);
        data.put("UserType", "50");
        // OldDeviceId is sent alongside DeviceId but is not part of the sign.
        data.put("OldDeviceId", StringUtil.getOldDeviceId(mcontext));
        UniuSDkLoger.e("GuestLogin", data.toString()+"---"+DDianleSDK.getInstance().localeLanguage);
        LoginHelper.login(Constant.UNIU_GUEST, data, new Subscriber<UserInfoModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                LoadingDialog.hideLoading();
                String msg = LanguageBean.getLanguage("network_error");
                mainView.showToast(msg);
                e.printStackTrace();
            }

            @Override
            public void onNext(UserInfoModel userInfo) {
                LoadingDialog.hideLoading();
                if (userInfo != null) {
                    UniuSDkLoger.e("UniuMain",userInfo.toString());
                    if (userInfo.getCode() != null && userInfo.getMessage() != null && Integer.parseInt(userInfo.getCode()) >= 10000) {
                        mainView.showToast(userInfo.getMessage());
                    } else {
                        // The username is trimmed before saving; getUserName must return non-null
                        // here or trim throws.
                        SharedPreferencesUtil.saveValue(
                                mcontext, "username",
                                userInfo.getUserName().trim());
                        // The sign is kept in preferences next to the username.
                        SharedPreferencesUtil.saveValue(mcontext, "signstr", signstr);
                        SharedPreferencesUtil.saveValue(mcontext,
                                "userType", userInfo.getUserType());
                        SharedPreferencesUtil.saveValue(mcontext, "auto_login_planform", Constant.AutoLoginType.LOGIN_SDK);
                        SharedPreferencesUtil.saveValue(mcontext, "autoLoginChecked", "checked");
                        // These writes must come before saveAccountHistory, which reads username,
                        // pwMD5 and userType back from preferences; with pwMD5 removed, the
                        // history entry gets an empty hash.
                        SharedPreferencesUtil.removeValue(mcontext, "pwMD5");
                        DDianleSDK.getInstance().setUserInfo(userInfo);
                        saveAccountHistory();
                        mainView.tofinish();
                        // After the welcome popup the guest-account view is also opened, which
                        // third-party login does not do.
                        LogicUtil.popupWelcomeView(DDianleSDK.getInstance().getContext());
                        //只显示游客账号提示界面
                        LogicUtil.ViewGuestLogin(DDianleSDK.getInstance().getContext());

                    }
                }else{
                    mainView.showToast("Login fail");
                }
            }
        });
    }


    /**
     * 保存本次登录的账号
     */
    @CalledByJS
    public void saveAccountHistory() {
        // History is a JSON array string under accountsHistory, newest first, each entry holding
        // username, pwMD5 and userType.
        String mStrSavedAccountsHistory = SharedPreferencesUtil.getValue(
                mcontext, "accountsHistory", "");
        try {
            String username = SharedPreferencesUtil.getValue(mcontext,
                    "username", "");
            String pwMD5 = SharedPreferencesUtil.getValue(mcontext, "pwMD5", "");
            String userType = SharedPreferencesUtil
                    .getValue(mcontext, "userType", "");
            JSONObject jo = new JSONObject();
            jo.put("username", username);
            jo.put("pwMD5", pwMD5);
            jo.put("userType", userType);
            JSONArray ja;
            // Without stored history a fresh array is used; otherwise it is parsed, and text that
            // is not a JSON array ends in the catch with the stored history left unchanged.
            if (mStrSavedAccountsHistory == null
                    || mStrSavedAccountsHistory == "") {
                ja = new JSONArray();
            } else {
                ja = new JSONArray(mStrSavedAccountsHistory);
            }
            JSONArray jaNew = new JSONArray();

            // The current account goes first only when its username is non-empty; otherwise the
            // new array starts empty.
            if (!"".equals(jo.get("username"))) {
                jaNew.put(jo);
            }
            for (int i = 0; i < ja.length(); i++) {
                JSONObject historyEntry = ja.getJSONObject(i);
                // Older entries are copied in order, skipping the current username and empty
                // names, until the new array holds ACCOUNT_HISTORY_MAX entries. With a limit of 3,
                // history [b, a, c] and login a gives [a, b, c], and history [b, c, d] with login
                // a also gives [a, b, c].
                if (jaNew.length() < Constant.ACCOUNT_HISTORY_MAX
                        && !historyEntry.get("username").equals(
                        jo.getString("username"))
                        && !"".equals(historyEntry.getString("username"))) {
                    historyEntry.put("username", historyEntry.getString("username"));
                    jaNew.put(historyEntry);
                }
            }
            // The rebuilt array replaces the old string, so entries beyond the limit are gone for
            // good.
            SharedPreferencesUtil.saveValue(mcontext,
                    "accountsHistory", jaNew.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}

/*
 * Drives the SDK's login flows from one shared instance: autoLogin replays a saved session at
 * startup, thirdLogin completes a third-party sign-in, and saveAccountHistory keeps a capped list
 * of recent accounts. Both login paths show a loading dialog, call LoginHelper.login and hide the
 * dialog in the callback. On success they store the user in DDianleSDK, swap the floating window
 * and show a welcome view. State passes through the SharedPreferences keys "username", "pwMD5",
 * "sign", "userType" and "auto_login_planform". thirdLogin writes these keys and autoLogin reads
 * them to pick a path. saveAccountHistory snapshots them, so it has to run after they are written.
 */
package com.rentetor.sdk.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.helper.LoginHelper;
import com.rentetor.sdk.page.UserSystemActivity;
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

public class LoginMgr {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginMgr mInstance;

    private LoginMgr() {
    }

    public static LoginMgr getInstance() {
        if (mInstance == null) {
            mInstance = new LoginMgr();
        }
        return mInstance;
    }

    /**
     * 自动登录
     *
     * @param context
     */
    public void autoLogin(final Context context) {
        LoadingDialog.show(context);
        // Every read defaults to "", so a missing key comes back as empty rather than null, and
        // the equals calls below can run without null checks.
        final String userName = SharedPreferencesUtil.getValue(context, "username", "");
        String pwMD5 = SharedPreferencesUtil.getValue(context, "pwMD5", "");
        String sign = SharedPreferencesUtil.getValue(context, "sign", "");
        String userType = SharedPreferencesUtil.getValue(context, "userType", "");
        String autoLoginPlatform = SharedPreferencesUtil.getValue(context, "auto_login_planform", "");
        UniuSDkLoger.e("DDianleSDK", "userName" + userName + "userType" + userType + "auto_login_planform" + autoLoginPlatform);
        // Both a saved username and a saved user type are needed to replay a session; otherwise
        // the else branch at the bottom sends the user straight to the main login screen.
        if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userType)) {
            // The saved platform picks the replay. The two third-party constants hand over to
            // LogicUtil.autoThirdLogin, and any other value, including LOGIN_SDK or empty, replays
            // an SDK server login below.
            if (autoLoginPlatform.equals(Constant.AutoLoginType.LOGIN_GG)) {
                LogicUtil.autoThirdLogin(context, "");
            } else if (autoLoginPlatform.equals(Constant.AutoLoginType.LOGIN_FB)) {
                LogicUtil.autoThirdLogin(context, "");
            } else {
                final String subPath;
                Map<String, String> data = new HashMap<>();
                // Visitor accounts log in by device, signing with MD5 of appId + appKey + device
                // id + "50"; with appId "10", appKey "k" and device "d", the input is "10kd50".
                // Saved accounts instead resend the stored password hash and sign.
                if (userType.equals(UserSystemActivity.USERTYPE_VISITOR)) {
                    data.put("UserType", userType);
                    data.put("DeviceId", StringUtil.getDeviceId(context));
                    data.put("OldDeviceId", StringUtil.getOldDeviceId(context));
                    data.put("Sign", StringUtil.getMD5(DDianleSDK.getInstance().getConfig().getAppId() + DDianleSDK.getInstance().getConfig().getAppKey() + StringUtil.getDeviceId(context) + "50"));
                    subPath = Constant.UNIU_GUEST;
                } else {
                    data.put("UserName", userName);
                    data.put("Password", pwMD5);
                    data.put("Sign", sign);
                    subPath = "Login";
                }
                // AppId is added to both request shapes.
                data.put("AppId", DDianleSDK.getInstance().getConfig().getAppId());
                LoginHelper.login(subPath, data, new Subscriber<UserInfoModel>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any network or parse failure falls back to the manual login screen.
                        LoadingDialog.hideLoading();
                        LogicUtil.viewMainLogin();
                    }

                    @Override
                    public void onNext(UserInfoModel userInfoModel) {
                        LoadingDialog.hideLoading();
                        UniuSDkLoger.e("DDianleSDK", userInfoModel.toString());
                        // A response with an empty UId counts as a failed login.
                        if (TextUtils.isEmpty(userInfoModel.getUId())) {
                            LogicUtil.viewMainLogin();
                        } else {
                            DDianleSDK.getInstance().setUserInfo(userInfoModel);
                            // Only the visitor request carries "UserType", so a visitor session
                            // records the saved type number and a password login is always
                            // recorded as type 1.
                            if (data.containsKey("UserType")) {
                                DDianleSDK.getInstance().currentUserType = Integer.parseInt(userType);
                            } else {
                                DDianleSDK.getInstance().currentUserType = 1;
                            }

                            // The float window follows the type the server returned, not the saved
                            // one.
                            if (userInfoModel.getUserType().equals(UserSystemActivity.USERTYPE_VISITOR)) {
                                // 快速登录
                                LogicUtil.replaceVisitorFloatWindow(context);
                            } else {
                                LogicUtil.replaceUserFloatWindow(context);
                            }
                            // Marking the platform as SDK login makes the next start take this
                            // same path.
                            SharedPreferencesUtil.saveValue(context, "auto_login_planform", Constant.AutoLoginType.LOGIN_SDK);
                            LogicUtil.popupWelcomeView(context);
                        }
                    }
                });
            }

        } else {
            LoadingDialog.hideLoading();
            LogicUtil.viewMainLogin();
        }
    }

    /**
     * 第三方登录
     *
     * @param context
     */
    public void thirdLogin(final Context context, Map<String, String> req) {
        // req is built by the caller. It must hold "UserType" as an integer string, because the
        // success path parses it, and it may hold "Email".
        LoadingDialog.show(context);
        LoginHelper.login(Constant.UNIU_OTHER, req, new Subscriber<UserInfoModel>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // On failure the user stays on the login page with a localized network-error
                // toast, and nothing is saved.
                LoadingDialog.hideLoading();
                String NetMsg = LanguageBean.getLanguage("network_error");
                Toast.makeText(context, NetMsg, Toast.LENGTH_SHORT).show();
                UniuSDkLoger.e("Login", "onError:");
            }

            @Override
            public void onNext(UserInfoModel userInfoModel) {
                LoadingDialog.hideLoading();
                UniuSDkLoger.e("Login", userInfoModel.toString());
                if (TextUtils.isEmpty(userInfoModel.getUId())) {
                    String NetMsg = LanguageBean.getLanguage("network_error");
                    Toast.makeText(context, NetMsg, Toast.LENGTH_SHORT).show();
                } else {
                    // The platform key is cleared and then rewritten from the server's user type:
                    // "4" maps to LOGIN_FB, "5" to LOGIN_GG, and anything else to LOGIN_SDK.
                    // autoLogin reads this key on the next start.
                    SharedPreferencesUtil.removeValue(context, "auto_login_planform");
                    if (userInfoModel.getUserType().equals("4")) {  //FaceBook 登录
                        SharedPreferencesUtil.saveValue(context, "auto_login_planform", Constant.AutoLoginType.LOGIN_FB);
                    } else if (userInfoModel.getUserType().equals("5")) { // Google 登录
                        SharedPreferencesUtil.saveValue(context, "auto_login_planform", Constant.AutoLoginType.LOGIN_GG);
                    } else {
                        SharedPreferencesUtil.saveValue(context, "auto_login_planform", Constant.AutoLoginType.LOGIN_SDK);
                    }

                    // An email from the request replaces the model's email only when it is
                    // non-empty.
                    String email = req.get("Email");
                    if (!TextUtils.isEmpty(email)) {
                        userInfoModel.setEmail(email);
                    }
                    DDianleSDK.getInstance().currentUserType = Integer.parseInt(req.get("UserType"));
                    DDianleSDK.getInstance().setUserInfo(userInfoModel);
                    // The username and type are saved and the password hash is removed, so the
                    // history entry written next has an empty pwMD5.
                    SharedPreferencesUtil.saveValue(context, "username", userInfoModel.getUserName());
                    SharedPreferencesUtil.removeValue(context, "pwMD5");
                    SharedPreferencesUtil.saveValue(context, "userType", userInfoModel.getUserType());
                    SharedPreferencesUtil.saveValue(context, "ChangedPassword", userInfoModel.getChangedPassword());
                    saveAccountHistory(context);
                    // Only type "1" gets the user float window; every other type, including the
                    // third-party ones, gets the visitor window.
                    if (userInfoModel.getUserType().equals("1")) {
                        LogicUtil.replaceUserFloatWindow(context);
                    } else {
                        LogicUtil.replaceVisitorFloatWindow(context);
                    }
                    // The welcome view uses the SDK's own context because the passed context is
                    // cast to UserSystemActivity and finished next, which closes the login screen;
                    // callers must therefore pass that activity.
                    LogicUtil.popupWelcomeView(DDianleSDK.getInstance().getContext());
                    ((UserSystemActivity) context).finish();
                }
            }
        });
    }

    /**
     * Rewrites the "accountsHistory" JSON array with the current account first and older entries
     * after it, without repeated usernames and capped at Constant.ACCOUNT_HISTORY_MAX.
     */
    public void saveAccountHistory(Context context) {
        String history = SharedPreferencesUtil.getValue(context, "accountsHistory", "");
        try {
            String userName = SharedPreferencesUtil.getValue(context, "username", "");
            String pwMD5 = SharedPreferencesUtil.getValue(context, "pwMD5", "");
            String userType = SharedPreferencesUtil.getValue(context, "userType", "");
            JSONObject entity = new JSONObject();
            entity.put("username", userName);
            entity.put("pwMD5", pwMD5);
            entity.put("userType", userType);

            JSONArray historyArray;
            // A missing or empty stored value starts a new array.
            if (history != null && history != "") {
                historyArray = new JSONArray(history);
            } else {
                historyArray = new JSONArray();
            }
            JSONArray list = new JSONArray();
            // The current account goes first, but only when a username is saved.
            if (!"".equals(entity.get("username"))) {
                list.put(entity);
            }
            // Older entries keep their order, skipping the current username and blank ones, until
            // the list reaches the cap; with a cap of 3, history [b,a,c,d] and current a, the
            // result is [a,b,c].
            for (int i = 0; i < historyArray.length(); i++) {
                JSONObject historyEntry = historyArray.getJSONObject(i);
                if (list.length() < Constant.ACCOUNT_HISTORY_MAX) {
                    if (!historyEntry.get("username").equals(entity.getString("username")) && !"".equals(historyEntry.getString("username"))) {
                        historyEntry.put("username", historyEntry.getString("username"));
                        list.put(historyEntry);
                    }
                }
            }
            String json = list.toString();
            SharedPreferencesUtil.saveValue(context, "accountsHistory", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

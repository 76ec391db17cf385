/*
 * Hosts the account web pages and links them to native login: the page calls the @CalledByJS
 * methods, and the activity answers through nativeInvokeJS. When the page finishes loading, intent
 * extras choose the user center, account binding or the login view. Login results from the page
 * are parsed into a UserInfoModel and stored on the DDianleSDK singleton; then the float window is
 * swapped, account history is saved and the welcome view pops. Facebook and Google sign-ins build
 * a field map for LoginMgr.thirdLogin, and Google goes through EmptyGgActivity under request code
 * 3, which onActivityResult matches. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.rentetor.sdk.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.LanguageBean;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.ThirdCallback;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.mgr.LoginMgr;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;
import com.rentetor.sdk.util.CalledByJS;
import com.rentetor.sdk.util.KeyBoardListener;
import com.rentetor.sdk.util.LogicUtil;
import com.rentetor.sdk.util.SharedPreferencesUtil;
import com.rentetor.sdk.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSystemActivity extends BaseWebViewActivity {
    private final static String TAG = "UserSystemActivity";
    /**
     * User type that the login JSON carries for a visitor account; loginCallBack compares against
     * it to choose the visitor float window.
     */
    public static final String USERTYPE_VISITOR="50";
    private final String USERTYPE_DDIANLE    ="1";
    private final String USERTYPE_PHONE      ="2";
    /**
     * Set to "1" in onCreate for two package names, otherwise "0"; sent as the last argument of
     * showLoginView, showUserCenter and showBindAccount.
     */
    String isgoogle="0";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard listener is set up only on devices that StringUtil does not report as
        // tablets.
        if (!StringUtil.isPad(this)) {
            KeyBoardListener.getInstance(this).init();
        }
        // 注册按下Home键
        registerHomeKeyReceiver(this);


        if(this.getPackageName().equals("com.uniu.dance.happy.id")||this.getPackageName().equals("com.dance.happy")){
            isgoogle="1";
        }
        //自动fb登录
        if(autoLoginPlatform.equals(Constant.AutoLoginType.LOGIN_FB)&&"otherthird".equals(thirdLoginTags)) {
            // Auto sign-in runs only when thirdLoginTags is "otherthird"; the platform value then
            // picks Facebook or Google, and any other value starts no sign-in here.
            ThirdFacebookLogin();
        }else if(autoLoginPlatform.equals(Constant.AutoLoginType.LOGIN_GG)&&"otherthird".equals(thirdLoginTags)){
            ThirdGoogleLogin();
        }

    }

    @Override
    public void pageFinished() {

        // Extras are checked in order: showUserInfo wins over showBindAccount, and only when both
        // are false does the login view load, with showGuestBind then also pushing the current
        // user to the page.
        boolean isShowUserInfo   = this.getIntent().getBooleanExtra("showUserInfo", false);
        boolean isBindAccount    = this.getIntent().getBooleanExtra("showBindAccount", false);
        // 打开用户中心
        if (isShowUserInfo) {
            showUserCenter();
            UniuSDkLoger.e(TAG, "onCreate showUserCenter");

        }else if(isBindAccount){ //绑定账号

            showBindAccount();

        }else{
            UniuSDkLoger.e(TAG, "onCreate setLastAccess");
            //登录时候处理
            setLastAccess();


            if(this.getIntent().getBooleanExtra("showGuestBind",false)){

                // Same visitor handling as the visitor branch of loginCallBack: the visitor float
                // window, then the current user as JSON to thirdLoginCallback.
                LogicUtil.replaceVisitorFloatWindow(this);
                nativeInvokeJS("thirdLoginCallback",userInfoToJSON().toString());
            }

        }

    }

    /**
     * description: 上次访问的账号处理
     */
    private void setLastAccess(){
        //设置初始化数据
        nativeInvokeJS("showLoginView", "1", "2",StringUtil.getDeviceId(this),0,
                DDianleSDK.getInstance().localeLanguage,Constant.facebookPath,isgoogle);

        UniuSDkLoger.e(TAG, "setLastAccess start");
        nativeInvokeJS("modalInit", Constant.ForeignSdkServerUrl);
        String userName = SharedPreferencesUtil.getValue(this, "username", "");
        String pwMD5 = SharedPreferencesUtil.getValue(this, "pwMD5", "");
        // The saved account is offered only when both username and password hash are non-empty;
        // logout removes both keys, so after logout nothing is prefilled.
        if (!"".equals(userName) && !"".equals(pwMD5)) {
            nativeInvokeJS("setLastAccessCallback", userName, pwMD5);
        }
        UniuSDkLoger.e(TAG, "setLastAccess end");

    }

    private void showUserCenter() {
        // The user JSON is sent with device id, locale, Facebook path and isgoogle;
        // showBindAccount sends the same arguments to a different page function.
        JSONObject userInfo = userInfoToJSON();
        nativeInvokeJS("modalInit", Constant.ForeignSdkServerUrl);
        nativeInvokeJS("showUserCenter", userInfo.toString(), StringUtil.getDeviceId(this),"1",
                DDianleSDK.getInstance().localeLanguage,Constant.facebookPath,isgoogle);
    }

    private void showBindAccount() {
        JSONObject userInfo = userInfoToJSON();
        nativeInvokeJS("modalInit", Constant.ForeignSdkServerUrl);

        nativeInvokeJS("showBindAccount", userInfo.toString(), StringUtil.getDeviceId(this),"1",
                DDianleSDK.getInstance().localeLanguage,Constant.facebookPath,isgoogle);
    }



    /**
     * 绑定成功回调
     */
    @CalledByJS
    public void bindSuccessCallback(String userName, String userType) {
        // A userName and userType both equal to "1" act as a logout signal, but only when a login
        // callback is registered; otherwise the values update the current user.
        if (DDianleSDK.getInstance().mLoginCallback != null && "1".equals(userName) && "1".equals(userType)) {
            DDianleSDK.getInstance().mLoginCallback.logout();
            return;
        }

        UniuSDkLoger.e(TAG, "----bindSuccessCallback-------");
        // With no current user the model update is skipped, but history is still saved and the
        // user float window still replaces the current one.
        UserInfoModel mUserInfo = DDianleSDK.getInstance().getUserInfo();
        if (mUserInfo != null) {
            mUserInfo.setUserName(userName);
            mUserInfo.setUserType(userType);
        }
        //保存账号信息
        saveAccountHistory();
        LogicUtil.replaceUserFloatWindow(this);

    }

    /**
     * 更新用户信息回调
     */
    @CalledByJS
    public void updateUserInfo(String json) {
        try {
            // getString throws JSONException on any missing key; fields already set before the
            // throw stay changed, and the localized error toast is shown.
            JSONObject jsonObj = new JSONObject(Uri.decode(json));
            UniuSDkLoger.e(TAG, "updateUserInfo");
            UserInfoModel mUserInfo = DDianleSDK.getInstance().getUserInfo();
            if (mUserInfo != null) {
                mUserInfo.setUserName(jsonObj.getString("username"));
                mUserInfo.setUserType(jsonObj.getString("userType"));
                mUserInfo.setUId(jsonObj.getString("uid"));
                mUserInfo.setToken(jsonObj.getString("token"));
                mUserInfo.setChangedPassword(jsonObj.getString("changedPassword"));
                mUserInfo.setBindType(jsonObj.getString("bindType"));
                // The window closes only when a current user exists; with no user the parsed data
                // is dropped and the page stays open.
                this.close(); //关闭窗口

            }

        } catch (JSONException e) {
            Toast.makeText(this, LanguageBean.getLanguage("usersys_json_error"), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    public void registerSuc(String accountName) {
        // Only logs and sends the account-registration event; no user state changes here.
        UniuSDkLoger.e(TAG, "创建账号成功 create account success");
        DDianleSDK.getInstance().fbEvent( Constant.FBEVENTENUM.ACCOUNT_REGIST_SUCCESS );
    }

    /***
     * 登录回调
     */
    @CalledByJS
    public void loginCallBack(String userInfo) {

        try {

            // The payload is percent-decoded as UTF-8 before JSON parsing.
            JSONObject userInfoJson = new JSONObject(URLDecoder.decode(userInfo, "utf-8"));

            // A payload without UId counts as a failed login and only notifies the login callback
            // if one is registered.
            if (userInfoJson.has("UId")) {
                UniuSDkLoger.e(TAG, "UId:" + userInfoJson.getString("UId"));
                LogicUtil.clearShowFloatIcon();
                // Keys here are capitalized, unlike the lowercase keys read by updateUserInfo; any
                // missing one throws and sends the user back to the login view.
                UserInfoModel model =new UserInfoModel();
                model.setUId(userInfoJson.getString("UId"));
                model.setUserName(userInfoJson.getString("UserName"));
                model.setToken(userInfoJson.getString("Token"));
                model.setChangedPassword(userInfoJson.getString("ChangedPassword"));
                model.setBindType(userInfoJson.getString("BindType"));
                model.setUserType(userInfoJson.getString("UserType"));
                DDianleSDK.getInstance().setUserInfo(model);

                // Visitor accounts (type "50") get the visitor float window and are echoed to the
                // page through thirdLoginCallback; every other type gets the user float window.
                if (model.getUserType().equals(UserSystemActivity.USERTYPE_VISITOR)) {

                    LogicUtil.replaceVisitorFloatWindow(this);
                    nativeInvokeJS("thirdLoginCallback",userInfoToJSON().toString());
                }else{

                    LogicUtil.replaceUserFloatWindow(this);
                }

                //保存账号信息
                saveAccountHistory();

                // The page closes only when both ChangedPassword and BindType differ from "0";
                // e.g. ChangedPassword "1" with BindType "0" keeps it open, while the welcome view
                // still pops.
                if (!"0".equals(model.getChangedPassword()) && !"0".equals(model.getBindType())) {
                    close();
                }
                LogicUtil.popupWelcomeView(DDianleSDK.getInstance().getContext());

            } else {
                if (DDianleSDK.getInstance().mLoginCallback != null) {
                    DDianleSDK.getInstance().mLoginCallback.loginFailed();
                }
            }
        } catch (JSONException e) {
            // On bad JSON or a missing key the login view is reopened and a localized error toast
            // is shown.
            LogicUtil.viewLogin(this);
            e.printStackTrace();
            Toast.makeText(this, LanguageBean.getLanguage("usersys_json_error"), Toast.LENGTH_SHORT).show();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogicUtil.viewLogin(this);
        }
    }

    /***
     * 登出回调
     */
    public void logout() {
        //清空保存的用户登录信息
        SharedPreferencesUtil.saveValue(this, "autoLoginChecked", "false");
        // Removing username and pwMD5 leaves setLastAccess nothing to offer; autoLoginChecked
        // becomes "false", which setAutoLoginCheckbox later reports to the page.
        SharedPreferencesUtil.removeValue(this, "username");
        SharedPreferencesUtil.removeValue(this, "pwMD5");
        SharedPreferencesUtil.removeValue(this, "sign");

        // Credentials are cleared before the SDK logout, then this activity finishes.
        DDianleSDK.getInstance().logout();
        this.finish();
    }

    /**
     * 添加home键监听
     *
     * @param context
     */
    private void registerHomeKeyReceiver(Context context) {
        UniuSDkLoger.e(TAG, "registerHomeKeyReceiver");
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, e.g. on Home or
        // recent apps; onDestroy removes this registration.
        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homePressReceiver, homeFilter);
    }

    /**
     * 注销 Home 键广播监听
     *
     * @param context
     */
    private void unregisterHomeKeyReceiver(Context context) {
        UniuSDkLoger.e(TAG, "unregisterHomeKeyReceiver");
        if (null != homePressReceiver) {
            context.unregisterReceiver(homePressReceiver);
        }
    }

    private BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
        private final String SYSTEM_DIALOG_REASON_KEY       = "reason";
        private final String SYSTEM_DIALOG_REASON_HOME_KEY  = "homekey";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_LOCK        = "lock";
        private static final String SYSTEM_DIALOG_REASON_ASSIST      = "assist";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action   = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                System.out.println("reason : " + reason);
                // The reason extra may be absent, so it is checked for null before comparing.
                if (reason != null) {
                    if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){
                    }
                }
            }
        }
    };

    @CalledByJS
    public void setAutoLoginCheckbox() {
        // An unset preference yields "", which is passed to the page unchanged.
        String check=getValue("autoLoginChecked","");
        nativeInvokeJS("setAutoLoginCheckboxCallback",check);
    }
    /**
     *  Facebook 登录
     */
    @CalledByJS
    public void ThirdFacebookLogin(){
        StringUtil.getLogKeyHash(this);
        // fbUserWantCheck is passed through to FacebookSDK.login; the callback reports resultCode
        // 1 on success.
        FacebookSDK.login(this,DDianleSDK.getInstance().fbUserWantCheck, new ThirdCallback() {
            @Override
            public void onThirdLoginCallback(int resultCode, String userId, String name, String email, String accessToken) {

                if (resultCode == 1) { //登录成功
                    UniuSDkLoger.e(TAG, "accessToken received");

                    // The map carries the Facebook user id, token, an AppId read by
                    // SDKUtils.getMetaData under uniufacebookid, and the email; unlike the Google
                    // path through ggResult, no loading indicator is shown.
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("UId", userId);
                    data.put("AccessToken", accessToken);
                    data.put("UserType", "4");//FACEBOOK登录
                    data.put("AppId", SDKUtils.getMetaData(DDianleSDK.getInstance().getContext(), "uniufacebookid"));
                    data.put("Email", email);
                    UniuSDkLoger.e(TAG, "data keys:" + data.keySet());
                    LoginMgr.getInstance().thirdLogin(UserSystemActivity.this, data);
                } else {//登录失败
                    // Any result other than 1 shows the localized auth-failure toast.
                    String errMsg = LanguageBean.getLanguage("usersys_auth_fail");
                    Toast.makeText(UserSystemActivity.this, errMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @CalledByJS
    public void ThirdGoogleLogin() {

        // Stored Google credentials are reused only when checkAutoLogin passes and both token and
        // id are non-empty, though the email may be empty; otherwise EmptyGgActivity starts with
        // request code 3.
        if(LogicUtil.checkAutoLogin(this)) {
            String gg_email = SharedPreferencesUtil.getValue(this, "gg_email", "");
            String gg_token=SharedPreferencesUtil.getValue(this,"gg_token","");
            String gg_id=SharedPreferencesUtil.getValue(this, "gg_id", "");

            if(!TextUtils.isEmpty(gg_token)&&!TextUtils.isEmpty(gg_id)) {

                Map<String, String> data = new HashMap<String, String>();
                data.put("UId", gg_id);
                data.put("AccessToken",gg_token);
                data.put("AppId", DDianleSDK.getInstance().getConfig().getAppId());
                // UserType "5" marks Google sign-in here and in onActivityResult; AppId comes from
                // the SDK config rather than from meta-data as on the Facebook path.
                data.put("UserType", "5");
                data.put("Email",gg_email);
                ggResult(data);
            }else{
                Intent intent = new Intent(this, EmptyGgActivity.class);
                startActivityForResult(intent, 3);
            }
        }else{
            Intent intent = new Intent(this, EmptyGgActivity.class);
            startActivityForResult(intent, 3);
            }
    }

    @CalledByJS
    public void showMainActivity() {
        // The activity finishes first; viewMainLogin runs 300 ms later on a Handler bound to the
        // current thread's looper.
        finish();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                LogicUtil.viewMainLogin();
            }
        }, 300);

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 3 is the Google result from EmptyGgActivity; every other code is forwarded to
        // FacebookSDK.
        if (requestCode == 3) {
            String errMsg =LanguageBean.getLanguage("usersys_auth_fail");
            Bundle bundle;
            if (data != null){
                bundle = data.getExtras();
                // Success needs a true isSuc extra; id, accessToken and userEmail then form the
                // same field map as the stored-credential path, while a null intent or false isSuc
                // shows the failure toast.
                if (bundle.getBoolean("isSuc")) {//登录成功
                    Map<String, String> dataGg = new HashMap<String, String>();
                    dataGg.put("UId", bundle.getString("id"));
                    dataGg.put("AccessToken", bundle.getString("accessToken"));
                    dataGg.put("AppId",DDianleSDK.getInstance().getConfig().getAppId());
                    dataGg.put("UserType", "5");
                    dataGg.put("Email", bundle.getString("userEmail"));
                    ggResult(dataGg);
                }else {
                    Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(this, errMsg, Toast.LENGTH_SHORT).show();
            }
        }else {
            FacebookSDK.onActivityResult(requestCode, resultCode, data);
        }


    }

    private void ggResult(Map<String, String> data) {
        // Shows the loading indicator before handing the map to LoginMgr.thirdLogin; both Google
        // paths pass through here.
        showLoading();
        LoginMgr.getInstance().thirdLogin(UserSystemActivity.this, data);
    }




    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // The float window is hidden while this page is in front; any exception from the
            // manager is caught and printed.
            DDianleSDK.getInstance().getFloatWindowManager().dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterHomeKeyReceiver(this);

        // The float circle comes back only when a user is logged in and dismissFloatCircle is set.
        if ((DDianleSDK.getInstance().getUserInfo() != null) && DDianleSDK.getInstance().dismissFloatCircle) {
            LogicUtil.manager.show();
        }
    }
    @CalledByJS
    public void deleteUserForUsername(String name) {
        String accountsHistory = SharedPreferencesUtil.getValue(this, "accountsHistory", "");
        // With no saved history the page is told there are no names, and nothing is written.
        if (accountsHistory.isEmpty()) {
            nativeInvokeJS("setAllUsernameCallBack", "");
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(accountsHistory);
            JSONArray originalArray = new JSONArray(accountsHistory);
            // Going backwards, a removal at i shifts no entry still to be checked, so every entry
            // with the name is removed.
            for(int i=jsonArray.length()-1;i>=0;i--) {
                if (jsonArray.getJSONObject(i).getString("username").equals(name)) {
                    jsonArray.remove(i);
                }

            }
            SharedPreferencesUtil.removeValue(this, "accountsHistory");
            // The filtered list, with plain usernames, replaces the stored history.
            SharedPreferencesUtil.saveValue(this, "accountsHistory", jsonArray.toString());

            // The page list is rebuilt from the untouched copy, skipping the deleted name and
            // Base64-encoding each remaining username without line breaks; e.g. history
            // [{"username":"a"},{"username":"b"}] with name "a" saves [{"username":"b"}] and sends
            // [{"username":"Yg=="}].
            JSONArray array = new JSONArray();
            for (int i = 0; i < originalArray.length(); i++) {
                JSONObject obj = originalArray.getJSONObject(i);
                String useEncodeName = Base64.encodeToString(obj
                        .getString("username").getBytes(), Base64.NO_WRAP);
                if (!obj.getString("username").equals(name)) {
                    obj.put("username", useEncodeName);
                    array.put(obj);

                }
            }
            nativeInvokeJS("setAllUsernameCallBack", array.toString());
        } catch (JSONException e) {
            // Malformed history or an entry without username throws; the page then gets no
            // callback, and storage keeps whatever was saved before the throw.
            e.printStackTrace();
        }


    }


}

/*
 * Collects SDK constants, server addresses read from the app's manifest metadata and cached Google
 * Play product data. The two URL fields are filled when the class is first loaded, so DDianleSDK's
 * instance must already hold a context by then. The three Google getters return the shared static
 * collections. When a collection is still null they first log it and call getSDKApi, then return
 * the field as it stands after that call.
 */
package com.rentetor.sdk.constants;

import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.thrid.google.GoogleSubscribeBean;

import java.util.List;
import java.util.Map;

public class Constant {
    public static final int ACCOUNT_HISTORY_MAX =  6;// 最多显示登录历史账号六个
    public static final String SECRETKEY = "YOUR_SECRET_KEY";
    public static final String UNIU_OTHER = "thirdlogin"; // 第三方登陆
    public static final String UNIU_GUEST = "Guest/GuestLogin"; // 游客登陆
    public static final String UNIU_REMOVE = "Security/removeuser"; // 注销用户
    /**
     * Read once during class initialisation from the "uniusdkapi" metadata key; unlike GETSDKAPI
     * it is not final and can be reassigned at run time.
     */
    public static String ForeignSdkServerUrl = SDKUtils.getMetaData(DDianleSDK.getInstance().getContext(),"uniusdkapi");
    public static final String GETSDKAPI = SDKUtils.getMetaData(DDianleSDK.getInstance().getContext(),"uniupayurl");
    public static String  facebookPath = "";

    /**
     * Filled elsewhere; null means not fetched yet, which the getters below take as a cue to
     * request the data.
     */
    public static Map<String,String> googlePayMap = null;
    public static List<GoogleSubscribeBean> googleSubscribePayList = null;
    public static Map<String,String> googleAmountMap = null;

    /**
     * Reads the field again after calling getSDKApi and adds no null check of its own, so callers
     * still need to handle a null result.
     */
    public static Map<String, String>  getgooglePayMap(){
        if(googlePayMap == null){
            UniuSDkLoger.e("GooglePay","googlePayMap is null ");
            DDianleSDK.getInstance().getSDKApi();
        }
        return googlePayMap;
    }

    public static Map<String, String> getgoogleAmountMap(){
        if(googleAmountMap == null){
            UniuSDkLoger.e("GooglePay","googleAmountMap is null ");
            DDianleSDK.getInstance().getSDKApi();
        }
        return googleAmountMap;
    }
    public static List<GoogleSubscribeBean> getgoogleSubscribePayList(){
        if(googleSubscribePayList == null){
            UniuSDkLoger.e("GooglePay","googleSubscribePayList is null ");
            DDianleSDK.getInstance().getSDKApi();
        }
        return googleSubscribePayList;
    }

    /**
     * These inner classes are non-static, but they only group int or string constants, which are
     * used through the class name.
     */
    public class MessageType {
        public static final int MSG_QQ = 0;
        public static final int MSG_WX = 1;
        public static final int MSG_FB = 2;
        public static final int MSG_GG = 3;
    }

    public class LoginType {
        public static final int LOGIN_TYPE_QQ = 6;
        public static final int LOGIN_TYPE_WX = 5;
        public static final int LOGIN_TYPE_SINA = 3;
        public static final int LOGIN_TYPE_FB = 4;
        public static final int LOGIN_TYPE_GG = 5;
    }

    public class AutoLoginType {
        public static final String LOGIN_WX = "wxlogin"; // 微信登陆
        public static final String LOGIN_QQ = "qqlogin"; // 手机qq登陆
        public static final String LOGIN_FB = "fblogin"; // Facebook登陆
        public static final String LOGIN_GG = "gglogin"; //  Google登陆
        public static final String LOGIN_SDK = "sdklogin"; //  sdk登陆
    }

    /**
     * Event numbers for Facebook analytics, ordered from opening the game to a successful payment.
     */
    public class FBEVENTENUM{
        public static final int OPEN_GAME = 1;//打開游戲
        public static final int BEGIN_DOWNLOAD = 2;//開始下載
        public static final int DOWNLOAD_SUCCESS = 3;//下載完成
        public static final int ACCOUNT_REGIST_SUCCESS = 4;//注冊成功
        public static final int CLICK_LOGIN_BUTTON = 5;//点击登录按钮
        public static final int CLICK_CREATE_ROLE = 6;//点击创建角色
        public static final int LOGIN_SUCCESS = 7;//登录成功
        public static final int COMPLETE_NOVICE_TUTORIAL = 8;//完成新手引导
        public static final int PAYMENT_SUCCESS = 9;//成功支付
    }
}

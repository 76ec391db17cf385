/*
 * Bridges the game-facing IFunction calls to the DDianleSDK singleton and reports outcomes back
 * through MultiSDK.onResult with MultiConst codes. Construction starts everything: it fetches the
 * advertising id on a background thread and initialises the SDK with a LoginCallback that turns
 * init, login and logout events into result messages. login() remembers the language so that
 * logout() can reuse it. pay() copies PayParams into an OrderInfo, while share, events, bill
 * server, account deletion and float window calls pass straight through. The hard-coded pid
 * travels in login results and, parsed as a number, into Pay.
 */
package com.rentetor.channel;

import android.app.Activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.rentetor.bridge.bean.LoginResult;
import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.bridge.constants.MultiConst;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.inface.IFunction;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.callback.LoginCallback;
import com.rentetor.sdk.callback.PayTdCallback;
import com.rentetor.sdk.callback.ShareCallback;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import java.util.Calendar;
import java.util.Date;

public class ChannelAdapter implements IFunction {
    /**
     * Kept as a string because LoginResult takes it that way; pay() parses it, so it must stay a
     * valid integer.
     */
    private String pid = "18";
    private Activity mActivity;
    private String mLocale;
    private static String TAG = "DDLAdapter";

    /**
     * SharedPreferences key that stores the first recorded login time, in epoch milliseconds, as a
     * decimal string.
     */
    private static final String SP_CONS = "SDKLoginEventSendTime";

    @Override
    public void onClickBackKey() {

    }

    @Override
    public boolean isFuncitonSupport(String functionName) {
        return false;
    }

    @Override
    public void extFunction(String functionName) {

    }



    /**
     * Construction calls initSDK, so each new instance starts another advertising-id lookup and
     * another SDK init.
     */
    public ChannelAdapter(Activity activity) {
        mActivity = activity;
        initSDK();
    }

    public void initSDK() {
            // Play services does not allow this lookup on the main thread, so it runs on its own
            // thread; on failure the exception is printed and no GET_ADID result is sent.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.Info adInfo =AdvertisingIdClient.getAdvertisingIdInfo(mActivity);
                        String adid = adInfo.getId();
                        UniuSDkLoger.e(TAG,"adid--" + adid );
                        // onResult is called from this worker thread, not the UI thread.
                        MultiSDK.getInstance().onResult(MultiConst.GET_ADID, adid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        DDianleSDK.getInstance().init(mActivity, new LoginCallback(){
            @Override
            public void loginSuccess(UserInfoModel model) {
                // A null email, or a getter that throws, yields an empty string, so LoginResult
                // never gets null here.
                String email = "";
                try {
                    email = model.getEmail();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if(email == null||email.equals("")){
                    email = "";
                }
                // The default "0" marks that no login time has been stored yet.
                long lastLoginTimeStamp = Long.parseLong(SharedPreferencesUtil.getValue(mActivity,SP_CONS,"0"));
                // Once a time is stored it is never overwritten, so the key keeps the first
                // recorded login.
                if(lastLoginTimeStamp != 0){
                    Date today = new Date(System.currentTimeMillis());
                    Date lastTime = new Date(lastLoginTimeStamp);
                    areSameDay(today,lastTime);
                }else {
                    SharedPreferencesUtil.saveValue(mActivity,SP_CONS,""+System.currentTimeMillis());
                }
                LoginResult result = new LoginResult(model.getUId(),model.getUserName(),pid,model.getToken(),email);
                // the result carries the login token, so only the uid is logged
                UniuSDkLoger.e(TAG,"loginSuccess uid--" + model.getUId());
                MultiSDK.getInstance().onResult(MultiConst.LOGIN_SUC, result.toString());
            }

            @Override
            public void loginFailed() {
                MultiSDK.getInstance().onResult(MultiConst.LOGIN_FAIL, "loginFailed");
            }

            @Override
            public void logout() {
                MultiSDK.getInstance().onResult(MultiConst.LOGOUT_SUC, "logoutSucc");
            }

            @Override
            public void InitSuc() {
                MultiSDK.getInstance().onResult(MultiConst.INIT_SUC, "initSuccess");
            }

            @Override
            public void InitFail() {
                MultiSDK.getInstance().onResult(MultiConst.INIT_FAIL, "initFailed");
            }

        });
    }


    @Override
    public void login(String language) {
        // Stored so that logout() can replay login with the same language when no user is logged
        // in.
        mLocale = language;
        DDianleSDK.getInstance().login(language);
    }

    @Override
    public void logout() {
        // When the SDK reports no login, logout becomes a fresh login with the last language;
        // before any login() call, mLocale is null.
        if(DDianleSDK.getInstance().isLogined){
            DDianleSDK.getInstance().logout();
        }else {
            login(mLocale);
        }
    }



    @Override
    public void submitData(int type, RoleInfoBean roleInfo) {
        // type selects the game stage: 0 hides the float window and sends role data, 1 only hides
        // it, and 2 and other values do not reach the SDK.
        switch (type){
            case 0:
                DDianleSDK.getInstance().hideFloatWindow();
                DDianleSDK.getInstance().SendGame(roleInfo);
                break;
            case 1:
                DDianleSDK.getInstance().hideFloatWindow();
                break;
            case 2:
                int mod = roleInfo.getRoleLevel() % 5;
                break;
        }
    }


    @Override
    public void pay(PayParams para) {
        String openGoogelPay = para.getOpenGooglePay();
        String openMolPay = para.getOpenMolPay();
        String accountId = para.getAccountId();
        String money = para.getMoney();
        String roleId = para.getRoleId();
        String orderId = para.getOrderId();
        String productId = para.getProductId();
        String productName = para.getProductName();
        String serviceId = para.getServerId();
        String serviceName = para.getServerName();
        String deviceId = para.getDeviceId();
        String extendsInfo = para.getExtString();

        // Both pay-switch strings go through Integer.parseInt, so null or non-numeric values throw
        // NumberFormatException before any order is sent.
        OrderInfo orderInfo = new OrderInfo();
        //是否支持googlepay
        orderInfo.setOpenGooglePay(Integer.parseInt(openGoogelPay));
        //是否支持Molpay
        orderInfo.setOpenMolPay(Integer.parseInt(openMolPay));

        orderInfo.setAccountId(accountId);

        // The amount passes on as the string it arrived in, without parsing.
        orderInfo.setAmount(money);
        orderInfo.setRoleId(roleId);

        orderInfo.setCpOrderId(orderId);
        orderInfo.setProductId(productId);
        orderInfo.setProductName(productName);
        orderInfo.setServerId(serviceId);
        orderInfo.setServerName(serviceName);

        orderInfo.setDeviceId(deviceId);

        orderInfo.setExtString(extendsInfo);
        // pid is parsed to the number 18 for the channel argument.
        DDianleSDK.getInstance().Pay(orderInfo, Integer.parseInt(pid), new PayTdCallback() {

            @Override
            public void payTdCall(String orderId, String productId, String amount, String currency, String productName, String payChannel, String originalJson) {

            }
        });

    }

    @Override
    public void share(short shareType, String shareUrl) {
        // Each of the three outcomes maps to its SHARE_* code with an empty payload.
        DDianleSDK.getInstance().facebookShare(shareType, shareUrl, new ShareCallback(){
            @Override
            public void shareSuccess() {
                MultiSDK.getInstance().onResult(MultiConst.SHARE_SUC, "");
            }

            @Override
            public void shareCancel() {
                MultiSDK.getInstance().onResult(MultiConst.SHARE_CANCEL, "");
            }

            @Override
            public void shareFailed() {
                MultiSDK.getInstance().onResult(MultiConst.SHARE_FAIL, "");
            }

        });

    }

    @Override
    public void fbEventDouble(int eventCode, double val) {
        DDianleSDK.getInstance().fbEventDouble(eventCode, val);
    }

    @Override
    public void fbEvent(int eventCode) {
        DDianleSDK.getInstance().fbEvent(eventCode);
    }

    @Override
    public String GetBillServer() {
        return DDianleSDK.getInstance().GetBillServer();
    }

    @Override
    public void SetBillServer(String billServerUrl) {
        DDianleSDK.getInstance().SetBillServer(billServerUrl);
    }

    @Override
    public void DeleteSDKAccount() {
        DDianleSDK.getInstance().DeleteSDKAccount();

    }

    @Override
    public void SetFloatwindow(String isHide) {
        DDianleSDK.getInstance().SetFloatwindow(isHide);

    }

    /**
     * Compares calendar year, month and day in the default time zone, ignoring time of day.
     * Example: 23:59 and 00:01 on the next day differ in DAY_OF_MONTH and give false, while 00:01
     * and 23:59 on the same day give true.
     */
    public boolean areSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(d1);

        Calendar c2 = Calendar.getInstance();
        c2.setTime(d2);

        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
                && c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
    }

}

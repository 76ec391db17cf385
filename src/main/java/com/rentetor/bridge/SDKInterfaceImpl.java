/*
 * Implements SDKInterface by forwarding Unity's calls to MultiSdkFunction's shared instance, and
 * turns the SDK's result codes into named Unity messages through
 * SDKManager.javaSendMessageToUnity. init must run first: it stores UnityPlayer.currentActivity as
 * mContext, which login, logout and setUserInfo pass on, and it registers the one result listener.
 * pay and setUserInfo build PayParams and RoleInfoBean objects from JSON strings sent by Unity,
 * except that setUserInfo type 4 passes the raw string through.
 */
package com.rentetor.bridge;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.bridge.constants.MultiConst;
import com.rentetor.bridge.inface.SDKInterface;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.inface.ISdkResultListener;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKInterfaceImpl implements SDKInterface {


    private Activity mContext;

    @Override
    public void init() {
        UniuSDkLoger.e("BridgeLayer", "==初始化==");
        // Until init runs, mContext is null, and login, logout and setUserInfo pass it along
        // unchecked.
        mContext = UnityPlayer.currentActivity;
        MultiSDK.getInstance().setSDKListener(new ISdkResultListener() {
            @Override
            public void onResult(int code, String msg) {
                // Success and failure codes share one Unity message name, so Unity can tell them
                // apart only from msg. For example, both LOGIN_SUC and LOGIN_FAIL arrive as
                // "LoginCallback".
                switch (code) {
                    case MultiConst.INIT_SUC: //初始化结果
                    case MultiConst.INIT_FAIL:
                        SDKManager.javaSendMessageToUnity("InitCallBack", msg);
                        break;

                    case MultiConst.LOGIN_SUC: //登陆结果
                    case MultiConst.LOGIN_FAIL:
                        SDKManager.javaSendMessageToUnity("LoginCallback", msg);
                        break;
                    case MultiConst.LOGOUT_SUC: //注销用户
                    case MultiConst.LOGOUT_FAIL:
                        SDKManager.javaSendMessageToUnity("LogoutCallback", msg);
                        break;
                    case MultiConst.PAY_SUC: //支付结果
                    case MultiConst.PAY_FAIL:
                    case MultiConst.PAY_CANCEL:
                        SDKManager.javaSendMessageToUnity("PayCallback", msg);
                        break;
                    // The in-progress payment message is parsed as JSON and tagged with state
                    // "paying"; if msg is not valid JSON, it is passed on unchanged.
                    case MultiConst.PAY_ING: //支付处理中
                        // For example, msg {"orderId":"a"} is sent as an object that also holds
                        // "state":"paying". An existing "state" key is overwritten by put.
                        JSONObject data = null;
                        try {
                            data = new JSONObject(msg);
                            data.put("state", "paying");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKManager.javaSendMessageToUnity("PayCallback", data == null ? msg : data.toString());
                        break;
                    case MultiConst.GET_ADID:
                        SDKManager.javaSendMessageToUnity("sdkGetADID", msg);
                        break;
                    case MultiConst.REPAIR_CLIENT:
                        // For repair and share results the SDK's msg is dropped, and a fixed
                        // payload is sent instead.
                        SDKManager.javaSendMessageToUnity("RepairingTheclient", "");
                        break;
                    case MultiConst.SHARE_SUC:
                        SDKManager.javaSendMessageToUnity("SharedCallback", "success");
                        break;
                    case MultiConst.SHARE_FAIL:
                        SDKManager.javaSendMessageToUnity("SharedCallback", "failed");
                        break;
                    // Codes not listed here are ignored and never reach Unity.
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void login(String language) {
        UniuSDkLoger.e("BridgeLayer", "==登陆==");
        MultiSdkFunction.getInstance().login(mContext, language);
    }

    @Override
    public void pay(String jsonOrderInfo) {
        UniuSDkLoger.e("BridgeLayer", "==支付==");
        PayParams order = new PayParams();
        JSONObject orderJson;
        // Each getString or getInt throws on a missing key. The catch then skips every remaining
        // setter, yet pay is still called. For example, if "productId" is absent, only
        // openGooglePay, openMolPay and money are set. getInt also accepts numeric strings such as
        // "12".
        try {
            orderJson = new JSONObject(jsonOrderInfo);
            order.setOpenGooglePay(orderJson.getString("openGooglePay"));
            order.setOpenMolPay(orderJson.getString("openMolPay"));
            order.setMoney(orderJson.getString("money"));
            order.setProductId(orderJson.getString("productId"));
            order.setProductName(orderJson.getString("productName"));
            order.setOrderId(orderJson.getString("orderId"));
            order.setAccountId(orderJson.getString("accountId"));
            order.setRoleId(orderJson.getString("roleId"));
            order.setRoleName(orderJson.getString("roleName"));
            order.setRoleLevel(orderJson.getString("roleLevel"));
            order.setServerId(orderJson.getString("serverId"));
            order.setServerName(orderJson.getString("serverName"));
            order.setDanceClubName(orderJson.getString("danceClubName"));
            order.setGemsCount(orderJson.getInt("GemsCount"));
            order.setVipLevel(orderJson.getInt("vipLevel"));
            order.setDeviceId(orderJson.getString("deviceId"));
            order.setExtString(orderJson.getString("extString"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MultiSdkFunction.getInstance().pay(order);
    }

    @Override
    public void logout() {
        UniuSDkLoger.e("BridgeLayer", "==退出==");
        MultiSdkFunction.getInstance().logout(mContext);
    }

    @Override
    public void setUserInfo(int type, String json) {
        UniuSDkLoger.e("BridgeLayer", "==用户信息==" + json + "---" + type);
        RoleInfoBean roleInfo = new RoleInfoBean();
        // Type 4 stores the JSON text unparsed, so none of the role fields below are set for it.
        if (type == 4) {
            roleInfo.setExcString(json);
        } else {
            JSONObject role;
            try {
                role = new JSONObject(json);
                roleInfo.setServerId(role.getInt("serverId"));
                roleInfo.setServerName(role.getString("serverName"));
                roleInfo.setRoleId(role.getInt("roleId"));
                roleInfo.setRoleName(role.getString("roleName"));
                roleInfo.setRoleLevel(role.getInt("roleLevel"));
                // Profession, balance id and balance name are fixed values, not read from the
                // JSON.
                roleInfo.setProfessionId("0");
                roleInfo.setProfessionName("无");
                // Several keys differ from the setter names: gender comes from "roleSex", power
                // from "rolePower", balance from "mGems", and party from "dgId" and "dgName".
                roleInfo.setGender(role.getString("roleSex"));
                roleInfo.setPower(role.getInt("rolePower"));
                roleInfo.setVipLevel(role.getInt("vipLevel"));
                roleInfo.setBalanceId(1);
                roleInfo.setBalanceName("钻石");
                roleInfo.setBalanceNum(role.getInt("mGems"));
                roleInfo.setPartyId(role.getInt("dgId"));
                roleInfo.setPartyName(role.getString("dgName"));
                roleInfo.setPartyRoleId(role.getInt("partyRoleId"));
                roleInfo.setPartyRoleName(role.getString("partyRoleName"));
                roleInfo.setDevideId(role.getString("devideId"));
                roleInfo.setAccountId(role.getString("accountId"));
            } catch (JSONException e) {
                // As in pay, a missing key stops filling at that field, and the partly filled bean
                // is still submitted below.
                e.printStackTrace();
            }
        }
        // The submit always happens, whatever the type and whether parsing succeeded.
        MultiSdkFunction.getInstance().submitData(type, roleInfo, mContext);
    }

    /**
     * The methods from here to the end pass their arguments straight to MultiSdkFunction's
     * instance, with no checks or conversion.
     */
    @Override
    public void extFunction(String functionName) {
        MultiSdkFunction.getInstance().extFunction(functionName);
    }

    @Override
    public void share(short shareType, String shareUrl) {
        MultiSdkFunction.getInstance().share(shareType, shareUrl);
    }

    @Override
    public void fbEventDouble(int eventId, double revenue) {
        MultiSdkFunction.getInstance().fbEventDouble(eventId, revenue);
    }

    @Override
    public void fbEvent(int eventId) {
        MultiSdkFunction.getInstance().fbEvent(eventId);
    }


    @Override
    public String GetBillServer() {
        // The SDK's value is returned as is, including null if the SDK returns null.
        return MultiSdkFunction.getInstance().GetBillServer();
    }


    @Override
    public void SetBillServer(String billServerUrl) {
        MultiSdkFunction.getInstance().SetBillServer(billServerUrl);
    }

    @Override
    public void DeleteSDKAccount() {
        MultiSdkFunction.getInstance().DeleteSDKAccount();
    }


    @Override
    public void SetFloatwindow(String isHide) {
        MultiSdkFunction.getInstance().SetFloatwindow(isHide);
    }
}

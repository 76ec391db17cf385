package com.rentetor.bridge;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;
import com.rentetor.bridge.bean.PayParams;
import com.rentetor.bridge.bean.RoleInfoBean;
import com.rentetor.bridge.inface.SDKInterface;
import com.rentetor.multisdklibrary.sdk.MultiSDK;
import com.rentetor.multisdklibrary.sdk.MultiSdkFunction;
import com.rentetor.multisdklibrary.sdk.inface.ISdkResultListener;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges Unity calls to the multi-SDK and sends SDK results back to Unity by callback name.
 */
public class SDKInterfaceImpl implements SDKInterface {


    private Activity mContext;

    @Override
    public void init() {
        UniuSDkLoger.e("BridgeLayer", "==初始化==");
        // The context is taken from the current Unity activity at init, so init must run before
        // login, logout or setUserInfo.
        mContext = UnityPlayer.currentActivity;
        MultiSDK.getInstance().setSDKListener(new ISdkResultListener() {
            @Override
            public void onResult(int code, String msg) {
                // Result codes are grouped by callback: each pair or group maps success and
                // failure variants to the same Unity method, which receives the SDK message
                // unchanged.
                switch (code) {
                    case 1: //初始化结果
                    case 2:
                        SDKManager.javaSendMessageToUnity("InitCallBack", msg);
                        break;

                    case 3: //登陆结果
                    case 4:
                        SDKManager.javaSendMessageToUnity("LoginCallback", msg);
                        break;
                    case 11: //注销用户
                    case 12:
                        SDKManager.javaSendMessageToUnity("LogoutCallback", msg);
                        break;
                    case 7: //支付结果
                    case 8:
                    case 9:
                        SDKManager.javaSendMessageToUnity("PayCallback", msg);
                        break;
                    // The in-progress payment message is parsed as JSON and tagged with state
                    // "paying"; if msg is not valid JSON, it is passed on unchanged.
                    case 10: //支付处理中
                        JSONObject data = null;
                        try {
                            data = new JSONObject(msg);
                            data.put("state", "paying");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        SDKManager.javaSendMessageToUnity("PayCallback", data == null ? msg : data.toString());
                        break;
                    case 13:
                        SDKManager.javaSendMessageToUnity("sdkGetADID", msg);
                        break;
                    case 17:
                        // This callback is sent with an empty message; only the method name
                        // carries meaning.
                        SDKManager.javaSendMessageToUnity("RepairingTheclient", "");
                        break;
                    // Share results carry no SDK message; Unity only receives "success" or
                    // "failed".
                    case 14:
                        SDKManager.javaSendMessageToUnity("SharedCallback", "success");
                        break;
                    case 15:
                        SDKManager.javaSendMessageToUnity("SharedCallback", "failed");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void login(String easId) {
        UniuSDkLoger.e("BridgeLayer", "==登陆==");
        MultiSdkFunction.getInstance().login(mContext, easId);
    }

    @Override
    public void pay(String jsonOrderInfo) {
        UniuSDkLoger.e("BridgeLayer", "==支付==");
        PayParams order = new PayParams();
        JSONObject orderJson;
        // Every key is read with getString or getInt, which throw on a missing key; the first
        // absent field stops the remaining fields, yet the partly filled order is still passed to
        // pay.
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
            // GemsCount is capitalised differently from the other keys and must match the sender
            // exactly.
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
        // Type 4 passes the raw JSON through as a single string instead of parsing role fields.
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
                // Profession and balance type are fixed values, not read from the JSON.
                roleInfo.setProfessionId("0");
                roleInfo.setPorfessionName("无");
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
                // The key is spelled "devideId" here and must match what Unity sends.
                roleInfo.setDevideId(role.getString("devideId"));
                roleInfo.setAccountId(role.getString("accountId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Submitted even when parsing failed part way, with whatever fields were set before the
        // error.
        MultiSdkFunction.getInstance().submitData(type, roleInfo, mContext);
    }

    @Override
    public void extFunction(String jsonParam) {
        MultiSdkFunction.getInstance().extFunction(jsonParam);
    }

    @Override
    public void share(short type, String message) {
        MultiSdkFunction.getInstance().share(type, message);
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
        return MultiSdkFunction.getInstance().GetBillServer();
    }


    @Override
    public void SetBillServer(String serverName) {
        MultiSdkFunction.getInstance().SetBillServer(serverName);
    }

    @Override
    public void DeleteSDKAccount() {
        MultiSdkFunction.getInstance().DeleteSDKAccount();
    }


    @Override
    public void SetFloatwindow(String jsonParam) {
        MultiSdkFunction.getInstance().SetFloatwindow(jsonParam);
    }
}

/*
 * Builds the server verification request for a finished in-app purchase. pay merges fields from
 * the billing library's Purchase, the game's OrderInfo and the SDK config into a flat string map.
 * It signs the map with getSignature and hands it to PayHelper, which posts it to the billing
 * server. The loading dialog shown here is not hidden in this file, so hiding it is left to the
 * callback.
 */
package com.rentetor.sdk.mgr;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.bean.OrderInfo;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.helper.PayHelper;
import com.rentetor.sdk.util.LoadingDialog;
import com.rentetor.sdk.util.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import rx.Subscriber;

public class PayMgr {

    private static PayMgr mInstance;

    private PayMgr() {
    }

    public static PayMgr getInstance() {
        if (mInstance == null) {
            mInstance = new PayMgr();
        }
        return mInstance;
    }

    /**
     * When cpProductName is true, orderID (the store product id) is sent as the product name in
     * place of OrderInfo's name.
     */
    public void pay(Context context, Purchase purchase, String orderID,
                    OrderInfo orderInfo, boolean cpProductName, Subscriber<PayModel> callback) {
        LoadingDialog.show(context);
        Map<String, String> parames = new HashMap<>();
        parames.put("packageName", purchase.getPackageName());
        parames.put("ggProductId", orderID);
        parames.put("thridOrderId", purchase.getOrderId());
        parames.put("token", purchase.getPurchaseToken());
        parames.put("cpOrder", orderInfo.getCpOrderId());
        parames.put("cpProductId", orderInfo.getProductId());
        if (cpProductName) {
            parames.put("cpProductName", orderID);
        } else {
            parames.put("cpProductName", orderInfo.getProductName());
        }
        parames.put("accountId", orderInfo.getAccountId());
        parames.put("amount", orderInfo.getAmount());
        parames.put("serverId", orderInfo.getServerId());
        parames.put("serverName", orderInfo.getServerName());
        parames.put("roleId", orderInfo.getRoleId());
        // The purchase time, in milliseconds since the epoch, is sent as a decimal string.
        parames.put("paymentDate", purchase.getPurchaseTime() + "");
        // The app version name is appended straight onto the game's ext string with no separator.
        parames.put("extString", orderInfo.getExtString() + StringUtil.getVersionName(context));
        parames.put("deviceId", orderInfo.getDeviceId());
        parames.put("mpid", DDianleSDK.getInstance().getConfig().getmPid() + "");
        // The signature is computed last so that it covers every other parameter.
        parames.put("signature", getSignature(parames));
        new PayHelper().sendToBill(parames, callback);
    }

    /**
     * The sign is the lowercase MD5 of all values joined in ascending key order, plus a fixed
     * suffix. TreeMap sorts the String keys case-sensitively, so {amount:"1", accountId:"7"} gives
     * "71" + suffix, because accountId sorts before amount. A null value appends "null", and the
     * server has to rebuild the string in the same order.
     */
    private String getSignature(Map<String, String> params) {
        Map<String, String> treeMap = new TreeMap<>(params);//传入要排序的map集合
        StringBuilder builder = new StringBuilder();
        //获得key的集合
        Set<String> set = treeMap.keySet();
        for (String key : set) {
            if (key.equals("signature")) {
                continue;
            }
            builder.append(treeMap.get(key));
        }
        builder.append("YOUR_SIGN_SALT");
        String sign = StringUtil.getMD5(builder.toString());
        // Lowercasing fixes the hex case regardless of what getMD5 returns.
        return sign.toLowerCase();
    }
}

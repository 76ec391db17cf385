/*
 * Forwards a payment parameter map to the billing server's pay endpoint through Retrofit, running
 * the call off the main thread and delivering the PayModel result or error to the given Subscriber
 * on the Android main thread.
 */
package com.rentetor.sdk.helper;

import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.PayModel;
import com.rentetor.sdk.service.PayMgrService;

import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayHelper {

    /**
     * 发送支付信息到服务器
     *
     * @param raw
     * @param callback
     */
    public void sendToBill(Map<String, String> raw, Subscriber<PayModel> callback) {
        PayMgrService service =
                UniuApplication.BillServerRetrofitInstance().create(PayMgrService.class);
        service.pay(raw).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}

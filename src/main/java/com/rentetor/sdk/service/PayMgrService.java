package com.rentetor.sdk.service;

import com.rentetor.sdk.bean.PayModel;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Bill server call: reports a store purchase as a form post to "pay" under the bill server URL.
 */
public interface PayMgrService {

    /**
     * Each map entry is sent as one URL-encoded form field, and the answer is parsed into
     * PayModel.
     */
    @FormUrlEncoded
    @POST("pay")
    Observable<PayModel> pay(@FieldMap Map<String, String> params);
}

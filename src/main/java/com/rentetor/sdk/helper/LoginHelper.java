/*
 * Sends JSON login and generic POST requests to the SDK server through a Retrofit UserMgrService
 * and delivers each result to an RxJava Subscriber. Both methods build an application/json UTF-8
 * body and attach the SDK's current locale language. Each call runs on a new thread and reports
 * back on the Android main thread, so callbacks may touch the UI. login is static and serializes a
 * Map with Gson, while UniuPost is an instance method that takes a ready JSONObject.
 */
package com.rentetor.sdk.helper;

import com.google.gson.Gson;
import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.application.UniuApplication;
import com.rentetor.sdk.bean.UserInfoModel;
import com.rentetor.sdk.service.UserMgrService;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginHelper {
    /**
     * SDK登录
     *
     * @param subPath
     * @param raw
     * @param callback
     */
    public static void login(String subPath, Map<String, String> raw, Subscriber<UserInfoModel> callback) {
        Gson gson = new Gson();
        // Gson turns the flat map into a JSON object with one string field per entry, e.g.
        // {"UserName":"a","AppId":"1"}.
        String json = gson.toJson(raw);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        UserMgrService service =
                UniuApplication.SDKServerRetrofitInstance().create(UserMgrService.class);
        // The request starts only when subscribe is called; subscribeOn puts the network work on a
        // fresh thread, and observeOn posts onNext and onError to the main thread, where callers
        // show dialogs and toasts.
        service.login(subPath, DDianleSDK.getInstance().localeLanguage, body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }

    public void UniuPost(String subPath, JSONObject raw, Subscriber<Object> callback) {
        // raw.toString() sends the object's compact JSON text unchanged.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), raw.toString());
        UserMgrService service =
                UniuApplication.SDKServerRetrofitInstance().create(UserMgrService.class);
        service.ToPost(subPath, DDianleSDK.getInstance().localeLanguage, body)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback);
    }
}

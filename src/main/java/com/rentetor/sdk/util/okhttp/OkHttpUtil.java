/*
 * Sends GET, JSON POST and form POST requests through one shared OkHttpClient that has 10-second
 * timeouts and follows redirects. Each request method first checks for an empty url and for
 * connectivity. Those early failures are reported synchronously on the caller's thread, with no
 * onStart and no onFinish. Otherwise it makes a JSONCallback, calls onStart, builds the request
 * and enqueues it. Results arrive later on the main thread through JSONCallback.
 */
package com.rentetor.sdk.util.okhttp;

import android.content.Context;
import android.net.Uri;

import com.rentetor.bridge.view.CommonUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * Lazily created singleton sharing one OkHttpClient and its connection pool; the instance field is
 * volatile, so the double-checked locking below publishes it fully built.
 */
public class OkHttpUtil {
    private static volatile OkHttpUtil okHttpUtil;
    /**
     * One client for all callers, so every request shares its connection pool and dispatcher.
     */
    private OkHttpClient okHttpClient;
    //超时时间
    private final long HTTP_TIMEOUT = 10;
    // 默认读取数据的超时时间
    private final long HTTP_READ_TIMEOUT = 10;
    // 默认写数据的超时时间
    private final long HTTP_WRITE_TIMEOUT = 10;

    private OkHttpUtil() {
        // The builder starts from a default client, and only the settings below are changed.
        okHttpClient = new OkHttpClient().newBuilder()
                //设置超时
                .connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(HTTP_READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(HTTP_WRITE_TIMEOUT, TimeUnit.SECONDS)
                //设置自动跳转
                .followRedirects(true)
                .build();
    }

    /**
     * 获取单例
     */
    public static OkHttpUtil getInstance() {
        // Both checks are needed: the outer one skips locking once the instance exists, and the
        // inner one stops two threads that both saw null from each creating one.
        if (okHttpUtil == null) {
            synchronized (OkHttpUtil.class) {
                if (okHttpUtil == null) {
                    okHttpUtil = new OkHttpUtil();
                }
            }
        }
        return okHttpUtil;
    }

    /**
     * get请求
     *
     * @param url
     * @param params
     */
    public void doGet(Context context, String url, Map<String, String> params, HandleResultListener listener) {
        // The same "pay url is empty" message is used for every request type; like the
        // connectivity failure below, this path never calls onFinish.
        if (url.isEmpty()) {
            UniuSDkLoger.e("HttpUtils", "url is empty url_:" + url);
            listener.onFailure(UserWrapper.RESPONSEERRER, "pay url is empty");
            return;
        }
        // When CommonUtils.connectedToNetwork reports false, the request is never built and the
        // code is NETWORK_CONNECTION_UNAVAILABLE (10012).
        if (!CommonUtils.connectedToNetwork(context)) {
            listener.onFailure(UserWrapper.NETWORK_CONNECTION_UNAVAILABLE, "Network connection unavailable");
            return;
        }
        JSONCallback jsonCallback = new JSONCallback(listener);
        // Called before enqueue, so onStart always comes before the posted success or failure
        // callbacks.
        jsonCallback.onStart();
        // Query string is built as url?k1=v1&k2=v2, and the trailing & is removed; values are
        // URL-encoded, keys are not, and null values become "null".
        if (params != null && params.size() > 0) {
            //拼接参数
            StringBuffer stringBuffer = new StringBuffer(url);
            stringBuffer.append("?");
            for (String key : params.keySet()) {
                stringBuffer.append(key);
                stringBuffer.append("=");
                stringBuffer.append(Uri.encode(params.get(key)));
                stringBuffer.append("&");
            }
            url = stringBuffer.substring(0, stringBuffer.length() - 1);
        }

        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(jsonCallback);
    }

    /**
     * 通用post请求  json格式
     *
     * @param url
     * @param json        转String
     */
    public void doPost(Context context, String url, JSONObject json, HandleResultListener listener) {
        if (url.isEmpty()) {
            UniuSDkLoger.e("HttpUtils", "url is empty url_:" + url);
            listener.onFailure(UserWrapper.RESPONSEERRER, "pay url is empty");
            return;
        }
        if (!CommonUtils.connectedToNetwork(context)) {
            listener.onFailure(UserWrapper.NETWORK_CONNECTION_UNAVAILABLE, "Network connection unavailable");
            return;
        }
        JSONCallback jsonCallback = new JSONCallback(listener);
        jsonCallback.onStart();
        // The body is the JSON text with the charset UTF-8 taken from the media type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(jsonCallback);
    }

    /**
     * @param context      上下文
     * @param url          请求url
     * @param params       post form提交的参数
     * @param listener     请求结果监听
     */
    public void doPost(Context context, String url, Map<String, Object> params, HandleResultListener listener) {
        if (url.isEmpty()) {
            UniuSDkLoger.e("HttpUtils", "url is empty url_:" + url);
            listener.onFailure(UserWrapper.RESPONSEERRER, "pay url is empty");
            return;
        }
        if (!CommonUtils.connectedToNetwork(context)) {
            listener.onFailure(UserWrapper.NETWORK_CONNECTION_UNAVAILABLE, "Network connection unavailable");
            return;
        }
        JSONCallback jsonCallback = new JSONCallback(listener);
        jsonCallback.onStart();
        // Null or "" values are sent as empty fields and others through toString, so 5 is sent as
        // "5"; FormBody form-url-encodes names and values.
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : params.keySet()) {
            if (params.get(key) == null || "".equals(params.get(key))) {
                formBuilder.add(key, "");
            } else {
                formBuilder.add(key, params.get(key).toString());
            }

        }
        RequestBody body = formBuilder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(jsonCallback);
    }

    /**
     * Same as the Map<String, Object> form post, except that String values are added as they are.
     */
    public void doPostTwo(Context context, String url, Map<String, String> params, HandleResultListener listener) {
        if (url.isEmpty()) {
            UniuSDkLoger.e("HttpUtils", "url is empty url_:" + url);
            listener.onFailure(UserWrapper.RESPONSEERRER, "pay url is empty");
            return;
        }
        if (!CommonUtils.connectedToNetwork(context)) {
            listener.onFailure(UserWrapper.NETWORK_CONNECTION_UNAVAILABLE, "Network connection unavailable");
            return;
        }
        JSONCallback jsonCallback = new JSONCallback(listener);
        jsonCallback.onStart();
        FormBody.Builder formBuilder = new FormBody.Builder();
        for (String key : params.keySet()) {
            if (params.get(key) == null || "".equals(params.get(key))) {
                formBuilder.add(key, "");
            } else {
                formBuilder.add(key, params.get(key));
            }

        }
        RequestBody body = formBuilder.build();
        Request request = new Request.Builder().url(url).post(body).build();
        okHttpClient.newCall(request).enqueue(jsonCallback);
    }
}

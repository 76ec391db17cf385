/*
 * Adapts OkHttp's Callback to HandleResultListener and moves results onto the main thread. The
 * caller runs onStart before enqueueing. OkHttp then calls onFailure or onResponse on its own
 * thread. Each posts a Runnable to a main-looper Handler that calls onSuccess or onFailure and
 * then onFinish. Only a 200 with a non-blank body succeeds; network errors report RESPONSEERRER.
 */
package com.rentetor.sdk.util.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class JSONCallback implements Callback {
    private final String TAG = "JSONCallback";
    /**
     * The listener is not null-checked; every callback calls it.
     */
    private HandleResultListener mListener;
    private Handler mUITransHandler;


    public JSONCallback(HandleResultListener listener) {
        mListener = listener;
        // Bound to the main looper, so listener calls other than onStart run on the UI thread
        // whatever thread built this object.
        mUITransHandler = new Handler(Looper.getMainLooper());
    }

    //网络请求开始
    public void onStart() {
        // Unlike the other callbacks this runs synchronously on the caller's thread.
        mListener.onStart();
    }

    /**
     * The message passed on is the exception's getMessage, which can be null.
     */
    @Override
    public void onFailure(Call call, final IOException e) {
        // 在UI线程执行失败回调
        mUITransHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onFailure(UserWrapper.RESPONSEERRER, e.getMessage());
                mListener.onFinish();
            }
        });
    }

    @Override
    //网络请求完成返回数据
    public void onResponse(Call call, Response response) throws IOException {
        //将okhttp的回调从IO线程切换到UI线程
        final int responseCode = response.code();
        //抓取http请求的返回值
        if (responseCode == HttpURLConnection.HTTP_OK) {
            // The body is read on the OkHttp thread because it can be consumed only once; it is
            // then closed. A failed read ends as a network failure.
            final String result;
            try {
                result = response.body().string();
            } catch (IOException e) {
                // A failed body read goes through the same path as a network error, and return
                // keeps a second result from being posted.
                onFailure(call, e);
                return;
            }
            if (response.body() != null) {
                response.body().close();
            }
            // 在UI线程执行回调
            mUITransHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A blank 200 response counts as failure, followed by onFinish.
                    if (result != null && !result.trim().equals("")) {
                        mListener.onSuccess(result);
                        mListener.onFinish();
                    } else {
                        mListener.onFailure(UserWrapper.RESPONSEERRER, "请求结果为空");
                        mListener.onFinish();
                    }
                }
            });
        } else {
            // Every status other than 200 lands here, including other 2xx codes and any redirect
            // not followed. For example, a 404 with body "not found" gives onFailure(404, "not
            // found").
            final String result;
            try {
                result = response.body().string();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            }
            if (response.body() != null) {
                response.body().close();
            }
            // 在UI线程执行失败回调
            mUITransHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onFailure(responseCode, result);
                    mListener.onFinish();
                }
            });
        }
    }

    private void handleResponse(Object response) {
        if (response == null || response.toString().trim().equals("")) {
            mListener.onFailure(UserWrapper.RESPONSEERRER, "请求结果为空");
            return;
        }
        mListener.onSuccess(response.toString());
        mListener.onFinish();
        try {
            // 获取到返回的json字符串
            mListener.onSuccess(response.toString());
            JSONObject jObj = new JSONObject(response.toString());
            if (jObj.has("msgCode") && jObj.has("msg")) {
                if (jObj.getInt("msgCode") == 0) {
                    // 成功
                    mListener.onSuccess(jObj.toString());
                } else {
                    // 异常
                    mListener.onFailure(jObj.getInt("msgCode"), jObj.getString("msg"));
                }
            } else {
                mListener.onFailure(UserWrapper.RESPONSEERRER, null);

            }
        } catch (Exception je) {
            // 解析异常
            mListener.onFailure(UserWrapper.RESPONSEERRER, je.getMessage());
        } finally {
            mListener.onFinish();
        }
    }
}

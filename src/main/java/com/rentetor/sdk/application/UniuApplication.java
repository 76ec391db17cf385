package com.rentetor.sdk.application;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.rentetor.sdk.DDianleSDK;
import com.rentetor.sdk.constants.Constant;
import com.rentetor.sdk.thrid.facebook.FacebookSDK;
import com.rentetor.sdk.util.SharedPreferencesUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application-level start of the SDK, and the Retrofit clients of the account and bill servers.
 * Each Retrofit call builds a new client on the server address current at that moment.
 */
public class UniuApplication {
    /**
     * In seconds, applied separately to connect, read and write.
     */
    private static final long HTTP_TIMEOUT = 10;

    private static Application mApplication;
    private static OkHttpClient mOkHttpClient;

    /**
     * Starts the Facebook SDK. It must not touch Constant, whose fields read meta-data through
     * DDianleSDK's activity, which does not exist yet.
     */
    public static void onCreate(Application application) {
        mApplication = application;
        FacebookSDK.init(application);
    }

    /**
     * 账号服务器: built on Constant.ForeignSdkServerUrl, which getSDKApi may replace later.
     */
    public static Retrofit SDKServerRetrofitInstance() {
        return buildRetrofit(Constant.ForeignSdkServerUrl);
    }

    /**
     * 计费服务器: the address the game saved through SetBillServer, else the "uniuftp" meta-data.
     */
    public static Retrofit BillServerRetrofitInstance() {
        // If onCreate has not run yet, the SDK's context is used instead.
        Context context = mApplication != null ? mApplication : DDianleSDK.getInstance().getContext();
        String billServer = SharedPreferencesUtil.getValue(context, "AndroidBillServer", "");
        // A missing or empty saved value falls back to the meta-data address.
        if (TextUtils.isEmpty(billServer)) {
            billServer = DDianleSDK.getInstance().GetBillServer();
        }
        return buildRetrofit(billServer);
    }

    private static Retrofit buildRetrofit(String baseUrl) {
        // Retrofit resolves the relative service paths only against a base URL ending in '/'.
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        // The Gson converter maps JSON bodies to the bean classes. The RxJava adapter lets service
        // methods return rx Observables.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    /**
     * Synchronized so that concurrent first calls create only one client. All Retrofit instances
     * share it and its connection pool.
     */
    private static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }
}

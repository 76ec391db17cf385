package com.rentetor.multisdklibrary.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.rentetor.multisdklibrary.sdk.inface.ISdkResultListener;

/**
 * Process-wide holder for the game's result listener, the current activity and a main-thread
 * handler. getInstance() is not synchronized.
 */
public class MultiSDK {
    private static MultiSDK sdk;
    private ISdkResultListener resultListener;

    public static MultiSDK getInstance() {
        if (sdk == null) {
            sdk = new MultiSDK();
        }
        return sdk;
    }

    private MultiSDK() {

    }

    /**
     * 回调，游戏层接收
     *
     * @param resultListener
     */
    public void setSDKListener(ISdkResultListener resultListener) {
        this.resultListener = resultListener;
    }

    private Activity mActivity;

    /**
     * 初始化 activity
     *
     * @param activity
     */
    public void setContext(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Plugin type keys, matched against the numeric attribute of each plugin entry in
     * plugin_config.xml.
     */
    public static final int TYPE_TIMEFUNCTION = 1;

    public static final int TYPE_ACTIVITY = 2;

    //  第三方SDK
    public static final int TYPE_Third_SDK = 3;

    //  application 操作
    public static final int TYPE_APPLICATION = 4;

    public Activity getContext() {
        return this.mActivity;
    }

    /**
     * Created at class load. It is never reassigned, so the runOnUiThread fallback below is
     * reached only if this field is cleared.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Always posts, even when already on the main thread, so the runnable runs on a later loop
     * pass and never inline.
     */
    public void runMainThread(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        } else if (mActivity != null) {
            mActivity.runOnUiThread(runnable);
        }
    }


    /**
     * 回调到游戏层
     *
     * @param code
     * @param msg
     */
    public void onResult(final int code, final String msg) {
        // The code is logged before the listener check, so results are logged even when no
        // listener is set; the message is not, as a login result carries the session token.
        Log.i("Action Result:", "code:" + code);
        final ISdkResultListener listener = resultListener;
        if (listener != null) {
            // The listener set now receives this result, even if it is replaced or cleared before
            // the runnable runs.
            getInstance().runMainThread(new Runnable() {
                @Override
                public void run() {

                    listener.onResult(code, msg);

                }
            });

        }
    }
}

package com.rentetor;

import android.util.Log;

public final class SDkLoger {
    static String TAG = "SDkLoger";
    /**
     * Logging is on until setDebug(false); every message goes out under the single tag "SDkLoger",
     * with the caller's tag prefixed to the text.
     */
    private static boolean flag = true;
    public static void setDebug(boolean flag){
        SDkLoger.flag = flag;
    }

    public static void v(String TAGS, String msg) {
        if (flag) {
            Log.v(TAG, TAGS + ":" + msg);
        }
    }

    public static void d(String TAGS, String msg) {
        if (flag) {
            Log.d(TAG, TAGS + ":" + msg);
        }
    }

    public static void i(String TAGS, String msg) {
        if (flag) {
            Log.i(TAG, TAGS + ":" + msg);
        }
    }

    public static void w(String TAGS, String msg) {
        if (flag) {
            Log.w(TAG, TAGS + ":" + msg);
        }
    }

    public static void e(String TAGS, String msg) {
        if (flag) {
            Log.e(TAG, TAGS + ":" + msg);
        }
    }
}

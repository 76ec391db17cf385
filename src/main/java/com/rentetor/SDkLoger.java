/*
 * Wraps android.util.Log behind one switch. Every level logs under the fixed tag "SDkLoger", with
 * the caller's tag prefixed to the message, and only while enable is true. Logging starts on, and
 * setDebug(false) silences all five levels.
 */
package com.rentetor;

import android.util.Log;

public final class SDkLoger {
    static String TAG = "SDkLoger";
    private static boolean enable = true;
    public static void setDebug(boolean enable){
        SDkLoger.enable = enable;
    }

    public static void v(String TAGS, String msg) {
        if (enable) {
            Log.v(TAG, TAGS + ":" + msg);
        }
    }

    public static void d(String TAGS, String msg) {
        if (enable) {
            Log.d(TAG, TAGS + ":" + msg);
        }
    }

    public static void i(String TAGS, String msg) {
        if (enable) {
            Log.i(TAG, TAGS + ":" + msg);
        }
    }

    public static void w(String TAGS, String msg) {
        if (enable) {
            Log.w(TAG, TAGS + ":" + msg);
        }
    }

    public static void e(String TAGS, String msg) {
        if (enable) {
            Log.e(TAG, TAGS + ":" + msg);
        }
    }
}

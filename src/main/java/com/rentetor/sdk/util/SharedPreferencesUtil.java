package com.rentetor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the SDK's one preferences file of the app.
 */
public class SharedPreferencesUtil {
    /**
     * Every SDK key shares this one file, so keys must be unique across callers.
     */
    private static final String PREFS_NAME = "uniu_sdk";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns defaultValue itself when the key is not stored.
     */
    public static String getValue(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    public static void saveValue(Context context, String key, String value) {
        // apply writes to disk in the background; a getValue right after already sees the new
        // value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void removeValue(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}

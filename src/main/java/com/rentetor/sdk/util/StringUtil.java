package com.rentetor.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.Base64;

import com.rentetor.multisdklibrary.sdk.utils.SDKUtils;
import com.rentetor.multisdklibrary.sdk.utils.UniuSDkLoger;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * Small string, device and package helpers.
 */
public class StringUtil {
    private static final String TAG = "StringUtil";
    /** Preference key of the id made for installs without an ANDROID_ID. */
    private static final String KEY_DEVICE_UUID = "uniu_device_uuid";

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Stable id of this install: ANDROID_ID, or a random UUID kept in preferences when the system
     * gives none.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls through to the stored UUID.
        if (!isEmpty(androidId)) {
            return androidId;
        }
        // The UUID lives only in app preferences, so clearing app data or reinstalling makes a new
        // one.
        String uuid = SharedPreferencesUtil.getValue(context, KEY_DEVICE_UUID, "");
        if (isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SharedPreferencesUtil.saveValue(context, KEY_DEVICE_UUID, uuid);
        }
        return uuid;
    }

    /**
     * The telephony device id older SDK versions sent, or "" where the system refuses it (no
     * permission, no telephony, Android 10 and later).
     */
    public static String getOldDeviceId(Context context) {
        try {
            String deviceId = SDKUtils.getDeviceId(context);
            // Null becomes "" so callers can append it without a check.
            return deviceId == null ? "" : deviceId;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * MD5 of the UTF-8 bytes as 32 lower-case hex digits.
     */
    public static String getMD5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // 16 digest bytes give 32 hex characters.
            byte[] bytes = digest.digest(str.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as "ff" rather than
                // "ffffffff".
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this path is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's versionName, or "" when it has none.
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True on large and extra-large screens.
     */
    public static boolean isPad(Context context) {
        // The size bits form an ordered value, so >= LARGE covers both LARGE and XLARGE.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Logs the Base64 SHA-1 hash of each signing key (the key hash Facebook login needs).
     */
    public static void getLogKeyHash(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            if (info.signatures == null) {
                return;
            }
            for (Signature signature : info.signatures) {
                // "SHA" names SHA-1, so each hash is 20 bytes, or 28 Base64 characters.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                UniuSDkLoger.e(TAG, "KeyHash:" + Base64.encodeToString(md.digest(), Base64.NO_WRAP));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Static helpers that read app assets, manifest meta-data, package details and device or network
 * state. Most catch their failures, print the stack trace and return a fallback (null, false, an
 * empty string or 0) instead of throwing, so callers detect errors by those values. ReflectFactory
 * reads its plugin config through getAssetConfigs.
 */
package com.rentetor.multisdklibrary.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class SDKUtils {
    /**
     * Loads an asset as a Java properties file into a map with trimmed keys and values; returns
     * null if the asset is missing or unreadable.
     */
    public static Map<String, String> getAssetPropConfig(Context context,
                                                                String fileName) {
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        try {
            isr = new InputStreamReader(context.getAssets().open(fileName));
            bufferedReader = new BufferedReader(isr);
            Properties pro = new Properties();
            pro.load(bufferedReader);
            Map<String, String> maps = new HashMap<String, String>();
            for (String name : pro.stringPropertyNames()) {
                String key = name.trim();
                String value = pro.getProperty(key).trim();
                if (!maps.containsKey(key)) {
                    maps.put(key, value);
                }
            }
            // An asset with no properties gives an empty map, not null.
            return maps;
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader, so the second close has
            // no further effect.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return null;
    }


    /**
     * Returns the asset's text with line breaks removed, so lines are joined with nothing between
     * them: lines "ab" and "cd" give "abcd". Returns null on any failure.
     */
    public static String getAssetConfigs(Context context,String fileName) {
        InputStreamReader isr = null;
        BufferedReader bufferedReader = null;
        try {
            isr = new InputStreamReader(context.getAssets().open(fileName));
            bufferedReader = new BufferedReader(isr);
            StringBuilder sBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sBuilder.append(line);
            }
            return sBuilder.toString();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * 判断网路是否可用
     *
     * @return boolean true：可用，false:不可用
     */
    public static boolean isNetworkAvailable(Activity context) {
        ConnectivityManager manager = null;
        try {
            manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network; the resulting
            // NullPointerException is caught and yields false.
            return manager.getActiveNetworkInfo().isAvailable();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 获取Meta-data数据
     */
    public static String getMetaData(Context context, String metaName) {
        String metaData = "";
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Appending to "" turns any meta-data value into its string form, so an integer value
            // 5 gives "5"; a missing name or any exception leaves "".
            if (info != null && info.metaData.containsKey(metaName)) {
                metaData += info.metaData.get(metaName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaData;
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flag 0 requests only the basic package info, which is enough for versionCode; 0 is
            // also what an unknown package name returns.
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static String getDeviceId(Context context) {
        // Nothing is caught here, so any exception from the telephony service, such as a
        // SecurityException for a missing permission, reaches the caller.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager.getDeviceId();
    }

    public static String getKey(Context context) {
        String sKeyInfo = "";
        BufferedReader bReader = null;
        try {
            AssetManager assetMgr = context.getAssets();
            // Lists the asset root and opens KEY.INF only on an exact, case-sensitive name match;
            // without it the result is "".
            String[] files = assetMgr.list("");
            for (int i = 0; i < files.length; i++) {
                if (files[i].equals("KEY.INF")) {
                    bReader = new BufferedReader(new InputStreamReader(context.getResources().getAssets().open("KEY.INF")));
                    break;
                }
            }
            if (bReader != null) {
                while (true) {
                    String strLine = bReader.readLine();
                    if (strLine != null) {
                        // Lines are concatenated without separators, the same as in
                        // getAssetConfigs.
                        sKeyInfo = sKeyInfo + strLine;
                    } else {
                        break;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable t) {
            // any other failure returns what was read so far
        } finally {
            if (bReader != null) {
                try {
                    bReader.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }

        return sKeyInfo;

    }

}

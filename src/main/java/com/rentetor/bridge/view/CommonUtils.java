/*
 * Reports whether the device has a connected active network, and returns false when the
 * connectivity service or the active network is absent.
 */
package com.rentetor.bridge.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CommonUtils {
    /**
     * True when the active network is connected.
     */
    public static boolean connectedToNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, and that case is treated as offline.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network.
        return info != null && info.isConnected();
    }
}

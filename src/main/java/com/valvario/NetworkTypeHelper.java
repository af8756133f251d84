/*
 * Returns the connectivity type of the active network, or -1 when the connectivity service is
 * unavailable or no network is active.
 */
package com.valvario;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The active network's type (ConnectivityManager.TYPE_*), -1 when there is none.
 */
public class NetworkTypeHelper {
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }
}

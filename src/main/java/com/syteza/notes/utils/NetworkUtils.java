/*
 * Answers connectivity questions from the capabilities of the active network. capabilities() looks
 * them up on each call, and isConnected and isWifiConnected each test one flag on the result. A
 * missing context, manager, active network or capability set gives false.
 */
package com.syteza.notes.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * Network state of the device.
 */
public class NetworkUtils {

    private static NetworkCapabilities capabilities(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm == null ? null : cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }

    /**
     * True when the active network reaches the internet.
     */
    public static boolean isConnected(Context context) {
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    public static boolean isNetworkConnected(Context context) {
        return isConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        // Only the transport is tested, so a Wi-Fi network without internet capability still
        // counts here.
        NetworkCapabilities caps = capabilities(context);
        return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
    }
}

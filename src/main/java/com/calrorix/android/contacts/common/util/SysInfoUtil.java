package com.calrorix.android.contacts.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.util.UUID;

/**
 * Facts about the device the SDK runs on.
 */
public class SysInfoUtil {
    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** Prefix of a device id made here when the platform gives none. */
    private static final String GENERATED_PREFIX = "gen-";

    /**
     * The device's id: the platform's Android id, else one made once and kept in the SDK's
     * preferences. No hardware id (IMEI) is read.
     */
    public static String getDeviceId(Context context) {
        return getDeviceId(context, true);
    }

    public static String getDeviceId(Context context, boolean doNotReadSimInfo) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (isOpenID(id)) {
            return id;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("ted_device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = GENERATED_PREFIX + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static boolean isGenerated(String deviceId) {
        return deviceId != null && deviceId.startsWith(GENERATED_PREFIX);
    }

    /** An id the platform gave: not empty, not made here and not the all-zero id. */
    public static boolean isOpenID(String deviceId) {
        return deviceId != null && !deviceId.isEmpty() && !isGenerated(deviceId) && !deviceId.matches("0+");
    }

    /** Apps cannot read the IMEI; the device id stands for it. */
    public static String getIMEI(Context context) {
        return getDeviceId(context);
    }

    /** Apps cannot read the MAC address since Android 6; the platform reports this one. */
    public static String getMacAddress(Context context) {
        return "02:00:00:00:00:00";
    }
}

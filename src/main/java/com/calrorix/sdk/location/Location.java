package com.calrorix.sdk.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrorix.android.contacts.common.ComManager;

/**
 * Where a phone number belongs (region and carrier, CodeRangeLookup and CarrierLookup), and the
 * version of the location data in use.
 */
public class Location {
    private static final String PREFS = "ted_location";
    private static final String KEY_VERSION = "version";

    public static void init(Context context) {
        ComManager.init(context);
    }

    /**
     * True when the offered location data version is newer than the one in use; it is then
     * recorded as in use.
     */
    public static boolean checkVersion(Context context, String version) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String current = prefs.getString(KEY_VERSION, "v0.0.0");
        if (compare(version, current) > 0) {
            prefs.edit().putString(KEY_VERSION, version).apply();
            return true;
        }
        return false;
    }

    /**
     * Compares versions such as v1.2.10 part by part as numbers.
     */
    private static int compare(String version, String other) {
        String[] a = version.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = other.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length && !a[i].isEmpty() ? Integer.parseInt(a[i]) : 0;
            int y = i < b.length && !b[i].isEmpty() ? Integer.parseInt(b[i]) : 0;
            if (x != y) {
                return Integer.compare(x, y);
            }
        }
        return 0;
    }
}

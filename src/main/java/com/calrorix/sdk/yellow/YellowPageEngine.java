package com.calrorix.sdk.yellow;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.sdk.yellow.update.Updater;
import com.valvario.NumDicManager;

/**
 * The yellow-page engine: number lookups over the shipped number dictionaries.
 */
public class YellowPageEngine {
    public static boolean DEBUG = false;

    /**
     * Loads the number dictionaries in the background and starts their updates (Updater, with its
     * periodic alarm).
     */
    public static void init(Context context) {
        ComManager.init(context);
        NumDicManager.init(context);
        Updater.init(context);
        Updater.initAlarm(context, 3);
    }

    /**
     * Whether the SIM is an Indian one; Indian numbers are looked up as written.
     */
    public static boolean isIndian() {
        Context context = ComManager.appContext;
        if (context == null) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && "in".equalsIgnoreCase(tm.getSimCountryIso());
    }
}

/*
 * Keeps one application context and asks the telephony service for the device id of a given slot
 * on every call.
 */
package com.syteza.sync.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Per-slot device ids from the telephony service; null when the platform refuses them.
 */
public class SimInfoProvider {
    private static volatile SimInfoProvider instance;
    private final Context context;

    private SimInfoProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context decides; later contexts are ignored.
     */
    public static SimInfoProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (SimInfoProvider.class) {
                if (instance == null) {
                    instance = new SimInfoProvider(context);
                }
            }
        }
        return instance;
    }

    public String getDeviceId(int slot) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getImei(slot);
        } catch (RuntimeException e) {
            return null;
        }
    }
}

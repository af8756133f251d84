package com.syteza.opendeviceidlibrary;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Stand-in for the device-id library (a platform service, not rebuilt here): init connects at once
 * and hands over the device's anonymous id (OAID), made once and kept for the app.
 */
public class OpenDeviceId {
    private String oaid;

    public interface CallBack {
        void serviceConnected(String status, OpenDeviceId openDeviceId);
    }

    /** 1 when connected; the callback has run by then. */
    public int init(Context context, CallBack callBack) {
        SharedPreferences prefs = context.getSharedPreferences("opendeviceid_standin", Context.MODE_PRIVATE);
        oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        callBack.serviceConnected("connected", this);
        return 1;
    }

    public String getOaid() {
        return oaid;
    }
}

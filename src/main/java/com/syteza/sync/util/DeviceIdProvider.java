/*
 * Forwards IMEI lookup to DeviceInfo, which reads SIM slot 0.
 */
package com.syteza.sync.util;

import android.content.Context;

public class DeviceIdProvider {

    public DeviceIdProvider() {
    }

    public static String getImei(Context context) {
        return DeviceInfo.getImei(context);
    }
}

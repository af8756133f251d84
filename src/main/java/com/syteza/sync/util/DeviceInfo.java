/*
 * Reads device identity values: an IMEI per SIM slot, a serial number from system properties, the
 * build type, and whether /etc/version.conf marks the framework as stable. The IMEI and serial
 * lookups try their sources in order and keep the first non-empty value.
 */
package com.syteza.sync.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

    public DeviceInfo() {
    }

    public static String getImei(Context ctx) {
        return getImeiForSlot(ctx, 0);
    }

    /**
     * Tries four sources in order. First SimInfoProvider.getDeviceId, then a reflective
     * getDeviceIdGemini(int) on TelephonyManager, then TelephonyManager.getDeviceId() with no
     * slot. Last comes the property gsm.imei1 for slot 0, or gsm.imei2 for any other slot, with an
     * empty default. Any exception from the reflective call is swallowed so the chain continues,
     * and at each step null and empty both count as missing.
     */
    public static String getImeiForSlot(Context ctx, int simId) {
        String imei = SimInfoProvider.getInstance(ctx).getDeviceId(simId);
        SyncLogger.debug("XUIUtilInternal", (new StringBuilder()).append("getIMEI simId:").append(simId).append(",").append(imei).append(" by MultiSIMDeviceInfo.getDeviceId(simId)").toString());
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

        if (imei == null || imei.length() == 0) {
            try {
                Class parmTypes[] = new Class[1];
                parmTypes[0] = Integer.TYPE;
                Object args[] = new Object[1];
                args[0] = Integer.valueOf(simId);
                imei = (String) Reflect.invokeMethod(tm, "getDeviceIdGemini", parmTypes, args);
            } catch (Exception exception) { }

        }
        if (imei == null || imei.length() == 0) {
            // This call takes no slot, so a non-zero slot can receive the default slot's id.
            imei = tm.getDeviceId();
            SyncLogger.debug("XUIUtilInternal", (new StringBuilder()).append("getIMEI simId:").append(simId).append(",").append(imei).append(" by TelephonyManager.getDeviceId()").toString());
        }
        if (imei == null || imei.length() == 0) {
            imei = SystemProperties.get(simId == 0 ? "gsm.imei1" : "gsm.imei2", "");
        }

        return imei;

    }

    private static String nullToEmpty(String string) {
        return string == null ? "" : string;
    }

    /**
     * Decides on the first line containing "framework": true if that line also contains "ST",
     * otherwise false. For example, a line "framework 1.0" gives false. A missing file, no such
     * line, or an IOException all give true.
     */
    public static boolean isVersionStable() {
        File versionConfFile = new File("/etc/version.conf");
        if (versionConfFile.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader("/etc/version.conf"), 1024)) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.indexOf("framework") != -1) {
                        if (line.indexOf("ST") != -1) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    public static String getBuildType() {
        return Build.TYPE;
    }

    /**
     * Starts from null, so the first property is always read. Each later property is tried only
     * while the value is still empty, and nullToEmpty keeps the result non-null.
     */
    public static String getSerialNumber() {
        String serialNumber = null;
        if (android.text.TextUtils.isEmpty(serialNumber)) {
            serialNumber = SystemProperties.get("ro.odm.lenovo.gsn", "");
            SyncLogger.debug("XUIUtilInternal", (new StringBuilder()).append("gsn=").append(serialNumber).toString());
        }

        if (android.text.TextUtils.isEmpty(serialNumber)) {
            serialNumber = SystemProperties.get("ro.lenovosn2", "");
        }

        if (android.text.TextUtils.isEmpty(serialNumber)) {
            serialNumber = SystemProperties.get("ro.odm.lenovo.lenovosn2", "");
            SyncLogger.debug("XUIUtilInternal", (new StringBuilder()).append("ro.odm.lenovosn2=").append(serialNumber).toString());
        }

        return nullToEmpty(serialNumber);
    }
}

/*
 * Collects app identity and environment facts from the package manager and system services: the
 * signing-certificate MD5, a license key chosen from JSON config by that MD5, manifest meta-data,
 * version code and name, connectivity type, channel id and current process name. getProgramCode
 * calls getLicenseKey, which reuses the MD5 cached by getAppSignMd5 or computes it, reads the
 * "security"/"license" config entry and passes it to parseLicenseKey. When that gives null,
 * getProgramCode falls back to the manifest app key. parseLicenseKey also stores the matching
 * entry's keyver field in keyVer, so keyVerValue has a value only after a successful parse.
 */
package com.calrorix.android.contacts.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.config.AppConfig;
import com.valvario.StringDecryptor;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * Starts at 100 and acts as a not-loaded marker; getAppVersionCode trusts it only once it is
     * above 100.
     */
    private static int cachedVersionCode = 100;

    /**
     * Overwritten on every getAppSignMd5 call; getLicenseKey reads it so the signature hash is not
     * recomputed each time.
     */
    private static String cachedSignMd5;

    /**
     * Written only by parseLicenseKey when a matching entry has a keyver field; volatile so
     * readers of keyVerValue on other threads see the latest value.
     */
    private static volatile String keyVer;
    /**
     * Hashes only the first signing certificate; an exception, a missing signature array or an
     * empty hash all give "default", which is cached like a real hash.
     */
    public static String getAppSignMd5(Context context) {
        String md5 = null;
        try {
            // Flag 64 is the value of PackageManager.GET_SIGNATURES, which is needed for
            // packageInfo.signatures to be filled.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64);
            Signature[] signatures = packageInfo.signatures;
            if (signatures != null && signatures.length > 0) {
                md5 = StringDecryptor.md5(signatures[0].toByteArray());
            }
        } catch (Exception e) {
            md5 = "default";
        }
        if (TextUtils.isEmpty(md5)) {
            md5 = "default";
        }
        cachedSignMd5 = md5;
        return md5;
    }

    /**
     * Returns null when no license config exists, which lets getProgramCode fall back to manifest
     * meta-data.
     */
    private static String getLicenseKey(Context context) {
        String md5 = cachedSignMd5;
        if (md5 == null) {
            md5 = getAppSignMd5(context);
        }
        String lincesePrefre = new AppConfig(context).get("security", "license");
        if (lincesePrefre == null) {
            return null;
        } else {
            return parseLicenseKey(lincesePrefre, md5);
        }
    }

    /**
     * Expects a JSON array of objects keyed by signature MD5, and the first object holding the MD5
     * wins. Example: [{"abc":{"tedkey":"K1","keyver":"2"}}] with md5 "abc" returns "K1" and sets
     * keyVer to "2". With md5 "xyz" it returns null and keyVer keeps its old value. Malformed JSON
     * is caught and also gives null.
     */
    static String parseLicenseKey(String license, String md5) {
        String result = null;
        if (license != null && !license.isEmpty() && md5 != null &&  !md5.isEmpty()) {
            try {
                JSONArray arrJson = new JSONArray(license);
                JSONObject licenseKeyObj = null;
                int enabled = arrJson.length();
                for (int i = 0; i < enabled; i++) {
                    JSONObject objJson =  arrJson.optJSONObject(i);
                    if (objJson != null) {
                        licenseKeyObj = objJson.optJSONObject(md5);
                        if (licenseKeyObj != null) {
                            break;
                        }
                    }
                }
                if (licenseKeyObj != null) {
                    // result is assigned before keyver is read, so an entry with tedkey but no
                    // keyver still returns the key, and keyVer stays unchanged.
                    result = licenseKeyObj.getString("tedkey");
                    keyVer = licenseKeyObj.getString(keyVerName());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
            }
        }
        return result;
    }

    public static String getProgramCode(Context context) {
        String licenseKey = getLicenseKey(context);
        if (licenseKey == null) {
            licenseKey = getMetaData(context, "com.calrorix.sdk.appkey");
        }
        return licenseKey;
    }

    public static String getMd5Key(Context context) {
        return getMetaData(context, "com.calrorix.sdk.md5key");
    }

    /**
     * Returns "default" when the key is absent, its value is empty or not a string, the meta-data
     * bundle is missing, or the lookup throws.
     */
    private static String getMetaData(Context context, String metaDataName) {
        String metaDataValue = "";
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if(null != info && null != info.metaData){
                metaDataValue = info.metaData.getString(metaDataName);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(metaDataValue)) {
            metaDataValue = "default";
        }
        return metaDataValue;
    }

    /**
     * A real version code of 100 or below is never treated as cached, so it is fetched again on
     * every call. On failure the current cached value, initially 100, is returned.
     */
    public static int getAppVersionCode(Context ctx) {
        int versionCode = cachedVersionCode;
        if (versionCode > 100) {
            return versionCode;
        }
        String packageName = ctx.getPackageName();
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = pi.versionCode;
            cachedVersionCode = versionCode;
            return versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return cachedVersionCode;
        }
    }

    /**
     * A null context gives null and a lookup failure gives "1.0.0"; otherwise the manifest
     * versionName is returned as is.
     */
    public static String getAppVersionName(Context ctx) {
        if (ctx == null) {
            return null;
        }
        String packageName = ctx.getPackageName();
        String versionName = null;
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(packageName,
                    PackageManager.GET_CONFIGURATIONS);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "1.0.0";
        }
        return versionName;
    }

    /**
     * Wi-Fi is checked first, so a device connected on both reports TYPE_WIFI. The fallback comes
     * back when neither is connected or there is no mobile network info.
     */
    public static int getNetworkConnectivity(Context context, int fallback) {
        int val = fallback;

        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        {
            NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State state = info.getState();

            if (state == NetworkInfo.State.CONNECTED) {
                val = ConnectivityManager.TYPE_WIFI;
                return val;
            }
        }

        NetworkInfo info = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info == null) {
            return val;
        }

        NetworkInfo.State state = info.getState();

        if (state == NetworkInfo.State.CONNECTED) {
            val = ConnectivityManager.TYPE_MOBILE;
        }

        return val;
    }

    /**
     * Bundle.getInt returns 0 for a missing TD_CHANNEL key, so -1 is kept only when the meta-data
     * bundle is absent or the lookup throws.
     */
    public static Integer getChannelId(Context context) {
        String packageName = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        Integer channel = -1;
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (null != info && null != info.metaData) {
                channel = info.metaData.getInt("TD_CHANNEL");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channel;
    }

    /**
     * Matches this process's pid against the running process list; returns null if the list can't
     * be read or has no matching entry.
     */
    public static String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = null;
        try {
            list = activityManager.getRunningAppProcesses();
        } catch (Exception e) {
            list = null;
        }
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : list) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        }
        return null;
    }

    /**
     * Null until parseLicenseKey has found a matching entry whose keyver field could be read.
     */
    public static String keyVerValue() {
        return keyVer;
    }

    public static String keyVerName() {
        return "keyver";
    }
}

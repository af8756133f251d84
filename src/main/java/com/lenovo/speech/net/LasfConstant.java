/*
 * Resolves server addresses and the device id for the speech client. The base URL comes from the
 * app's SERVER_ADDR_URI meta-data, then the setting.server_add_url property, then the built-in
 * host. The two ASR URLs prefer a saved onlineEngine_lasf_ServerURL preference over that base,
 * while the connect URL always uses the built-in host.
 */
package com.lenovo.speech.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.SharedPreferencesUtils;
import com.lenovo.speech.OnlineEngine;
import com.lenovo.speech.util.Settings;

import java.net.MalformedURLException;
import java.net.URL;

public class LasfConstant {
   private static final String HTTP_HOST = "https://voice.speech-host.example";

    public static final String LASF_DEV = "lenovo.ecs.vt";
    public static final String SP_NAME = "lasf_settings";
    public static final String KEY_UID = "uid";
    public static final String PATH_LASF_ASR = "/lasf/asr";
    public static final String PATH_LASF_CLOUD_ASR = "/lasf/cloudasr";
    public static final String PATH_MOTO_CLOUD_ASR = "/motorola/cloudasr";
    private static String TAG = "LasfConstant";
    private static String sDid;

    /**
     * Each call repeats the lookups and logs the result; nothing is cached.
     */
    public static String getLasfServerBaseUrl(Context context) {
        String serverUrl = readServerAddrUrlFromAppMeta(context);
        if (serverUrl == null) {
            serverUrl = readServerAddrUrlFromSettingFile(context);
        }

        if (serverUrl == null) {
            serverUrl = HTTP_HOST;
        }

        Log.d(TAG, "use server url:" + serverUrl);

        return serverUrl;
    }

    private static String readServerAddrUrlFromSettingFile(Context context) {
        return Settings.getProperty("setting.server_add_url", null);
    }

    /**
     * Reads through the engine's context, not the argument. Returns null when the meta-data is
     * absent, the key is missing or the lookup throws, so the caller falls through to the next
     * source.
     */
    private static String readServerAddrUrlFromAppMeta(Context context) {
        String failed = null;
        try {
            Context mctx = OnlineEngine.getInstance().getContext();
            String packageName = mctx.getPackageName();
            ApplicationInfo appInfo = OnlineEngine.getInstance().getContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (appInfo != null) {
                if (appInfo.metaData != null) {
                    String addr = appInfo.metaData.getString("SERVER_ADDR_URI");
                    Log.i(TAG, "readServerAddrUrlFromAppMeta: addr " + addr);
                    return addr;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return failed;
    }

    /**
     * The Android ID is read once and kept for later calls, whatever context they pass.
     */
    public static String getDeviceId(Context context) {
        if (sDid == null)
            sDid = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

        return sDid;
    }

    public static String URI_CONNECT(final Context context) {
        return getServerUrl() + "/lasf/connect";
    }

    public static String URL_CLOUD_ASR(final Context context) {
        // The default URL is built and logged even when the preference exists. Both ASR URLs read
        // the same preference key, so a saved value serves both.
        return SharedPreferencesUtils.getString(OnlineEngine.getInstance().getContext(), "onlineEngine_lasf_ServerURL", getLasfServerBaseUrl(context) + PATH_LASF_CLOUD_ASR);
    }

    public static String URL_ASR(final Context context) {
        return SharedPreferencesUtils.getString(OnlineEngine.getInstance().getContext(), "onlineEngine_lasf_ServerURL", getLasfServerBaseUrl(context) + PATH_LASF_ASR);
    }

    public static String URL_ASR(final Context context, String serverUrl) {
        if (!serverUrl.startsWith("https://")) {
            serverUrl = "https://" + serverUrl;
        }
        try {
            URL url = new URL(serverUrl);
            return "https://" + url.getHost() + PATH_LASF_ASR;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return serverUrl;
    }

    /**
     * The brand match ignores case, and any exception gives false.
     */
    public static boolean isMoto() {
        try {
            return Build.BRAND.toLowerCase().contains("moto");

        } catch (Exception e) {
            return false;
        }
    }

    public static String getServerUrl() {
        return HTTP_HOST;
    }
}

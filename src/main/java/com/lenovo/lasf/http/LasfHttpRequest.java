/*
 * Base class for requests to the speech server. Each instance fixes its identity fields (device
 * id, timestamp and the key computed from them) when it is constructed, and subclasses supply
 * createHttpUriRequest. toHttpUriRequest builds the connection once and caches it. It refuses to
 * build while uid is unset, if needUid requires one, and refuses after abort() has disconnected
 * the cached connection. Helpers build the User-Agent JSON and resolve the server base URL.
 */
package com.lenovo.lasf.http;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.lenovo.lasf.speech.LenovoSTT;
import com.lenovo.lasf.speech.net.SecUtil;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONObject;

public abstract class LasfHttpRequest {

    private static final String TAG = "LasfHttpRequest";
    public final String cpf = "android";
    public final String dtp = Build.MANUFACTURER + "_" + Build.DEVICE;
    public final String ver = "1.2.0";
    public final String did = getDeviceId();
    /**
     * Fixed at construction, so a request used later still sends this same timestamp.
     */
    public final long stm = System.currentTimeMillis();
    public final String dev = "YOUR_DEV_ID";
    public final String key = SecUtil.genKey(did, stm);
    public static final String DEFAULT_SERVER_BASE_ADDR = "https://speech.example";
    private String pkg;
    private String pkgVer;

    /**
     * Long.MIN_VALUE means unset; toHttpUriRequest refuses to build while needUid() is true and
     * the uid still has this value.
     */
    protected long uid = Long.MIN_VALUE;

    private HttpURLConnection mHttpRequestInstance;

    private boolean isAbort;

    public LasfHttpRequest() {
        Log.d(TAG, "New HTTP request for unnamed client");
    }

    public LasfHttpRequest(String pkg, String pkgVer) {
        this.pkg = pkg;
        this.pkgVer = pkgVer;
        Log.d(TAG, "New HTTP request for " + pkg);
    }

    private String getDeviceId() {
        String androidId = Settings.Secure.getString(
                LenovoSTT.sContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (androidId != null && androidId.length() > 0) {
            return androidId;
        } else {
            return "";
        }
    }

    /**
     * Synchronized together with abort so that creating the connection and disconnecting it cannot
     * interleave. The first call creates the connection and later calls return the same object.
     * Once the request is aborted, every call throws.
     */
    public synchronized final HttpURLConnection toHttpUriRequest() throws Exception {

        try {
            if (isAbort) {
                throw new LasfHttpException("request has been abort("
                        + this + ")");
            }

            if (mHttpRequestInstance == null) {
                if (needUid() && uid == Long.MIN_VALUE) {
                    throw new LasfHttpException(
                            "not found lasf uid, lasf uid is a parameter must exist!");
                }

                mHttpRequestInstance = createHttpUriRequest();
            }

            return mHttpRequestInstance;

        } catch (Exception e) {
            throw e;
        }
    }

    protected boolean needUid() {
        return true;
    }

    protected abstract HttpURLConnection createHttpUriRequest()
            throws Exception;

    public abstract Map<String, Object> retryHttpUriRequest()
            throws Exception;

    /**
     * When the no-argument constructor was used, pkg and pkgVer are null and are sent as the
     * string "null". ixid is added only for LasfHttpRequestAsrLog instances.
     */
    protected String getUserAgent() {
        JSONObject obj = new JSONObject();
        try {
            String plf = "android " + Build.VERSION.SDK_INT;
            String pkg = this.pkg;
            String pkgv = this.pkgVer;
            String dtp = Build.MANUFACTURER + "_" + Build.DEVICE;
            String key = SecUtil.genKey(did, stm);

            obj.put("plf", plf);
            obj.put("pkg", pkg + "");
            obj.put("pkgv", pkgv + "");
            obj.put("ver", ver + "");
            obj.put("dev", dev + "");
            obj.put("dtp", dtp + "");
            obj.put("stm", stm + "");
            obj.put("key", key + "");
            if (this instanceof LasfHttpRequestAsrLog) {
                obj.put("ixid", LasfHttpResponseAnv.getLastIxid() + "");
            }

            Log.d(TAG, obj.toString());

        } catch (Exception e) {
            Log.w(TAG, "getUserAgent error: " + e.getMessage());
        }
        return obj.toString();
    }

    /**
     * Meta-data lasf_ServerURL wins over the setting file, which wins over the default. An absent
     * meta-data bundle throws inside the try, which keeps the earlier choice.
     */
    protected final String getLasfServerBaseUrl() {
        String serverUrlBase = readServerAddrUrlFromSettingFile();
        if(serverUrlBase == null){
            serverUrlBase = DEFAULT_SERVER_BASE_ADDR;
        }

        try{
            Bundle metaData = LenovoSTT.sContext.getPackageManager()
                    .getApplicationInfo(LenovoSTT.sContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String serverUrl = metaData.getString("lasf_ServerURL");
            if(!StringUtil.isEmpty(serverUrl)){
                serverUrlBase = serverUrl;
            }
        }catch (Exception e){
            Log.e(TAG, "getLasfServerBaseUrl: " + e.getMessage());
        }
        Log.d(TAG, "use server url: " + serverUrlBase);
        return serverUrlBase;
    }

    private String readServerAddrUrlFromSettingFile(){
        return com.lenovo.speech.util.Settings.getProperty("setting.server_add_url", null);
    }

    protected String readDebugLasfAsrFromSettingFile(){
        return com.lenovo.speech.util.Settings.getProperty("setting.debug_lasf_asr", null);
    }

    /**
     * Takes effect only after a connection exists. Calling it before toHttpUriRequest leaves
     * isAbort false, so the connection is still created later.
     */
    public synchronized void abort() {
        if (mHttpRequestInstance != null) {
            Log.d(TAG, "abort: ");
            mHttpRequestInstance.disconnect();
            isAbort = true;
        }
    }

    /**
     * Defaults to false; anv uses this value to choose between reading the body completely and
     * passing the connection on.
     */
    public boolean isChunked() {
        return false;
    }
}

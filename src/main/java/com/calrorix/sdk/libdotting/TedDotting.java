/*
 * Hands telemetry dots to an executor that saves them to the dotting database, and posts stored
 * dots as a JSON array to a URL read at init. init must run first, otherwise the URL is null and
 * upload returns without sending anything. tryUpload sends only when enough dots are stored, and
 * the response handler gets the posted keys.
 */
package com.calrorix.sdk.libdotting;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.android.contacts.common.config.AppConfig;
import com.calrorix.sdk.safety.SafeExecutor;
import com.loopj.android.http.SyncHttpClient;
import com.valvario.AppDotSaveTask;
import com.valvario.DotDatabaseHelper;
import com.valvario.DotSaveTask;
import com.valvario.DotUploadResponseHandler;
import com.valvario.DottingInitTask;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Telemetry: dots are kept in the dotting database (DotDatabaseHelper) and uploaded as a JSON
 * array to the "url" of the [dotting] section of ted_config.ini; uploaded dots are deleted.
 * Dots wait until UPLOAD_BATCH of them are kept, unless one is immediate.
 */
public class TedDotting {
    private static final String TAG = "TedDotting";
    /**
     * With 19 stored dots tryUpload posts nothing, and with 20 or more it posts all of them at
     * once.
     */
    public static final int UPLOAD_BATCH = 20;
    private static String uploadUrl;
    private static final SafeExecutor executor = new SafeExecutor("ted_dotting");

    public static void init(Context context) {
        uploadUrl = new AppConfig(context).get("dotting", "url");
        executor.asyncExecute(new DottingInitTask(context));
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static String getLogTag() {
        return TAG;
    }

    public static void dot(Context context, DotItem item) {
        executor.asyncExecute(new DotSaveTask(context, item));
    }

    /**
     * The overload is chosen by static type, so an AppDotItem held in a DotItem variable goes to
     * the DotSaveTask overload.
     */
    public static void dot(Context context, AppDotItem item) {
        executor.asyncExecute(new AppDotSaveTask(context, item));
    }

    public static void tryUpload(Context context) {
        // Loads and posts on the caller's thread, because SyncHttpClient blocks until the response
        // handler has run.
        HashMap<String, DotItem> dots = DotDatabaseHelper.getInstance(context).loadAllDotItems();
        if (dots != null && dots.size() >= UPLOAD_BATCH) {
            upload(context, uploadUrl, dots);
        }
    }

    /** Posts the dots; the response handler deletes them once the server took them. */
    public static void upload(Context context, String url, Map<String, ? extends DotItem> dots) {
        if (TextUtils.isEmpty(url) || dots == null || dots.isEmpty()) {
            return;
        }
        JSONArray array = new JSONArray();
        for (DotItem item : dots.values()) {
            JSONObject dot = new JSONObject(item.getFields());
            JSONArray times = new JSONArray();
            for (DotItem.EventTime t : item.getEventTimeList()) {
                // Each event becomes "time:type", for example "12345:0".
                times.put(t.getEventTime() + ":" + t.getEventType());
            }
            try {
                // A field named "times" is overwritten here; the catch exists because put declares
                // JSONException.
                dot.put("times", times);
            } catch (Exception ignored) {
            }
            array.put(dot);
        }
        // The map's keys go to the response handler, so it knows which stored dots were posted.
        String[] keys = dots.keySet().toArray(new String[0]);
        new SyncHttpClient().post(context, url, new StringEntity(array.toString(), "UTF-8"),
                "application/json", new DotUploadResponseHandler(context, keys));
    }
}

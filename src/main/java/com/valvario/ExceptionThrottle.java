package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.SharedPrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rate-limits exception reporting with a JSON record kept in shared preferences:
 * the start time of the current window, the number of reports in it and the
 * hash of the last reported message.
 */
public enum ExceptionThrottle {
    INSTANCE;

    private static final String TAG = "tv";
    private static final long THROTTLE_WINDOW_MS = 60 * 60 * 1000 * 8L;
    private static final int MAX_UPLOAD_COUNT = 10;

    /**
     * Determines whether an exception should be reported and updates the stored record.
     * A missing, unreadable or expired record starts a new window.
     * A message equal to the last reported one is skipped.
     * Within the window, reports stop before the count reaches MAX_UPLOAD_COUNT.
     *
     * @param hashCodeStr the exception message
     * @return true if the record was updated and the exception should be reported
     */
    public boolean shouldReport(String hashCodeStr) {
        if (TextUtils.isEmpty(hashCodeStr)) {
            return false;
        }
        if (ComManager.appContext == null || !DataBus.sIsAllowAccessNet) {
            return false;
        }
        String collectionControlJson = SharedPrefUtil.getInstance(ComManager.appContext).getCollectionControlJson();
        if (TextUtils.isEmpty(collectionControlJson)) {
            return recordFirstException(hashCodeStr);
        }
        return checkThrottled(hashCodeStr, collectionControlJson);
    }

    private boolean recordFirstException(String hashCodeStr) {
        if (TextUtils.isEmpty(hashCodeStr)) return false;
        int hashCode = hashCodeStr.hashCode();
        JSONObject json = buildThrottleJson(1, System.currentTimeMillis(), hashCode);
        if (json != null) {
            String jsonStr = json.toString();
            if (!TextUtils.isEmpty(jsonStr)) {
                return SharedPrefUtil.getInstance(ComManager.appContext).setCollectionControlJson(jsonStr);
            }
        }
        return false;
    }

    private boolean checkThrottled(String hashCodeStr, String collectionControlJson) {
        if (TextUtils.isEmpty(hashCodeStr)) return false;
        int hashCode = hashCodeStr.hashCode();
        try {
            JSONObject control = new JSONObject(collectionControlJson);
            long exceptionFirstTime = control.getLong("exception_first_time");
            int exceptionCount = control.getInt("exception_count");
            int exceptionCode = control.getInt("exception_code");
            if (THROTTLE_WINDOW_MS < System.currentTimeMillis() - exceptionFirstTime) {
                return recordFirstException(hashCodeStr);
            }
            if (hashCode == exceptionCode) {
                return false;
            }
            int nextCount = exceptionCount + 1;
            if (MAX_UPLOAD_COUNT > nextCount) {
                JSONObject json = buildThrottleJson(nextCount, exceptionFirstTime, hashCode);
                if (json != null) {
                    String jsonStr = json.toString();
                    if (!TextUtils.isEmpty(jsonStr) && ComManager.appContext != null) {
                        return SharedPrefUtil.getInstance(ComManager.appContext).setCollectionControlJson(jsonStr);
                    }
                }
            }
            return false;
        } catch (JSONException e) {
            return recordFirstException(hashCodeStr);
        }
    }

    private JSONObject buildThrottleJson(int count, long timestamp, int hashCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("exception_code", hashCode);
            json.put("exception_first_time", timestamp);
            json.put("exception_count", count);
            return json;
        } catch (JSONException e) {
            return null;
        }
    }
}

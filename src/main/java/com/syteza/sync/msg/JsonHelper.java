package com.syteza.sync.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lenient JSON reads: a missing key or bad text gives "", 0 or an empty object.
 */
public class JsonHelper {

    public static JSONObject getJsonObject(String text) {
        try {
            return new JSONObject(text == null ? "" : text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static String getString(JSONObject jo, String key) {
        return jo == null ? "" : jo.optString(key, "");
    }

    public static long getLong(JSONObject jo, String key) {
        return jo == null ? 0L : jo.optLong(key, 0L);
    }
}

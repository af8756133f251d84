/*
 * Posts a JSON object to the lookup service over HttpURLConnection and reports the outcome to a
 * NumQueryListener. The work runs on the calling thread. The reply is read as UTF-8 and parsed as
 * JSON, and its "code" must be 0. "data" is then turned into a single NumItem or a list of them.
 * Every failure, whether HTTP, parsing or a nonzero code, is delivered through onError instead of
 * being thrown.
 */
package com.valvario;

import com.calrorix.android.contacts.netparser.model.NumItem;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One call to the number lookup service: the request's JSON is posted, the reply
 * {"code":0,"data":{item}} (a list: {"code":0,"data":[items]}) is handed to the listener; another
 * code or a failed call is an error.
 */
public class NetRequest {
    static final String TAG = "NetRequest";

    /** The service's reply as received. */
    public static class DataHolder {
        public final String response;
        /**
         * Always NETWORK, so the listener's default onSuccess routes results to onNumItem or
         * onNumItems tagged as network answers.
         */
        public final NumQueryListener.Type type = NumQueryListener.Type.NETWORK;

        DataHolder(String response) {
            this.response = response;
        }
    }

    public static void post(String url, JSONObject body, NumQueryListener listener) {
        post(url, body, listener, false);
    }

    public static void postList(String url, JSONObject body, NumQueryListener listener) {
        post(url, body, listener, true);
    }

    private static void post(String url, JSONObject body, NumQueryListener listener, boolean list) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // A non-2xx status becomes an IOException, which the catch below hands to onError.
            if (conn.getResponseCode() / 100 != 2) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            String text = buf.toString("UTF-8");
            // A body that is not a JSON object throws JSONException, which also ends in onError.
            JSONObject reply = new JSONObject(text);
            // A missing "code" reads as -1, so a reply without one is treated as an error.
            if (reply.optInt("code", -1) != 0) {
                throw new IOException("lookup code " + reply.optInt("code", -1));
            }
            if (list) {
                // getJSONArray throws if "data" is missing or not an array; for an empty array,
                // onListSuccess receives an empty list.
                org.json.JSONArray data = reply.getJSONArray("data");
                java.util.List<NumItem> items = new java.util.ArrayList<>();
                for (int i = 0; i < data.length(); i++) items.add(NumItem.fromJson(data.getJSONObject(i)));
                listener.onListSuccess(new DataHolder(text), items);
            } else {
                listener.onSuccess(new DataHolder(text), NumItem.fromJson(reply.getJSONObject("data")));
            }
        } catch (Exception e) {
            // Exceptions thrown by the listener's own success callbacks land here too, so onError
            // can follow a success call.
            listener.onError(e);
        } finally {
            // Runs after every outcome, so the connection is released whether the listener got a
            // result or an error.
            if (conn != null) conn.disconnect();
        }
    }
}

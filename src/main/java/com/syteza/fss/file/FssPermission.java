/*
 * Sends each permission-server call as a JSON POST to the meta-data base URL plus an action name:
 * upload, download, feedback or sign. uploadPermission and downloadPermission build their body
 * from base, and the upload adds size and user meta. feedback and applySignContent send a reqId
 * with either a result or content to sign. request runs on a shared cached thread pool and parses
 * the whole reply into a JSONObject for onResult, so callers read status and data themselves. Any
 * exception on the way goes to onError, and both callbacks run on the pool's threads.
 */
package com.syteza.fss.file;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.syteza.fss.api.FileMeta;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The file store's permission server: it grants each transfer (request id, bucket, object key,
 * object store endpoint and credentials), signs requests and takes the outcome of each transfer.
 * Its address is the application meta-data SERVER_URL. Answers are {"status":0,"data":{...}} or a
 * status with "msg"; a request that fails reaches onError with -1.
 */
public class FssPermission {
    public static final String SERVER_URL = "com.syteza.fss.SERVER_URL";
    private static volatile FssPermission instance;
    /**
     * A cached pool gives each call an idle or new thread, so concurrent requests do not wait
     * behind one another. It is static, so every request in the process shares it.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private final Context context;

    public interface FssPermissionCallback {
        void onError(int code, String msg);

        void onResult(JSONObject jsonObject, FileMeta fileMeta);
    }

    private FssPermission(Context context) {
        // The application context is kept because the instance lives for the whole process.
        this.context = context.getApplicationContext();
    }

    public static FssPermission getInstance(Context context) {
        if (instance == null) {
            synchronized (FssPermission.class) {
                if (instance == null) {
                    instance = new FssPermission(context);
                }
            }
        }
        return instance;
    }

    void uploadPermission(String fssId, String realm, String token, String objectName, long size,
                          Map<String, String> userMeta, FssPermissionCallback cb) {
        JSONObject body = base(fssId, realm, token, objectName);
        try {
            // A null userMeta is sent as an empty object. A JSONException here is dropped, and the
            // request still goes out without these fields.
            body.put("size", size).put("userMeta", new JSONObject(userMeta == null ? new java.util.HashMap<String, String>() : userMeta));
        } catch (Exception ignored) {
        }
        request("upload", body, cb);
    }

    void downloadPermission(String fssId, String realm, String token, String objectName, FssPermissionCallback cb) {
        request("download", base(fssId, realm, token, objectName), cb);
    }

    /**
     * reqId comes from an earlier grant; a null msg is sent as an empty string.
     */
    public void feedback(String reqId, String result, String msg, FssPermissionCallback cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("reqId", reqId).put("result", result).put("msg", msg == null ? "" : msg);
        } catch (Exception ignored) {
        }
        request("feedback", body, cb);
    }

    public void applySignContent(String reqId, String content, FssPermissionCallback cb) {
        JSONObject body = new JSONObject();
        try {
            body.put("reqId", reqId).put("content", content);
        } catch (Exception ignored) {
        }
        request("sign", body, cb);
    }

    private static JSONObject base(String fssId, String realm, String token, String objectName) {
        JSONObject body = new JSONObject();
        try {
            body.put("fssId", fssId).put("realm", realm).put("token", token).put("objectName", objectName);
        } catch (Exception ignored) {
        }
        return body;
    }

    private void request(final String name, final JSONObject body, final FssPermissionCallback cb) {
        // Runs off the calling thread. Each request ends in one of onError or onResult: onError
        // for a missing server URL, a network or HTTP failure, or a reply that is not JSON.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    // serverUrl ends in a slash, so a base of ".../fss" becomes ".../fss/" and the
                    // action name is appended, giving ".../fss/upload".
                    answer = new JSONObject(post(serverUrl() + name, body.toString()));
                } catch (Exception e) {
                    Log.d("Fss", name + " failed " + e);
                    // String.valueOf turns a null exception message into the text "null", so msg
                    // is never null.
                    cb.onError(-1, String.valueOf(e.getMessage()));
                    return;
                }
                // The reply is passed on whatever its status. The FileMeta argument is null on
                // this path.
                cb.onResult(answer, null);
            }
        });
    }

    /**
     * Looked up again on every request. NameNotFoundException, or the IllegalStateException below,
     * ends in request's catch and so in onError.
     */
    private String serverUrl() throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String url = ai.metaData == null ? null : ai.metaData.getString(SERVER_URL);
        if (url == null) {
            throw new IllegalStateException("no file permission server set");
        }
        // Adds a trailing slash only when it is missing, so "a/" and "a" both become "a/".
        return url.endsWith("/") ? url : url + "/";
    }

    private static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws for an HTTP error status, so such replies reach onError and
            // are never parsed.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            // The reply is decoded as UTF-8 whatever charset the server declares.
            return bytes.toString("UTF-8");
        } finally {
            // Runs on success and on failure, so the connection is released either way.
            conn.disconnect();
        }
    }
}

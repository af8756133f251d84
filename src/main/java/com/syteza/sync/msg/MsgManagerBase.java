/*
 * Subclasses build a body and call send, which stamps session fields, posts on a thread of a
 * static pool shared by every manager, and hands the parsed answer to one Reply on that pool
 * thread. Each instance keeps its own generation counter that send captures and cancelMsg bumps; a
 * reply is delivered only while both still match. A missing server address or a non-JSON body also
 * ends as error 1001.
 */
package com.syteza.sync.msg;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.util.SyncLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends one message to the sync server: a JSON POST to SERVER_URL + name, with the account and
 * session fields added. The server's address is the application meta-data SERVER_URL. A reply
 * {"result":0,...} goes to onReply, anything else to onError; network trouble is error 1001.
 * cancelMsg drops the reply of the message in flight.
 */
public abstract class MsgManagerBase {
    public static final String SERVER_URL = "com.syteza.sync.SERVER_URL";
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    protected final Context context;
    private volatile int generation = 0;

    protected MsgManagerBase(Context context) {
        this.context = context.getApplicationContext();
    }

    public interface Reply {
        void onReply(JSONObject reply) throws JSONException;

        void onError(int code, String msg);
    }

    public void cancelMsg() {
        generation++;
    }

    protected void send(final String name, final JSONObject body, final Reply reply) {
        // Captured on the calling thread before the task is queued; for example, with generation 3
        // here and one cancelMsg before the answer, the task sees 4 and stays silent.
        final int gen = generation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    SyncSession session = SyncSession.getInstance();
                    // Writes into the caller's own body object, so that JSONObject gains these
                    // keys, and put replaces any value a subclass had set under the same name.
                    body.put("userId", session.getUserId()).put("token", session.getToken())
                            .put("sessionId", session.getSessionId()).put("appId", session.getAppId())
                            .put("deviceId", session.getDeviceId());
                    answer = new JSONObject(post(serverUrl() + name, body.toString()));
                } catch (Exception e) {
                    SyncLogger.info(name, "message failed " + e);
                    if (gen == generation) {
                        reply.onError(1001, String.valueOf(e.getMessage()));
                    }
                    return;
                }
                // Checked only after the round trip, so a cancel made while the request is running
                // still suppresses the reply.
                if (gen != generation) {
                    return;
                }
                // A JSON answer without a result field reads as -1 and goes to onError with the
                // server's msg, or an empty string when msg is absent.
                int result = answer.optInt("result", -1);
                if (result != 0) {
                    reply.onError(result, answer.optString("msg"));
                    return;
                }
                try {
                    reply.onReply(answer);
                } catch (JSONException e) {
                    reply.onError(1002, "bad reply " + e.getMessage());
                }
            }
        });
    }

    private String serverUrl() throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = context.getPackageManager()
                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        String url = ai.metaData == null ? null : ai.metaData.getString(SERVER_URL);
        if (url == null) {
            throw new IllegalStateException("no sync server set");
        }
        // Makes sure exactly one slash precedes the message name: a value ending in sync becomes
        // sync/ and then sync/check for the check message.
        return url.endsWith("/") ? url : url + "/";
    }

    static String post(String url, String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // Statuses from 400 up are read from the error stream so a server error body still
            // reaches the parser; a null stream leaves the text empty, which fails to parse and
            // becomes 1001.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while (in != null && (n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            // Collecting all bytes before decoding keeps a UTF-8 character split across two reads
            // intact.
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}

/*
 * Requests one file item by guid and forwards the reply's guid, content and timeStamp unchanged,
 * without decoding or writing the content.
 */
package com.syteza.sync.msg.op.downloadupdatefilemsg;

import android.content.Context;

import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message "downloadupdatefile": sends guid; the reply carries guid, content, timeStamp.
 */
public class DownloadUpdateFileMsgManager extends MsgManagerBase {
    private static volatile DownloadUpdateFileMsgManager instance;

    private DownloadUpdateFileMsgManager(Context context) {
        super(context);
    }

    /**
     * A single instance is made under a class lock; context arguments after the first call have no
     * effect.
     */
    public static DownloadUpdateFileMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadUpdateFileMsgManager.class) {
                if (instance == null) {
                    instance = new DownloadUpdateFileMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String guid, final DownloadUpdateFileMsgListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("guid", guid);
        } catch (JSONException e) {
            // Reported synchronously on the caller's thread, before any network work.
            listener.onError(1002, e.getMessage());
            return;
        }
        send("downloadupdatefile", body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // Lenient reads: an absent field gives an empty string or 0, so onResponse is
                // reached even for a sparse reply.
                listener.onResponse(reply.optString("guid"), reply.optString("content"), reply.optLong("timeStamp"));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}

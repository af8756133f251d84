/*
 * Forwards the reply fields unchanged to the listener; the content is not decoded and the md5 is
 * not checked against it here.
 */
package com.syteza.sync.msg.op.downloadcreatefilemsg;

import android.content.Context;

import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message "downloadcreatefile": sends guid; the reply carries guid, content, md5, timeStamp.
 */
public class DownloadCreateFileMsgManager extends MsgManagerBase {
    private static volatile DownloadCreateFileMsgManager instance;

    private DownloadCreateFileMsgManager(Context context) {
        super(context);
    }

    /**
     * One instance per process, created under a class lock; the context of the first call is the
     * one kept.
     */
    public static DownloadCreateFileMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadCreateFileMsgManager.class) {
                if (instance == null) {
                    instance = new DownloadCreateFileMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String guid, final DownloadCreateFileMsgListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("guid", guid);
        } catch (JSONException e) {
            // Reported on the calling thread, before any request is sent.
            listener.onError(1002, e.getMessage());
            return;
        }
        send("downloadcreatefile", body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // opt reads never throw, so a sparse reply still reaches onResponse, with empty
                // strings and a timeStamp of 0 for missing fields.
                listener.onResponse(reply.optString("guid"), reply.optString("content"), reply.optString("md5"), reply.optLong("timeStamp"));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}

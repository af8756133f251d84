/*
 * Requests one text item by guid and passes the reply's fields to the listener as they arrive,
 * with the content left undecoded.
 */
package com.syteza.sync.msg.op.downloadcreatetextmsg;

import android.content.Context;

import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message "downloadcreatetext": sends guid; the reply carries guid, content, timeStamp.
 */
public class DownloadCreateTextMsgManager extends MsgManagerBase {
    private static volatile DownloadCreateTextMsgManager instance;

    private DownloadCreateTextMsgManager(Context context) {
        super(context);
    }

    /**
     * Created once under a class lock; the first caller's context is the one kept for all later
     * calls.
     */
    public static DownloadCreateTextMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadCreateTextMsgManager.class) {
                if (instance == null) {
                    instance = new DownloadCreateTextMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String guid, final DownloadCreateTextMsgListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("guid", guid);
        } catch (JSONException e) {
            // Fails on the calling thread, so no request goes out.
            listener.onError(1002, e.getMessage());
            return;
        }
        send("downloadcreatetext", body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // Missing fields never raise 1002 here: strings default to empty and timeStamp to
                // 0.
                listener.onResponse(reply.optString("guid"), reply.optString("content"), reply.optLong("timeStamp"));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}

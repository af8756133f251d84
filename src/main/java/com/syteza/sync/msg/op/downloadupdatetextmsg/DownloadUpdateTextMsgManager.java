/*
 * Requests one text item by guid and forwards the reply's guid, content and timeStamp to the
 * listener; the content is passed on still encoded.
 */
package com.syteza.sync.msg.op.downloadupdatetextmsg;

import android.content.Context;

import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message "downloadupdatetext": sends guid; the reply carries guid, content, timeStamp.
 */
public class DownloadUpdateTextMsgManager extends MsgManagerBase {
    private static volatile DownloadUpdateTextMsgManager instance;

    private DownloadUpdateTextMsgManager(Context context) {
        super(context);
    }

    /**
     * Lazily creates one instance under a class lock; the context given first is the one kept.
     */
    public static DownloadUpdateTextMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadUpdateTextMsgManager.class) {
                if (instance == null) {
                    instance = new DownloadUpdateTextMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String guid, final DownloadUpdateTextMsgListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("guid", guid);
        } catch (JSONException e) {
            // Delivered on the calling thread, and nothing is sent.
            listener.onError(1002, e.getMessage());
            return;
        }
        send("downloadupdatetext", body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // opt reads cannot throw, so this path never yields 1002; missing fields arrive as
                // empty strings or 0.
                listener.onResponse(reply.optString("guid"), reply.optString("content"), reply.optLong("timeStamp"));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}

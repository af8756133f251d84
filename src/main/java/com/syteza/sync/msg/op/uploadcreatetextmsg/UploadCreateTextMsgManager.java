/*
 * Sends new text content keyed by its luid and passes the reply's guid and luid to the listener
 * unchanged; encoding the content is left to the caller.
 */
package com.syteza.sync.msg.op.uploadcreatetextmsg;

import android.content.Context;

import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message "uploadcreatetext": sends luid, content, timeStamp; the reply carries guid, luid.
 */
public class UploadCreateTextMsgManager extends MsgManagerBase {
    private static volatile UploadCreateTextMsgManager instance;

    private UploadCreateTextMsgManager(Context context) {
        super(context);
    }

    /**
     * Lazily creates one instance under a class lock; the first context is the one kept.
     */
    public static UploadCreateTextMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadCreateTextMsgManager.class) {
                if (instance == null) {
                    instance = new UploadCreateTextMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String luid, String content, long timeStamp, final UploadCreateTextMsgListener listener) {
        JSONObject body = new JSONObject();
        try {
            // Passing null for luid or content drops that key from the body, since put removes a
            // mapping when the value is null.
            body.put("luid", luid).put("content", content).put("timeStamp", timeStamp);
        } catch (JSONException e) {
            // Fails on the caller's thread, and no request goes out.
            listener.onError(1002, e.getMessage());
            return;
        }
        send("uploadcreatetext", body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // Absent fields reach the listener as empty strings, never as an error.
                listener.onResponse(reply.optString("guid"), reply.optString("luid"));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}

/*
 * Sends changed text for an item known by luid and guid and passes the reply's guid and luid to
 * the listener, with content sent as given.
 */
package com.syteza.sync.msg.op.uploadupdatetextmsg;

import android.content.Context;

import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message "uploadupdatetext": sends luid, guid, content, timeStamp; the reply carries guid, luid.
 */
public class UploadUpdateTextMsgManager extends MsgManagerBase {
    private static volatile UploadUpdateTextMsgManager instance;

    private UploadUpdateTextMsgManager(Context context) {
        super(context);
    }

    /**
     * One instance per process under a class lock; the context of the first call is retained.
     */
    public static UploadUpdateTextMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadUpdateTextMsgManager.class) {
                if (instance == null) {
                    instance = new UploadUpdateTextMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String luid, String guid, String content, long timeStamp, final UploadUpdateTextMsgListener listener) {
        JSONObject body = new JSONObject();
        try {
            // A null content or id drops that key from the body, because put removes a mapping
            // whose value is null.
            body.put("luid", luid).put("guid", guid).put("content", content).put("timeStamp", timeStamp);
        } catch (JSONException e) {
            // Reported on the calling thread before any network work.
            listener.onError(1002, e.getMessage());
            return;
        }
        send("uploadupdatetext", body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // Missing reply fields arrive as empty strings rather than as error 1002.
                listener.onResponse(reply.optString("guid"), reply.optString("luid"));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}

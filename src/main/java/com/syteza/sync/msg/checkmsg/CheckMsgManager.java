/*
 * Turns a check reply into a CheckMsgInfo for the listener; the request body starts empty because
 * send adds the user, token and session fields itself.
 */
package com.syteza.sync.msg.checkmsg;

import android.content.Context;

import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message "check": opens a sync session for the user (the token goes with every message).
 */
public class CheckMsgManager extends MsgManagerBase {
    private static volatile CheckMsgManager instance;

    private CheckMsgManager(Context context) {
        super(context);
    }

    /**
     * Double-checked lock on a volatile field creates one instance; later calls ignore their
     * context and return the first one.
     */
    public static CheckMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CheckMsgManager.class) {
                if (instance == null) {
                    instance = new CheckMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String userId, final CheckMsgListener listener) {
        send("check", new JSONObject(), new Reply() {
            @Override
            public void onReply(JSONObject reply) throws JSONException {
                CheckMsgInfo info = new CheckMsgInfo();
                // getString throws when a field is missing, which send reports as error 1002 with
                // no response.
                info.sessionId = reply.getString("sessionId");
                info.realm = reply.getString("realm");
                info.fssId = reply.getString("fssId");
                listener.onResponse(info);
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}

/*
 * Sends changed file details for an item known by both luid and guid, and forwards the reply's
 * guid and luid to the listener unchanged.
 */
package com.syteza.sync.msg.op.uploadupdatefilemsg;

import android.content.Context;

import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message "uploadupdatefile": sends luid, guid, path, parentId, remoteId, md5, timeStamp; the reply carries guid, luid.
 */
public class UploadUpdateFileMsgManager extends MsgManagerBase {
    private static volatile UploadUpdateFileMsgManager instance;

    private UploadUpdateFileMsgManager(Context context) {
        super(context);
    }

    /**
     * Double-checked creation under a class lock; only the first context passed in is kept.
     */
    public static UploadUpdateFileMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadUpdateFileMsgManager.class) {
                if (instance == null) {
                    instance = new UploadUpdateFileMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String luid, String guid, String path, String parentId, String remoteId, String md5, long timeStamp, final UploadUpdateFileMsgListener listener) {
        JSONObject body = new JSONObject();
        try {
            // All seven keys go into one body; any null argument removes its key, because put
            // drops a mapping whose value is null.
            body.put("luid", luid).put("guid", guid).put("path", path).put("parentId", parentId).put("remoteId", remoteId).put("md5", md5).put("timeStamp", timeStamp);
        } catch (JSONException e) {
            // Reported on the calling thread; the request is never sent.
            listener.onError(1002, e.getMessage());
            return;
        }
        send("uploadupdatefile", body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // opt reads mean a reply lacking guid or luid still reaches onResponse, with empty
                // strings in their place.
                listener.onResponse(reply.optString("guid"), reply.optString("luid"));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}

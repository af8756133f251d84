/*
 * Describes a local file under its luid and passes the reply's guid and luid to the listener as
 * they come; the file bytes themselves are not part of this body.
 */
package com.syteza.sync.msg.op.uploadcreatefilemsg;

import android.content.Context;

import com.syteza.sync.msg.MsgManagerBase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Message "uploadcreatefile": sends luid, path, parentId, fileTag, md5, timeStamp; the reply carries guid, luid.
 */
public class UploadCreateFileMsgManager extends MsgManagerBase {
    private static volatile UploadCreateFileMsgManager instance;

    private UploadCreateFileMsgManager(Context context) {
        super(context);
    }

    /**
     * One instance is built under a class lock; later context arguments are ignored.
     */
    public static UploadCreateFileMsgManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadCreateFileMsgManager.class) {
                if (instance == null) {
                    instance = new UploadCreateFileMsgManager(context);
                }
            }
        }
        return instance;
    }

    public void sendMsg(String luid, String path, String parentId, String fileTag, String md5, long timeStamp, final UploadCreateFileMsgListener listener) {
        JSONObject body = new JSONObject();
        try {
            // A null argument leaves its key out, because JSONObject.put with a null value removes
            // the mapping instead of storing null.
            body.put("luid", luid).put("path", path).put("parentId", parentId).put("fileTag", fileTag).put("md5", md5).put("timeStamp", timeStamp);
        } catch (JSONException e) {
            // Reported on the calling thread before any request is made.
            listener.onError(1002, e.getMessage());
            return;
        }
        send("uploadcreatefile", body, new Reply() {
            @Override
            public void onReply(JSONObject reply) {
                // Missing fields give empty strings rather than an error, so the listener must
                // cope with an empty guid.
                listener.onResponse(reply.optString("guid"), reply.optString("luid"));
            }

            @Override
            public void onError(int code, String msg) {
                listener.onError(code, msg);
            }
        });
    }
}

/*
 * Receives the guid and luid from the reply, or an error.
 */
package com.syteza.sync.msg.op.uploadupdatetextmsg;

public interface UploadUpdateTextMsgListener {
    void onResponse(String guid, String luid);

    void onError(int code, String msg);
}

/*
 * Receives the guid and luid the server returned, or an error.
 */
package com.syteza.sync.msg.op.uploadcreatefilemsg;

public interface UploadCreateFileMsgListener {
    void onResponse(String guid, String luid);

    void onError(int code, String msg);
}

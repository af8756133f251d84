/*
 * Receives a downloaded item's guid, content, md5 and timestamp, or an error.
 */
package com.syteza.sync.msg.op.downloadcreatefilemsg;

public interface DownloadCreateFileMsgListener {
    void onResponse(String guid, String content, String md5, long timeStamp);

    void onError(int code, String msg);
}

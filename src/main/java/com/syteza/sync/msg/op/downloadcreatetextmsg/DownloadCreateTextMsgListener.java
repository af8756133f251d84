/*
 * Receives downloaded text's guid, content and timestamp, or an error code.
 */
package com.syteza.sync.msg.op.downloadcreatetextmsg;

public interface DownloadCreateTextMsgListener {
    void onResponse(String guid, String content, long timeStamp);

    void onError(int code, String msg);
}

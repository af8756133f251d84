/*
 * Receives a reply's guid, content and timestamp, or an error code.
 */
package com.syteza.sync.msg.op.downloadupdatetextmsg;

public interface DownloadUpdateTextMsgListener {
    void onResponse(String guid, String content, long timeStamp);

    void onError(int code, String msg);
}

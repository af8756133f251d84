/*
 * Receives the check outcome: a CheckMsgInfo or an error code and text.
 */
package com.syteza.sync.msg.checkmsg;

public interface CheckMsgListener {
    void onError(int error, String errorInfo);

    void onResponse(CheckMsgInfo response);
}

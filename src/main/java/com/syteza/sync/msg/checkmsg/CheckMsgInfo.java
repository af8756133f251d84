package com.syteza.sync.msg.checkmsg;

/**
 * The server's answer to check: the sync session and where the user's files are kept.
 */
public class CheckMsgInfo {
    public String sessionId = "";
    public String realm = "";
    public String fssId = "";
}

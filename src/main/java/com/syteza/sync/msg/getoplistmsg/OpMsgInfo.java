package com.syteza.sync.msg.getoplistmsg;

/**
 * One op of the server's op list (types as in OpBase).
 */
public class OpMsgInfo {
    public int opType = -1;
    public String luid = "";
    public String guid = "";
    public String refGuid = "";
    public String fileMd5 = "";

    public int getOpType() {
        return opType;
    }
}

package com.syteza.sync.engine;

/**
 * One op of a sync, as the op list hands it to the op that runs it.
 */
public class SyncNode {
    public int opType = -1;
    public String luid = "";
    public String guid = "";
    /** text of a note */
    public String content = "";
    public long timeStamp = 0L;
    public String path = "";
    public long fileSize = 0L;
    public String fileMd5 = "";
    /** luid of the note a file belongs to */
    public String refId = "";
    /** guid of the note a file belongs to */
    public String refGuid = "";
}

package com.syteza.sync.engine.merge;

import com.syteza.sync.util.Logger2;

import java.util.ArrayList;

/**
 * One row of the merge: an app node matched to its mapping entry by luid. String fields default to
 * empty, never null, so the merger's luid and guid comparisons work on fresh instances.
 */
public class MappingData {

    public static final String TAG = "e";
	/*
	 * 资源类型: 0 - file, 1 - text
	 */
	public int resType = 1;
	public String userId = "";
	public String luid = "";
	public String guid = "";
	public String cid = "";
	public String etag = "";
	public long timeStamp = 0L;
	public String path = "";
	public String refId = "";
	/**
	 * 1 marks a mapping row whose luid no longer exists in the app.
	 */
	public int deleted = 0;
	public String text = "";


    //be used for debug
    public static void printList(ArrayList<MappingData> list) {
        // Logs a header with the index before each entry's dump.
        String log = "************** MappingData list start**************";

        Logger2.debug(TAG, log);

        MappingData md = null;
        String mdLog = "";
        for (int i = 0; i < list.size(); i++) {
            mdLog = String.format("********** index is %d **********", i);
            Logger2.debug(TAG, mdLog);
            md = list.get(i);
            md.dump();
        }

        log = "************** MappingData list end **************";
        Logger2.debug(TAG, log);
    }

    /**
     * Logs every field at debug level, including the full text.
     */
    public void dump() {
        String log = "";
        log = String.format("res type : %d", resType);
        Logger2.debug(TAG, log);

        log = String.format("user id : %s", userId);
        Logger2.debug(TAG, log);

        log = String.format("luid : %s", luid);
        Logger2.debug(TAG, log);

        log = String.format("guid : %s", guid);
        Logger2.debug(TAG, log);

        log = String.format("cid : %s", cid);
        Logger2.debug(TAG, log);

        log = String.format("etag : %s", etag);
        Logger2.debug(TAG, log);

        log = String.format("time stamp : %d", timeStamp);
        Logger2.debug(TAG, log);

        log = String.format("path : %s", path);
        Logger2.debug(TAG, log);

        log = String.format("ref id : %s", refId);
        Logger2.debug(TAG, log);

        log = String.format("is deleted : %s", deleted);
        Logger2.debug(TAG, log);

        log = String.format("text : %s", text);
        Logger2.debug(TAG, log);
    }

}

/*
 * Mutable record for one synced item, either a file or a text, plus debug helpers that write it to
 * SyncLogger one field per line. MappingMerger builds these from app nodes and mapping rows,
 * merges them by luid, and hands the sorted list to the sync session. String fields start empty
 * and numbers start at zero, so a fresh instance has no nulls.
 */
package com.syteza.sync.engine.merge;

import com.syteza.sync.util.SyncLogger;

import java.util.ArrayList;

public class MappingData {

    public static final String TAG = "e";
	/*
	 * 资源类型: 0 - file, 1 - text
	 */
	public int resType = 1;
	public String userId = "";
	/**
	 * For files with an empty luid, MappingMerger uses the file's MD5 here instead.
	 */
	public String luid = "";
	public String guid = "";
	public String cid = "";
	/**
	 * MD5 of the text for text entries, or of the file content for file entries; equal etags let
	 * the merge keep the stored timestamp.
	 */
	public String etag = "";
	/**
	 * Text entries take the node's updateTime; file entries take the file's last-modified time in
	 * milliseconds.
	 */
	public long timeStamp = 0L;
	public String path = "";
	public String refId = "";
	/**
	 * Set to 1 when a mapping row has no matching luid among the app nodes; 0 otherwise.
	 */
	public int deleted = 0;
	public String text = "";


    //be used for debug
    public static void printList(ArrayList<MappingData> list) {
        String log = "************** MappingData list start**************";

        SyncLogger.debug(TAG, log);

        MappingData md = null;
        String mdLog = "";
        // Logs an index banner and then a full dump for each entry in list order; a null list
        // throws NullPointerException.
        for (int i = 0; i < list.size(); i++) {
            mdLog = String.format("********** index is %d **********", i);
            SyncLogger.debug(TAG, mdLog);
            md = list.get(i);
            md.dump();
        }

        log = "************** MappingData list end **************";
        SyncLogger.debug(TAG, log);
    }

    public void dump() {
        String log = "";
        log = String.format("res type : %d", resType);
        SyncLogger.debug(TAG, log);

        log = String.format("user id : %s", userId);
        SyncLogger.debug(TAG, log);

        log = String.format("luid : %s", luid);
        SyncLogger.debug(TAG, log);

        log = String.format("guid : %s", guid);
        SyncLogger.debug(TAG, log);

        log = String.format("cid : %s", cid);
        SyncLogger.debug(TAG, log);

        log = String.format("etag : %s", etag);
        SyncLogger.debug(TAG, log);

        log = String.format("time stamp : %d", timeStamp);
        SyncLogger.debug(TAG, log);

        log = String.format("path : %s", path);
        SyncLogger.debug(TAG, log);

        log = String.format("ref id : %s", refId);
        SyncLogger.debug(TAG, log);

        log = String.format("is deleted : %s", deleted);
        SyncLogger.debug(TAG, log);

        log = String.format("text : %s", text);
        SyncLogger.debug(TAG, log);
    }

}

/*
 * Stores and queries rows of the SQLite mapping table, each pairing a local luid with a guid plus
 * an md5 etag, path, refid, deletion flag and timestamp. A single lazily created instance holds
 * the SyncDataBase that init(Context) creates, and every other method dereferences it. Most reads
 * and writes add a user_id condition read from SyncSession at call time, so changing the session
 * user changes which rows are seen. The exceptions are deleteByUserId and deleteByUserIdAndLuid,
 * which take the user id as an argument, and dumpMappings, which reads all users. Every database
 * call passes SyncContract.CONTENT_URI so SyncDataBase's URI matcher accepts it, and multi-row
 * reads go through parseCursor.
 */
package com.syteza.sync.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.syteza.sync.util.SyncLogger;
import com.syteza.sync.engine.SyncSession;
import com.syteza.sync.engine.merge.MappingData;

import java.util.ArrayList;

/**
 * Process-wide access to the mapping table, scoped to the user id from SyncSession.
 * init(Context) must run before any other method, because dataBase stays null until then.
 */
public class MappingDao {
    public static final String TAG = "b";

    private SyncDataBase dataBase;
    /**
     * Guards init so a second call keeps the first SyncDataBase instead of opening another one.
     */
    private boolean initialized;

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private static volatile MappingDao instance;

    private MappingDao() {
        dataBase = null;
        initialized = false;
    }

    /**
     * The unlocked null test skips the monitor once the instance exists; the second test inside
     * the lock stops two racing threads from each creating one.
     */
    public static MappingDao getInstance() {
        if (instance == null) {
            synchronized (MappingDao.class) {
                if (instance == null) {
                    instance = new MappingDao();
                }
            }
        }
        return instance;
    }

    /**
     * isNote true selects res_type 0, the value addFileMapping writes, and false selects 1, the
     * value addTextMapping writes. Returns an empty string when the cursor is null or no row
     * matches. With several matching rows the loop overwrites luid each time, so the last row's
     * value is returned.
     */
    public String getLuidByGuid(String guid, boolean isNote) {

        int resType = 0;
        if (!isNote) {
            resType = 1;
        }

        String log = String.format("get luid by guid is %s, res type is %d", new Object[] { guid, resType });
        SyncLogger.info(TAG, log);

        String selectId = SyncSession.getInstance().getUserId();
        // Expands to "user_id = ? AND guid = ? AND res_type = ?", and selectionArgs binds the
        // values in that same order.
        String selection = String.format("%s = ? AND %s = ? AND %s = ?", new Object[] { "user_id", "guid", "res_type" });
        // Binding arguments are strings, so the int is formatted first; for example, resType 1
        // becomes "1".
        String resTypeValue = String.format("%d", new Object[] { resType });
        String[] selectionArgs = new String[] { selectId, guid, resTypeValue };
        // Stays empty when nothing matches, so an empty result cannot be told apart from a stored
        // empty luid.
        String luid = "";
        Cursor queryCursor = this.dataBase.queryMapping(SyncContract.CONTENT_URI, null, selection, selectionArgs, null, null);

        if (queryCursor == null) {
            return luid;
        }

        if (queryCursor.getCount() > 0) {
            while (queryCursor.moveToNext()) {
                luid = queryCursor.getString(queryCursor.getColumnIndex("luid"));
            }
        }
        queryCursor.close();

        return luid;
    }

    /**
     * Builds one MappingData per row, reading columns by name, so the cursor must come from a
     * full-row query (null projection) as in the callers here. A null cursor gives an empty list.
     * The md5 column fills etag and is_deleted fills deleted. The cursor is closed here, so
     * callers must not use it afterwards.
     */
    ArrayList<MappingData> parseCursor(Cursor cursor) {
        ArrayList<MappingData> mapData = new ArrayList<MappingData>();
        if (cursor == null) { return mapData; }

        if (cursor.getCount() > 0) {

            while (cursor.moveToNext()) {
                MappingData data = new MappingData();

                data.luid = cursor.getString(cursor.getColumnIndex("luid"));
                data.guid = cursor.getString(cursor.getColumnIndex("guid"));
                data.cid = cursor.getString(cursor.getColumnIndex("cid"));
                data.userId = cursor.getString(cursor.getColumnIndex("user_id"));
                data.resType = cursor.getInt(cursor.getColumnIndex("res_type"));
                data.etag = cursor.getString(cursor.getColumnIndex("md5"));
                data.path = cursor.getString(cursor.getColumnIndex("path"));
                data.refId = cursor.getString(cursor.getColumnIndex("refid"));

                data.deleted = cursor.getInt(cursor.getColumnIndex("is_deleted"));
                data.timeStamp = cursor.getLong(cursor.getColumnIndex("time_stamp"));

                mapData.add(data);
            }
        }

        cursor.close();

        return mapData;
    }

    /**
     * Returns the session user's rows of one res_type whose is_deleted is 2, the value
     * markServerDeleted sets. Rows flagged 1 by markAppDeleted, or 0 by the add methods, are
     * excluded. isNote maps to res_type as in getLuidByGuid.
     */
    public ArrayList<MappingData> getNodesToDelete(boolean isNote) {
        int resType = 0;
        if (!isNote) {
            resType = 1;
        }

        String log = String.format("get all node need delete %d", new Object[] { isNote ? 1 : 0 });
        SyncLogger.info(TAG, log);

        String selectId = SyncSession.getInstance().getUserId();
        String selection = String.format("%s = ? AND %s = ? AND %s = ?", new Object[] { "user_id", "is_deleted", "res_type" });
        String resTypeValue = String.format("%d", new Object[] { resType });
        String[] selectionArgs = new String[] { selectId, "2", resTypeValue };
        Cursor queryCursor = this.dataBase.queryMapping(SyncContract.CONTENT_URI, null, selection, selectionArgs, null, null);

        return parseCursor(queryCursor);
    }

    /**
     * Must run before any other method. A null context returns false and changes no state. After
     * the first success, later calls return true and keep the existing SyncDataBase. The database
     * file itself opens on the first query or write.
     */
    public boolean init(Context context) {
        SyncLogger.info(TAG, "init");
        if (context == null) {
            return false;
        }

        if (this.initialized) {
            return true;
        }

        this.dataBase = new SyncDataBase(context);

        this.initialized = true;

        return true;

    }

    /**
     * Writes every field of data as a new row, except that user_id comes from the session rather
     * than data.userId. Returns true regardless of the insert result; addTextMapping is the add
     * method that passes that result back.
     */
    public boolean insertMapping(MappingData data) {

        SyncLogger.info(TAG, "add");
        String userId = SyncSession.getInstance().getUserId();

        ContentValues values = new ContentValues();
        values.put("luid", data.luid);
        values.put("guid", data.guid);
        values.put("cid", data.cid);
        values.put("user_id", userId);
        values.put("res_type", data.resType);
        values.put("md5", data.etag);
        values.put("path", data.path);
        values.put("refid", data.refId);
        values.put("is_deleted", data.deleted);
        values.put("time_stamp", data.timeStamp);

        this.dataBase.insertMapping(SyncContract.CONTENT_URI, values);
        return true;
    }

    /**
     * Deletes every row of the given user, not the session user. An empty id returns false before
     * any delete is made, and a null id throws at isEmpty. The true result does not reflect how
     * many rows were removed.
     */
    public boolean deleteByUserId(String userId) {

        if (userId.isEmpty()) {
            return false;
        }
        String log = String.format("delete by uid %s", new Object[] { userId });
        SyncLogger.debug(TAG, log);

        String selection = String.format("%s = ?", new Object[] { "user_id" });
        this.dataBase.deleteMapping(SyncContract.CONTENT_URI, selection, new String[] { userId });
        return true;
    }

    /**
     * Sets guid on all of the session user's rows with this luid. Returns true whether or not any
     * row matched.
     */
    public boolean updateGuid(String luid, String guid) {
        String log = String.format("add guid luid %s, guid is %s", new Object[] { luid, guid });
        SyncLogger.debug(TAG, log);
        ContentValues values = new ContentValues();
        values.put("guid", guid);

        String userId = SyncSession.getInstance().getUserId();

        String selection = String.format("%s = ? AND %s = ?", new Object[] { "user_id", "luid" });
        this.dataBase.updateMapping(SyncContract.CONTENT_URI, values, selection, new String[] { userId, luid });
        return true;

    }

    /**
     * Inserts a text row with res_type 1, is_deleted 0 and empty cid, path and refid. Returns
     * SyncDataBase.insertMapping's result, which is false when the insert yields no row id or
     * throws.
     */
    public boolean addTextMapping(String luid, String guid, String eTag, long timeStamp) {

        String log = String.format("add text luid %s, guid is %s, md5 is %s timeStamp is %d", new Object[] { luid, guid, eTag, timeStamp });
        SyncLogger.debug(TAG, log);

        String userId = SyncSession.getInstance().getUserId();

        ContentValues values = new ContentValues();
        values.put("luid", luid);
        values.put("guid", guid);
        values.put("cid", "");
        values.put("user_id", userId);
        values.put("res_type", 1);
        values.put("md5", eTag);
        values.put("path", "");
        values.put("refid", "");
        values.put("is_deleted", 0);
        values.put("time_stamp", timeStamp);

        return this.dataBase.insertMapping(SyncContract.CONTENT_URI, values);

    }

    /**
     * Changes only md5 and time_stamp on the session user's rows with this luid; guid, path and
     * deletion state keep their values. Returns true even when no row matches.
     */
    public boolean updateTextMapping(String luid, String eTag, long timeStamp) {
        String.format("update text luid %s, md5 is %s timeStamp is %d", new Object[] { luid, eTag, timeStamp });
        ContentValues values = new ContentValues();
        values.put("md5", eTag);
        values.put("time_stamp", timeStamp);

        String userId = SyncSession.getInstance().getUserId();

        String selection = String.format("%s = ? AND %s = ?", new Object[] { "user_id", "luid" });
        this.dataBase.updateMapping(SyncContract.CONTENT_URI, values, selection, new String[] { userId, luid });
        return true;
    }

    /**
     * Inserts a file row with res_type 0, is_deleted 0 and an empty cid. Unlike addTextMapping, it
     * returns true regardless of the insert result.
     */
    public boolean addFileMapping(String luid, String guid, String path, String eTag, String refId, long timeStamp) {
        String log = String.format("add file luid %s, guid is %s, path is %s, md5 is %s, refid is %s, timeStamp is %d", new Object[] { luid, guid, path, eTag, refId, timeStamp });
        SyncLogger.debug(TAG, log);
        String userId = SyncSession.getInstance().getUserId();

        ContentValues values = new ContentValues();
        values.put("luid", luid);
        values.put("guid", guid);
        values.put("cid", "");
        values.put("user_id", userId);
        values.put("res_type", 0);
        values.put("md5", eTag);
        values.put("path", path);
        values.put("refid", refId);
        values.put("is_deleted", 0);
        values.put("time_stamp", timeStamp);

        this.dataBase.insertMapping(SyncContract.CONTENT_URI, values);
        return true;
    }

    /**
     * Updates md5, path, refid and time_stamp for the session user's rows with this luid; guid,
     * res_type and is_deleted are left unchanged.
     */
    public boolean updateFileMapping(String luid, String path, String eTag, String refId, long timeStamp) {
        String log = String.format("update file luid %s, path is %s, md5 is %s,refluid is %s timeStamp is %d", new Object[] { luid, path, eTag, refId, timeStamp });
        SyncLogger.debug(TAG, log);
        ContentValues values = new ContentValues();
        values.put("md5", eTag);
        values.put("path", path);
        values.put("refid", refId);
        values.put("time_stamp", timeStamp);

        String userId = SyncSession.getInstance().getUserId();

        String selection = String.format("%s = ? AND %s = ?", new Object[] { "user_id", "luid" });
        this.dataBase.updateMapping(SyncContract.CONTENT_URI, values, selection, new String[] { userId, luid });
        return true;
    }

    /**
     * Returns all of the session user's rows sorted by guid, then by res_type, so rows sharing a
     * guid sit next to each other. For example, a guid with res_type 0 and 1 rows yields the 0 row
     * first.
     */
    public ArrayList<MappingData> getAllMappings() {

        SyncLogger.info(TAG, "get all form DB");
        String selectId = SyncSession.getInstance().getUserId();
        String selection = String.format("%s = ?", new Object[] { "user_id" });
        String orderBy = String.format("%s, %s", new Object[] { "guid", "res_type" });
        Cursor queryCursor = this.dataBase.queryMapping(SyncContract.CONTENT_URI, null, selection, new String[] { selectId }, orderBy, null);
        return parseCursor(queryCursor);
    }

    /**
     * Removes the session user's rows with this guid, for both res_type values.
     */
    public boolean deleteByGuid(String guid) {
        String log = String.format("delete by guid %s", new Object[] { guid });
        SyncLogger.debug(TAG, log);

        String userId = SyncSession.getInstance().getUserId();

        String selection = String.format("%s = ? AND %s = ?", new Object[] { "user_id", "guid" });
        this.dataBase.deleteMapping(SyncContract.CONTENT_URI, selection, new String[] { userId, guid });
        return true;
    }

    /**
     * Overwrites only md5, the column the other methods fill with the etag, on the session user's
     * rows with this luid.
     */
    public boolean updateFileTag(String luid, String fileTag) {
        String log = String.format("add fileTag luid %s, fileTag is %s", new Object[] { luid, fileTag });
        SyncLogger.debug(TAG, log);
        ContentValues values = new ContentValues();
        values.put("md5", fileTag);
        String userId = SyncSession.getInstance().getUserId();
        String selection = String.format("%s = ? AND %s = ?", new Object[] { "user_id", "luid" });
        this.dataBase.updateMapping(SyncContract.CONTENT_URI, values, selection, new String[] { userId, luid });
        return true;
    }

    /**
     * Logs every row in the table for all users, ordered by luid and then md5, both descending.
     * The column reads sit inside the try, so an IllegalStateException from the cursor ends the
     * dump early and the cursor is still closed afterwards.
     */
    public void dumpMappings() {
        String log;
        SyncLogger.info(TAG, "************** db mapping start **************");
        String.format("%s = ? AND %s = ?", new Object[] { "guid", "user_id" });
        String orderBy = String.format("%s DESC, %s DESC", new Object[] { "luid", "md5" });
        Cursor queryCursor = this.dataBase.queryMapping(SyncContract.CONTENT_URI, null, null, null, orderBy, null);

        if (queryCursor == null) {
            SyncLogger.info(TAG, "************** db mapping end **************");
            return;
        }

        try {

            if (queryCursor.getCount() > 0) {
                while (queryCursor.moveToNext()) {
                    String id = queryCursor.getString(queryCursor.getColumnIndex("_id"));

                    log = String.format("id : %s", new Object[] { id });
                    SyncLogger.debug(TAG, log);
                    log = String.format("luid : %s", new Object[] { queryCursor.getString(queryCursor.getColumnIndex("luid")) });
                    SyncLogger.debug(TAG, log);
                    log = String.format("guid : %s", new Object[] { queryCursor.getString(queryCursor.getColumnIndex("guid")) });
                    SyncLogger.debug(TAG, log);
                    log = String.format("user id : %s", new Object[] { queryCursor.getString(queryCursor.getColumnIndex("user_id")) });
                    SyncLogger.debug(TAG, log);
                    log = String.format("res type : %d", new Object[] { Integer.valueOf(queryCursor.getInt(queryCursor.getColumnIndex("res_type"))) });
                    SyncLogger.debug(TAG, log);
                    log = String.format("md5 : %s", new Object[] { queryCursor.getString(queryCursor.getColumnIndex("md5")) });
                    SyncLogger.debug(TAG, log);
                    log = String.format("path : %s", new Object[] { queryCursor.getString(queryCursor.getColumnIndex("path")) });
                    SyncLogger.debug(TAG, log);
                    log = String.format("ref id : %s", new Object[] { queryCursor.getString(queryCursor.getColumnIndex("refid")) });
                    SyncLogger.debug(TAG, log);
                    log = String.format("is delete : %d", new Object[] { Integer.valueOf(queryCursor.getInt(queryCursor.getColumnIndex("is_deleted"))) });
                    SyncLogger.debug(TAG, log);
                    log = String.format("timeStamp : %d", new Object[] { Long.valueOf(queryCursor.getLong(queryCursor.getColumnIndex("time_stamp"))) });
                    SyncLogger.debug(TAG, log);
                    SyncLogger.debug(TAG, "****************************");

                }
            }

        } catch (IllegalStateException ex) {

        }
        queryCursor.close();
        SyncLogger.debug(TAG, "************** db mapping end **************");

    }

    /**
     * Hard-deletes the session user's rows with this luid, whereas markAppDeleted and
     * markServerDeleted only flag them.
     */
    public boolean deleteByLuid(String luid) {
        String log = String.format("delete by luid %s", new Object[] { luid });
        SyncLogger.debug(TAG, log);

        String userId = SyncSession.getInstance().getUserId();

        String selection = String.format("%s = ? AND %s = ?", new Object[] { "user_id", "luid" });
        this.dataBase.deleteMapping(SyncContract.CONTENT_URI, selection, new String[] { userId, luid });
        return true;
    }

    /**
     * Deletes rows whose luid or whose refid equals luid, using two separate deletes. With an
     * empty userId both deletes match any user. Otherwise the != conditions match only users other
     * than userId, so that user's own rows are kept. An empty luid returns false before anything
     * is deleted.
     */
    public boolean deleteByUserIdAndLuid(String userId, String luid) {

        if (luid.isEmpty()) {
            return false;
        }

        if (userId.isEmpty()) {
            String log = String.format("delete by uid is empty and luid %s", new Object[] { luid });
            SyncLogger.debug(TAG, log);

            String selection = String.format("%s = ?", new Object[] { "luid" });
            this.dataBase.deleteMapping(SyncContract.CONTENT_URI, selection, new String[] { luid });

            // This second pass removes rows that point at this luid through refid, such as file
            // rows added with it as refId.
            String selectionTwo = String.format("%s = ?", new Object[] { "refid" });
            this.dataBase.deleteMapping(SyncContract.CONTENT_URI, selectionTwo, new String[] { luid });


        } else {
            String log = String.format("delete by uid %s and luid %s", new Object[] { userId, luid });
            SyncLogger.debug(TAG, log);

            String selection = String.format("%s != ? AND %s = ?", new Object[] { "user_id", "luid" });
            this.dataBase.deleteMapping(SyncContract.CONTENT_URI, selection, new String[] { userId, luid });

            String selectionTwo = String.format("%s != ? AND %s = ?", new Object[] { "user_id", "refid" });
            this.dataBase.deleteMapping(SyncContract.CONTENT_URI, selectionTwo, new String[] { userId, luid });

        }

        return true;
    }

    /**
     * Soft-deletes by setting is_deleted to 1. The row stays, and getNodesToDelete, which selects
     * 2, does not return it.
     */
    public boolean markAppDeleted(String luid) {

        String log = String.format("delete by app %s", new Object[] { luid });
        SyncLogger.debug(TAG, log);

        ContentValues values = new ContentValues();
        values.put("is_deleted", 1);

        String userId = SyncSession.getInstance().getUserId();

        String selection = String.format("%s = ? AND %s = ?", new Object[] { "user_id", "luid" });
        this.dataBase.updateMapping(SyncContract.CONTENT_URI, values, selection, new String[] { userId, luid });

        return true;
    }

    /**
     * Sets is_deleted to 2, the value getNodesToDelete selects. The rows stay until one of the
     * delete methods removes them.
     */
    public boolean markServerDeleted(String luid) {
        String log = String.format("delete by server %s", new Object[] { luid });
        SyncLogger.debug(TAG, log);

        ContentValues values = new ContentValues();
        values.put("is_deleted", 2);
        String userId = SyncSession.getInstance().getUserId();
        String selection = String.format("%s = ? AND %s = ?", new Object[] { "user_id", "luid" });
        this.dataBase.updateMapping(SyncContract.CONTENT_URI, values, selection, new String[] { userId, luid });
        return true;

    }

}

/*
 * Stores dots in SQLite through one shared helper: the dot table holds one row per generated key,
 * and dot_time holds one row per event of that key. A trigger deletes a key's event rows when its
 * dot row is deleted, so deleteDots clears both tables. Saving tasks call insertDotItem, the
 * upload handler calls deleteDots after a successful upload, and loadAllDotItems rebuilds the
 * items by joining the two tables.
 */
package com.valvario;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.calrorix.sdk.libdotting.DotItem;

import java.util.HashMap;

/**
 * SQLite数据库帮助类
 */
public class DotDatabaseHelper extends SQLiteOpenHelper {

    private static String TAG = "ue";
    private static boolean debug;

    /**
     * onUpgrade brings a version 1 database to this version by adding dot_time and the trigger;
     * any further version needs its own step there.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "teddot.db";

    private static final String TABLE_DOT = "dot";
    private static final String COLUMN_DOT_KEY = "col_key";
    private static final String COLUMN_DOT_COUNT = "col_count";
    private static final String TABLE_DOT_TIME = "dot_time";
    private static final String COLUMN_DOT_TIME_DOT_ID = "dot_id";
    private static final String COLUMN_DOT_TIME_EVENT_TIME = "event_time";
    private static final String COLUMN_DOT_TIME_EVENT_TYPE = "event_type";

    /**
     * 用于创建dot表的SQL语句
     */
    private static final String createDotTableSql = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DOT
            + " ("
            + COLUMN_DOT_KEY
            + " VARCHAR(100) PRIMARY KEY, "
            + COLUMN_DOT_COUNT
            + " INTEGER);";

    /**
     * id is an INTEGER PRIMARY KEY, so SQLite fills it in; event_time is kept as text.
     */
    private static final String createDotTimeTableSql = "CREATE TABLE IF NOT EXISTS "
            + TABLE_DOT_TIME
            + " ("
            + "id"
            + " INTEGER PRIMARY KEY, "
            + COLUMN_DOT_TIME_DOT_ID
            + " VARCHAR(100), "
            + COLUMN_DOT_TIME_EVENT_TIME
            + " VARCHAR(15), "
            + COLUMN_DOT_TIME_EVENT_TYPE
            + " INTEGER);";

    /**
     * Has no IF NOT EXISTS, so running it on a database that already has the trigger fails.
     */
    private static final String createDotTriggerSql = "CREATE TRIGGER trigger_dot_time_delete "
            + "AFTER DELETE ON " + TABLE_DOT + " FOR EACH ROW "
            + " BEGIN "
            + " DELETE FROM " + TABLE_DOT_TIME + " WHERE "
            + COLUMN_DOT_TIME_DOT_ID + "=" + "old." + COLUMN_DOT_KEY + ";"
            + "END;";

    /**
     * 用于创建dot表的索引语句
     */
    private static final String createIndexSql = "CREATE UNIQUE INDEX IF NOT EXISTS i_n_k on "
            + TABLE_DOT
            + " ("
            + COLUMN_DOT_KEY
            + ");";

    /**
     * 用于查询dot数据的语句
     */
    private static final String queryDotsSql = "SELECT "
            + TABLE_DOT
            + "."
            + COLUMN_DOT_KEY
            + ","
            + TABLE_DOT
            + "."
            + COLUMN_DOT_COUNT
            + ","
            + TABLE_DOT_TIME
            + "."
            + COLUMN_DOT_TIME_EVENT_TIME
            + ","
            + TABLE_DOT_TIME
            + "."
            + COLUMN_DOT_TIME_EVENT_TYPE
            + " FROM "
            + TABLE_DOT
            + ", "
            + TABLE_DOT_TIME
            + " WHERE "
            + TABLE_DOT
            + "."
            + COLUMN_DOT_KEY
            + "="
            + TABLE_DOT_TIME
            + "."
            + COLUMN_DOT_TIME_DOT_ID;

    private static volatile DotDatabaseHelper instance;

    /**
     * Double-checked locking on the volatile field creates one helper per process. The helper
     * holds the application context when there is one, and the context passed on later calls is
     * ignored.
     */
    public static DotDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DotDatabaseHelper.class) {
                if (instance == null) {
                    Context appContext = (context == null || context.getApplicationContext() == null) ? context : context.getApplicationContext();
                    instance = new DotDatabaseHelper(appContext);
                }
            }
        }
        return instance;
    }

    private DotDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs only for a fresh database and creates both tables, the index and the trigger in the
     * current layout.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(createDotTableSql);
        db.execSQL(createDotTimeTableSql);
        db.execSQL(createIndexSql);
        db.execSQL(createDotTriggerSql);
    }

    /**
     * From version 1 it adds dot_time and the trigger in one transaction. If either statement
     * fails, the error is logged and the transaction rolls back, leaving the database without the
     * new table. Other old versions are left unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        Log.d(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ".");

        int version = oldVersion;
        if (version == 1) {

            if (newVersion <= 1)
                return;

            db.beginTransaction();
            try {
                // 新增表
                db.execSQL(createDotTimeTableSql);
                db.execSQL(createDotTriggerSql);

                db.setTransactionSuccessful();
            } catch (Throwable ex) {
                Log.e(TAG, ex.getMessage(), ex);
            } finally {
                db.endTransaction();
            }
        }

    }

    /**
     * 从数据库中读取所有的打点信息
     */
    public HashMap<String, DotItem> loadAllDotItems() {
        // Returns null, not an empty map, when there are no rows or the query fails. Because the
        // query is an inner join, a key with no event rows is not returned.
        SQLiteDatabase db = getWritableDatabase();
        if (db == null)
            return null;

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(queryDotsSql, null);
            if (null != cursor && cursor.moveToFirst()) {
                final int count = cursor.getCount();
                HashMap<String, DotItem> dotItems = new HashMap<>(count);
                // Rows arrive one per event. The first row for a key builds the item from the
                // cursor, and later rows add their time and type to its event list, so a key with
                // three events yields one item.
                do {
                    String key = cursor.getString(0);
                    if (dotItems.containsKey(key)) {
                        dotItems.get(key).getEventTimeList().add(new DotItem.EventTime(cursor.getString(2), cursor.getInt(3)));
                    } else {
                        dotItems.put(key, DotItem.from(cursor));
                    }
                } while (cursor.moveToNext());
                return dotItems;
            } else {
                return null;
            }
        } catch (Exception e) {
            if (debug)
                Log.e(TAG, "Query all dotting data failed. e: " + e);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                try {
                    cursor.close();
                } catch (Exception e1) {
                    if (debug)
                        Log.e(TAG, "Close cursor failed. e: " + e1);
                }
            }
        }
    }

    /**
     * 将一条dot item保存到数据库中
     */
    public boolean insertDotItem(DotItem dotItem) {
        SQLiteDatabase db = getWritableDatabase();
        if (db == null)
            return false;

        if (dotItem.getEventTimeList() == null || dotItem.getEventTimeList().isEmpty())
            return false;

        String key = dotItem.getGeneratedKey();

        ContentValues values = new ContentValues(2);
        values.put(COLUMN_DOT_KEY, key); // 因为下面用了一个唯一性插入，所以这个不会有重复
        values.put(COLUMN_DOT_COUNT, 1);

        // The dot row and all event rows go in one transaction, so an exception while inserting
        // events rolls back the whole item. A second insert for the same key fails on the primary
        // key and is ignored, so the count stays 1 and only the new event rows are added.
        try {
            db.beginTransaction();
            try {
                db.insertOrThrow(TABLE_DOT, null, values);
            } catch (SQLiteException e) {
                // insert failed for duplicated.
            }

            for (final DotItem.EventTime event : dotItem.getEventTimeList()) {
                ContentValues timeValues = new ContentValues(3);
                timeValues.put(COLUMN_DOT_TIME_DOT_ID, key);
                timeValues.put(COLUMN_DOT_TIME_EVENT_TIME, event.getEventTime());
                timeValues.put(COLUMN_DOT_TIME_EVENT_TYPE, event.getEventType());
                db.insert(TABLE_DOT_TIME, null, timeValues);
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * 删除已经上传过的dots
     */
    public boolean deleteDots(String[] keys) {
        // Builds one placeholder per key, so three keys give col_key in(?,?,?). Deleting the dot
        // rows fires the trigger, which removes their event rows too.
        if (keys == null || keys.length <= 0)
            return false;

        SQLiteDatabase db = getWritableDatabase();
        if (db == null)
            return false;

        String selection;
        StringBuilder sb = new StringBuilder(" in(?");
        for (int i = 0; i < keys.length - 1; ++i) {
            sb.append(",?");
        }
        selection = COLUMN_DOT_KEY + sb.append(")").toString();

        db.delete(TABLE_DOT, selection, keys);

        return true;
    }
}

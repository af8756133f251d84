/*
 * Owns the SQLite file sync.db and its single mapping table, and runs every query, insert, update
 * and delete for MappingDao. Query, update and delete first check the Uri against a matcher that
 * recognises only authority xuisyncsdk with path sync; insert skips that check. Each operation
 * runs inside a lock on the SyncDataBase class, so calls from all instances and threads are
 * serialised. Creating or upgrading the database drops and recreates the table, so existing rows
 * do not survive a version change.
 */
package com.syteza.sync.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.syteza.sync.util.SyncLogger;

public class SyncDataBase extends SQLiteOpenHelper {
    public static final String TAG = "SyncDataBase";

    private static final UriMatcher uriMatcher;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("xuisyncsdk", "sync", 1);
    }

    public SyncDataBase(Context context) {
        // Schema version 1; raising it routes through onUpgrade, which recreates the table empty.
        super(context, "sync.db", null, 1);
    }

    /**
     * Drops any existing mapping table before creating it, so running this on a populated database
     * discards all rows. SQL failures are logged and rethrown to the caller.
     */
    private void createMappingTable(SQLiteDatabase db) {
        SyncLogger.info(TAG, "createLogsTable.....");

        final String createTableMappingSql = "CREATE TABLE mapping"
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "luid TEXT, "
                + "guid TEXT, "
                + "cid TEXT, "
                + "user_id LONG, "
                + "res_type TEXT, "
                + "md5 TEXT, "
                + "path TEXT, "
                + "refid TEXT, "
                + "is_deleted INTEGER, "
                + "time_stamp LONG" + ");";


        SyncLogger.info(TAG, createTableMappingSql);
        try {
            db.execSQL("DROP TABLE IF EXISTS mapping");
            db.execSQL(createTableMappingSql);
        } catch (SQLException ex) {
            SyncLogger.info(TAG, "couldn't create table in mapping database");
            throw ex;
        }

    }

    /**
     * Returns the open cursor. The class lock is released on return, and the caller must close the
     * cursor. An unknown Uri throws IllegalArgumentException rather than returning null, and a
     * null projection returns all columns.
     */
    public Cursor queryMapping(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        synchronized (SyncDataBase.class) {

            SQLiteDatabase db = this.getReadableDatabase();

            switch (uriMatcher.match(uri)) {
                case UriMatcher.NO_MATCH:
                    SyncLogger.debug(TAG, "querying unknown URI: " + uri);
                    throw new IllegalArgumentException("Unknown URI: " + uri);
                default:
                    return db.query("mapping", projection, selection, selectionArgs, null, null, sortOrder, limit);
            }
        }
    }

    /**
     * Ignores uri. Returns false when insert reports row id -1 or throws; a thrown exception is
     * caught and logged, not propagated. setTransactionSuccessful is still called after a -1
     * result, when there is nothing to commit.
     */
    public boolean insertMapping(Uri uri, ContentValues values) {
        synchronized (SyncDataBase.class) {
            boolean returnValue = true;
            SQLiteDatabase db = this.getWritableDatabase();

            db.beginTransaction();
            try {

                long rowId = db.insert("mapping", null, values);

                if (-1L == rowId) {
                    SyncLogger.info(TAG, "couldn't insert into mapping database");
                    returnValue = false;
                }
                db.setTransactionSuccessful();

            } catch (Exception ec) {
                returnValue = false;
                ec.printStackTrace();
                SyncLogger.info(TAG, ec.toString());
            } finally {
                // End transaction
                db.endTransaction();
            }
            return returnValue;
        }
    }

    /**
     * Runs without an explicit transaction. Returns true only when at least one row changed. An
     * unmatched Uri throws UnsupportedOperationException to the caller.
     */
    public boolean updateMapping(Uri uri, ContentValues values, String where, String[] whereArgs) {
        synchronized (SyncDataBase.class) {
            SQLiteDatabase db = this.getWritableDatabase();

            switch (uriMatcher.match(uri)) {
                case 1:
                    SyncLogger.debug(TAG, "updating URI: " + uri);
                    return db.update("mapping", values, where, whereArgs) > 0;
                default:
                    SyncLogger.debug(TAG, "updating unknown/invalid URI: " + uri);
                    throw new UnsupportedOperationException("Cannot update URI: " + uri);
            }

        }
    }

    /**
     * Returns true only when at least one row was deleted. The unknown-Uri exception is thrown
     * inside the try, so it is caught and logged and the method returns false instead of
     * propagating it. setTransactionSuccessful is skipped on that path.
     */
    public boolean deleteMapping(Uri uri, String selection, String[] args) {
        synchronized (SyncDataBase.class) {
            SQLiteDatabase db = this.getWritableDatabase();

            int returnValue = 0;

            db.beginTransaction();
            try {

                switch (uriMatcher.match(uri)) {
                    case 1:
                        returnValue = db.delete("mapping", selection, args);
                        break;
                    default:
                        SyncLogger.debug(TAG, "deleting unknown/invalid URI: " + uri);
                        throw new UnsupportedOperationException("Cannot delete URI: " + uri);
                }

                db.setTransactionSuccessful();

            } catch (Exception ec) {
                ec.printStackTrace();
                SyncLogger.info(TAG, ec.toString());
            } finally {
                // End transaction
                db.endTransaction();
            }

            return returnValue > 0;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SyncLogger.info(TAG, "onCreate SQLiteDatabase");
        onUpgrade(db, 0, 1);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int older, int newer) {
        SyncLogger.info(TAG, "onUpgrade oldver:" + older + " newver:" + newer);

        this.createMappingTable(db);

    }

}

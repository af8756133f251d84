/*
 * Stores marker and corrector rows in a private SQLite file, yellowpage.db, and serves them
 * through the standard ContentProvider calls. Each call picks its table from the URI's last path
 * segment and runs the matching SQLiteDatabase call with the caller's selection as given. Every
 * insert, delete or update then notifies that same URI.
 */
package com.calrorix.sdk.yellow.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The user's own yellow-page data: numbers the user marked (marker: number, tag) and names the
 * user corrected (corrector: number, name), at content://com.calrorix.sdk.yellow/TABLE. Each
 * change is told to observers of the table's URI.
 */
public class YellowPageProvider extends ContentProvider {
    public static final String AUTHORITY = "com.calrorix.sdk.yellow";
    public static final Uri BASE_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * The same URI as BASE_URI; table() rejects it because it has no table segment.
     */
    public static final Uri CONTENT_URI = BASE_URI;

    private SQLiteOpenHelper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "yellowpage.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created, at version 1; onUpgrade does
            // nothing.
            db.execSQL("CREATE TABLE marker (_id INTEGER PRIMARY KEY, number TEXT, tag TEXT, time INTEGER)");
            db.execSQL("CREATE TABLE corrector (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (!"marker".equals(table) && !"corrector".equals(table)) {
            throw new IllegalArgumentException("Unknown table: " + uri);
        }
        return table;
    }

    private void changed(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + AUTHORITY + "." + table(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when no row is inserted, and that
        // number is appended to the URI as it is.
        long id = helper.getWritableDatabase().insert(table(uri), null, values);
        changed(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // The notification goes out even when no row matched and n is 0.
        changed(uri);
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        changed(uri);
        return n;
    }
}

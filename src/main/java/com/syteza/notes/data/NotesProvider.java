/*
 * Content provider over the database from NotesDbHelper. It maps six URI patterns to three tables:
 * "note" to notes_v2, "file" to files and "note_old" to notes, each with a "/#" form that targets
 * one row by _id. The id forms become an "_id=?" selection ANDed with the caller's selection, with
 * the id put first in the arguments. Row-changing writes notify observers of the URI and refresh
 * widgets through WidgetHelper, and query results are registered for those notifications. The old
 * notes table supports only query and bulk delete, and call reports the note count from
 * NoteRepository.
 */
package com.syteza.notes.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import g3.WidgetHelper;

import h2.NotesDbHelper;

import i2.NoteRepository;

import r2.Logger;

public class NotesProvider extends ContentProvider {

    private static final int NOTES = 1;
    private static final int NOTES_ID = 2;
    private static final int NOTEFILES = 3;
    private static final int NOTEFILES_ID = 4;
    private static final int OLD_NOTES = 5;
    private static final int OLD_NOTES_ID = 6;

    /**
     * Matches URIs under the authority "com.syteza.notes.provider". An unmatched URI gives
     * NO_MATCH (-1), which each operation's default case turns into an IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private NotesDbHelper dbHelper;

    static {
        uriMatcher.addURI("com.syteza.notes.provider", "note", NOTES);
        uriMatcher.addURI("com.syteza.notes.provider", "note/#", NOTES_ID);
        uriMatcher.addURI("com.syteza.notes.provider", "file", NOTEFILES);
        uriMatcher.addURI("com.syteza.notes.provider", "file/#", NOTEFILES_ID);
        uriMatcher.addURI("com.syteza.notes.provider", "note_old", OLD_NOTES);
        uriMatcher.addURI("com.syteza.notes.provider", "note_old/#", OLD_NOTES_ID);
    }

    /**
     * Puts the id first so it binds to the leading "_id=?" placeholder, before the caller's own ?
     * placeholders. Example: arg "7" with whereArgs ["a"] gives ["7","a"]; with null whereArgs it
     * gives ["7"].
     */
    private String[] prependArg(String arg, String[] whereArgs) {
        if (whereArgs == null) {
            return new String[]{arg};
        }
        String[] newArgs = new String[whereArgs.length + 1];
        newArgs[0] = arg;
        System.arraycopy(whereArgs, 0, newArgs, 1, whereArgs.length);
        return newArgs;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only "getNotesNum" is handled, and it returns the count under key "NOTES_NUM"; any other
        // method goes to the default ContentProvider.call.
        if (method.equals("getNotesNum")) {
            Bundle bundle = new Bundle();
            int notesNum = NoteRepository.getInstance().getNotesCount();
            Logger.log("notesNum:" + notesNum);
            bundle.putInt("NOTES_NUM", notesNum);
            return bundle;
        }
        return super.call(method, arg, extras);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affectedRows;

        switch (uriMatcher.match(uri)) {
            case NOTES:
                affectedRows = db.delete("notes_v2", where, whereArgs);
                break;
            case NOTES_ID:
                // For "note/7", getPathSegments() is ["note","7"], so get(1) is "7". With where
                // "title=?", the selection becomes "_id=? AND (title=?)" and the arguments are
                // ["7", title].
                affectedRows = db.delete(
                        "notes_v2",
                        "_id=?" + andSelectionClause(where),
                        prependArg(uri.getPathSegments().get(1), whereArgs)
                );
                break;
            case NOTEFILES:
                affectedRows = db.delete("files", where, whereArgs);
                break;
            case NOTEFILES_ID:
                affectedRows = db.delete(
                        "files",
                        "_id=?" + andSelectionClause(where),
                        prependArg(uri.getPathSegments().get(1), whereArgs)
                );
                break;
            case OLD_NOTES:
                affectedRows = db.delete("notes", where, whereArgs);
                break;
            case OLD_NOTES_ID:
                affectedRows = 0;// NOT SUPPORTED
                break;
            default:
                throw new IllegalArgumentException("unknown URI = " + uri);
        }

        // Observers and widgets are notified only when at least one row was removed; a delete that
        // matches nothing is silent.
        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            WidgetHelper.updateWidgets(getContext());
        }
        return affectedRows;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long affectedId;

        switch (uriMatcher.match(uri)) {
            case NOTES:
                affectedId = db.insert("notes_v2", null, values);
                break;
            case NOTEFILES:
                affectedId = db.insert("files", null, values);
                break;
            case NOTES_ID:
            case NOTEFILES_ID:
            case OLD_NOTES:
            case OLD_NOTES_ID:
            default:
                throw new IllegalArgumentException("unknown URI = " + uri);
        }

        // Unlike delete and update, insert notifies and refreshes widgets for every call.
        // db.insert returns -1 when the row is not inserted, and that value becomes the appended
        // id.
        WidgetHelper.updateWidgets(getContext());
        getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(uri, affectedId), null);

        return ContentUris.withAppendedId(uri, affectedId);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports that the provider loaded; every operation gets its database from
        // this one helper.
        dbHelper = new NotesDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs,
                        String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;

        // Each selection argument goes through SqlInputChecker.check before any table is read, and
        // each path id in the id cases below is checked the same way.
        if (whereArgs != null) {
            for (String arg : whereArgs) {
                SqlInputChecker.check(arg);
            }
        }

        switch (uriMatcher.match(uri)) {
            case NOTES:
                cursor = db.query("notes_v2", projection, where, whereArgs,
                        null, null, sortOrder);
                break;
            case NOTES_ID:
                String noteId = uri.getPathSegments().get(1);
                SqlInputChecker.check(noteId);
                cursor = db.query("notes_v2", projection,
                        "_id=?" + andSelectionClause(where),
                        prependArg(noteId, whereArgs),
                        null, null, sortOrder);
                break;
            case NOTEFILES:
                cursor = db.query("files", projection, where, whereArgs,
                        null, null, sortOrder);
                break;
            case NOTEFILES_ID:
                String fileId = uri.getPathSegments().get(1);
                SqlInputChecker.check(fileId);
                cursor = db.query("files", projection,
                        "_id=?" + andSelectionClause(where),
                        prependArg(fileId, whereArgs),
                        null, null, sortOrder);
                break;
            case OLD_NOTES:
                cursor = db.query("notes", projection, where, whereArgs,
                        null, null, sortOrder);
                break;
            case OLD_NOTES_ID:
                cursor = null; // NOT SUPPORTED
                break;
            default:
                throw new IllegalArgumentException("unknown URI = " + uri);
        }

        // Registers the cursor for change notifications on the requested URI, so it learns of the
        // notifyChange calls made by insert, update and delete. This is skipped for the null
        // OLD_NOTES_ID result.
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int affectedRows;

        // Update has no case for the old notes table, so both OLD_NOTES and OLD_NOTES_ID fall to
        // the default case and throw.
        switch (uriMatcher.match(uri)) {
            case NOTES:
                affectedRows = db.update("notes_v2", values, where, whereArgs);
                break;
            case NOTES_ID:
                affectedRows = db.update(
                        "notes_v2",
                        values,
                        "_id=?" + andSelectionClause(where),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;
            case NOTEFILES_ID:
                affectedRows = db.update(
                        "files",
                        values,
                        "_id=?" + andSelectionClause(where),
                        prependArg(uri.getPathSegments().get(1), whereArgs));
                break;
            case NOTEFILES:
                affectedRows = db.update("files", values, where, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("unknown URI = " + uri);
        }

        if (affectedRows > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
            WidgetHelper.updateWidgets(getContext());
        }
        return affectedRows;
    }

    /**
     * Parentheses keep an OR in the caller's clause inside the _id restriction: "a=1 OR b=2"
     * becomes " AND (a=1 OR b=2)". A null or empty clause adds nothing.
     */
    private String andSelectionClause(String where) {
        return TextUtils.isEmpty(where) ? "" : " AND (" + where + ")";
    }
}

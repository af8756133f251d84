/*
 * Maps Note objects to and from rows of the SQLite table notes_v2 through Room, implementing the
 * NoteDao interface. Writes go through three entity adapters (insert-or-replace, delete by _id and
 * update by _id), three precompiled shared delete statements and one delete statement that is
 * built per call. Each write runs inside a transaction that is marked successful only after its
 * statement finishes without throwing, so a failure rolls the whole call back. Reads acquire a
 * pooled RoomSQLiteQuery, run it through DBUtil.query and copy each cursor row column by column
 * into a new Note. They then close the cursor and release the query in a finally block. Each
 * instance method calls assertNotSuspendingTransaction before touching the database, and all of
 * them share the one RoomDatabase given to the constructor.
 */
package com.syteza.notes.data.source.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.notes.data.entity.Note;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements NoteDao against a single RoomDatabase. Every field is final and set once in the
 * constructor, so the adapters and shared statements are created a single time per instance and
 * reused by all later calls.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDao_Impl implements NoteDao {
    // The database that every method runs on. It opens and ends the transactions, compiles the
    // statements for the adapters and shared statements, and backs the read queries run through
    // DBUtil.query. Because the same instance backs every adapter, a transaction opened on it also
    // covers the adapter statements executed inside that transaction.
    private final RoomDatabase __db;

    // Writes whole notes with INSERT OR REPLACE and is used by insert and insertAll. Its bind
    // method fills 34 parameters in the exact column order of its query, so any change to one must
    // be made to the other as well.
    private final EntityInsertionAdapter<Note> __insertionAdapterOfNote;

    // Deletes by primary key only. It binds just the note's _id, so the other fields of the passed
    // note play no part in deciding which row is removed.
    private final EntityDeletionOrUpdateAdapter<Note> __deletionAdapterOfNote;

    // Overwrites all 34 columns of the row whose _id matches the note's id. It binds 35
    // parameters, and the last one is the _id used in the WHERE clause.
    private final EntityDeletionOrUpdateAdapter<Note> __updateAdapterOfNote;

    // Compiled once and reused by deleteById. Each acquire must be paired with a release so that
    // the cached statement is free again for the next call.
    private final SharedSQLiteStatement __preparedStmtOfDeleteById;

    // Shared statement for deleteByUuid. It uses the same acquire and release pairing as the by-id
    // delete.
    private final SharedSQLiteStatement __preparedStmtOfDeleteByUuid;

    // Shared parameterless statement for deleteAll, which removes every row of notes_v2.
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    // Builds every adapter and shared statement against the given database. None of them compiles
    // SQL at this point: their createQuery methods run only when a statement is first acquired, so
    // an error in the SQL text shows up on first use rather than at construction.
    public NoteDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        // Anonymous insertion adapter: createQuery supplies the SQL and bind copies a Note into
        // it. The insert and insertAll methods run it through insertAndReturnId and insert.
        this.__insertionAdapterOfNote = new EntityInsertionAdapter<Note>(__db) {
            @Override
            public String createQuery() {
                // With OR REPLACE, a new row that clashes with a stored one on _id, or on any
                // other unique constraint the table has, deletes the old row and writes the new
                // one in its place instead of failing. The 34 placeholders match the column list
                // one to one, at positions 1 to 34.
                return "INSERT OR REPLACE INTO `notes_v2` (`_id`,`uuid`,`title`,`summary`,`plain`,`first_img`,`data`,`ink_folder`,`ink_files`,`img_folder`,`img_files`,`voice_folder`,`voice_files`,`created_time`,`modified_time`,`alerted_time`,`pen_size`,`auto_shape_pen_size`,`water_pen_size`,`pen_type`,`pen_color`,`water_pen_color`,`auto_shape_color`,`rubber_type`,`rubber_size`,`is_dark`,`folder_id`,`is_upload`,`ai_notes_id`,`ai_notes_time`,`ai_notes_type`,`ai_notes_status`,`ai_notes_image`,`is_memo_source`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Copies one Note into the 34 parameters. Each index matches the column's place in the
            // INSERT list, so reordering either side would store values in the wrong columns.
            // Reference-typed fields are null-checked and bound as SQL NULL, while primitive
            // fields are bound directly.
            @Override
            public void bind(SupportSQLiteStatement stmt, Note value) {
                // _id is a boxed Long. A null id is stored as NULL rather than raising an error,
                // and the key the row then receives is decided by the table's own column
                // definition.
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                // The text fields from uuid through voice_files, positions 2 to 13, all follow the
                // same pattern: null becomes SQL NULL, and any other value is bound as text.
                if (value.getUuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUuid());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getSummary() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSummary());
                }
                if (value.getPlain() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPlain());
                }
                if (value.getFirstImg() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFirstImg());
                }
                if (value.getData() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getData());
                }
                if (value.getInkFolder() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getInkFolder());
                }
                if (value.getInkFiles() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getInkFiles());
                }
                if (value.getImgFolder() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImgFolder());
                }
                if (value.getImgFiles() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getImgFiles());
                }
                if (value.getVoiceFolder() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getVoiceFolder());
                }
                if (value.getVoiceFiles() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getVoiceFiles());
                }
                // From position 14 onward the values come from primitive getters, so there is
                // nothing to null-check. The three times are bound as 64-bit integers without
                // conversion.
                stmt.bindLong(14, value.getCreatedTime());
                stmt.bindLong(15, value.getModifiedTime());
                stmt.bindLong(16, value.getAlertedTime());
                // The pen, colour and rubber settings are widened to long by bindLong. A negative
                // int such as -1 is therefore stored as -1 and reads back unchanged through
                // getInt.
                stmt.bindLong(17, value.getPenSize());
                stmt.bindLong(18, value.getAutoShapePenSize());
                stmt.bindLong(19, value.getWaterPenSize());
                stmt.bindLong(20, value.getPenType());
                stmt.bindLong(21, value.getPenColor());
                stmt.bindLong(22, value.getWaterPenColor());
                stmt.bindLong(23, value.getAutoShapeColor());
                stmt.bindLong(24, value.getRubberType());
                stmt.bindLong(25, value.getRubberSize());
                final int _tmp;
                // SQLite has no boolean type, so is_dark is written as 1 for true and 0 for false.
                // The readers turn any nonzero stored value back into true.
                _tmp = value.isDark() ? 1 : 0;
                stmt.bindLong(26, _tmp);
                stmt.bindLong(27, value.getFolderId());
                final int _tmp_1;
                // is_upload at position 28 uses the same 1/0 encoding, read through the getUpload
                // getter.
                _tmp_1 = value.getUpload() ? 1 : 0;
                stmt.bindLong(28, _tmp_1);
                // ai_notes_id at position 29 and ai_notes_image at position 33 are the nullable
                // text fields at the end of the row. The three values between them are primitives
                // and are bound as they are.
                if (value.getAiNotesId() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getAiNotesId());
                }
                // Positions 30 to 32 take ai_notes_time, ai_notes_type and the value of
                // getAiNoteStatus. That last getter's name differs from its column,
                // ai_notes_status, so a search for the column name alone will not find it.
                stmt.bindLong(30, value.getAiNotesTime());
                stmt.bindLong(31, value.getAiNotesType());
                stmt.bindLong(32, value.getAiNoteStatus());
                if (value.getAiNotesImage() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.getAiNotesImage());
                }
                final int _tmp_2;
                // is_memo_source is the last column and also uses the 1/0 encoding. Once position
                // 34 is bound, every placeholder of the INSERT has a value.
                _tmp_2 = value.isMemoSource() ? 1 : 0;
                stmt.bindLong(34, _tmp_2);
            }
        };
        // Delete adapter: handle(note) binds the note, runs this statement and returns how many
        // rows were removed.
        this.__deletionAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
            @Override
            public String createQuery() {
                // Matches on _id only. A note whose other fields differ from the stored row is
                // still deleted as long as its id matches.
                return "DELETE FROM `notes_v2` WHERE `_id` = ?";
            }

            // Binds only position 1. A null id binds NULL, and because _id = NULL is never true in
            // SQL, the delete then removes nothing and handle reports 0.
            @Override
            public void bind(SupportSQLiteStatement stmt, Note value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
            }
        };
        // Update adapter used by update(Note...). handleMultiple runs it once per note and adds up
        // the changed-row counts.
        this.__updateAdapterOfNote = new EntityDeletionOrUpdateAdapter<Note>(__db) {
            @Override
            public String createQuery() {
                // Writes every column, _id included, to the row whose current _id equals the bound
                // key. OR ABORT makes a constraint violation undo this statement and raise an
                // error; in update that error skips setTransactionSuccessful, so the whole batch
                // is rolled back.
                return "UPDATE OR ABORT `notes_v2` SET `_id` = ?,`uuid` = ?,`title` = ?,`summary` = ?,`plain` = ?,`first_img` = ?,`data` = ?,`ink_folder` = ?,`ink_files` = ?,`img_folder` = ?,`img_files` = ?,`voice_folder` = ?,`voice_files` = ?,`created_time` = ?,`modified_time` = ?,`alerted_time` = ?,`pen_size` = ?,`auto_shape_pen_size` = ?,`water_pen_size` = ?,`pen_type` = ?,`pen_color` = ?,`water_pen_color` = ?,`auto_shape_color` = ?,`rubber_type` = ?,`rubber_size` = ?,`is_dark` = ?,`folder_id` = ?,`is_upload` = ?,`ai_notes_id` = ?,`ai_notes_time` = ?,`ai_notes_type` = ?,`ai_notes_status` = ?,`ai_notes_image` = ?,`is_memo_source` = ? WHERE `_id` = ?";
            }

            // Positions 1 to 34 are bound exactly as in the insertion adapter, so a column change
            // must be made in both bind methods and both queries.
            @Override
            public void bind(SupportSQLiteStatement stmt, Note value) {
                if (value.getId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindLong(1, value.getId());
                }
                if (value.getUuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUuid());
                }
                if (value.getTitle() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTitle());
                }
                if (value.getSummary() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSummary());
                }
                if (value.getPlain() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPlain());
                }
                if (value.getFirstImg() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getFirstImg());
                }
                if (value.getData() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getData());
                }
                if (value.getInkFolder() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getInkFolder());
                }
                if (value.getInkFiles() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getInkFiles());
                }
                if (value.getImgFolder() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getImgFolder());
                }
                if (value.getImgFiles() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getImgFiles());
                }
                if (value.getVoiceFolder() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getVoiceFolder());
                }
                if (value.getVoiceFiles() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getVoiceFiles());
                }
                // The primitive columns from created_time onward carry no null checks here either,
                // matching the insertion adapter position for position.
                stmt.bindLong(14, value.getCreatedTime());
                stmt.bindLong(15, value.getModifiedTime());
                stmt.bindLong(16, value.getAlertedTime());
                stmt.bindLong(17, value.getPenSize());
                stmt.bindLong(18, value.getAutoShapePenSize());
                stmt.bindLong(19, value.getWaterPenSize());
                stmt.bindLong(20, value.getPenType());
                stmt.bindLong(21, value.getPenColor());
                stmt.bindLong(22, value.getWaterPenColor());
                stmt.bindLong(23, value.getAutoShapeColor());
                stmt.bindLong(24, value.getRubberType());
                stmt.bindLong(25, value.getRubberSize());
                final int _tmp;
                // The booleans use the same 1/0 encoding as on insert, so a stored row and an
                // updated row look identical to the readers.
                _tmp = value.isDark() ? 1 : 0;
                stmt.bindLong(26, _tmp);
                stmt.bindLong(27, value.getFolderId());
                final int _tmp_1;
                _tmp_1 = value.getUpload() ? 1 : 0;
                stmt.bindLong(28, _tmp_1);
                if (value.getAiNotesId() == null) {
                    stmt.bindNull(29);
                } else {
                    stmt.bindString(29, value.getAiNotesId());
                }
                stmt.bindLong(30, value.getAiNotesTime());
                stmt.bindLong(31, value.getAiNotesType());
                stmt.bindLong(32, value.getAiNoteStatus());
                if (value.getAiNotesImage() == null) {
                    stmt.bindNull(33);
                } else {
                    stmt.bindString(33, value.getAiNotesImage());
                }
                final int _tmp_2;
                _tmp_2 = value.isMemoSource() ? 1 : 0;
                stmt.bindLong(34, _tmp_2);
                // Position 35 is the key in the WHERE clause. Both it and position 1 come from
                // getId, so the row keeps its _id. A null id makes the WHERE clause match nothing,
                // and the update count for that note is 0.
                if (value.getId() == null) {
                    stmt.bindNull(35);
                } else {
                    stmt.bindLong(35, value.getId());
                }
            }
        };
        // Shared statement behind deleteById. Its query text never changes, so it can be compiled
        // once and reused.
        this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // deleteById binds the single placeholder as text, not as a number.
                final String _query = "DELETE FROM notes_v2 WHERE _id=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteByUuid = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row with this uuid. If several rows share the value, all of them
                // are deleted and deleteByUuid returns their total count.
                final String _query = "DELETE FROM notes_v2 WHERE uuid=?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every row is removed; the table itself remains.
                final String _query = "DELETE FROM notes_v2";
                return _query;
            }
        };
    }

    // Lists the type converter classes this DAO relies on. The list is empty because every column
    // maps directly to a string, a boxed Long or a primitive.
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    // Inserts any number of notes in one transaction, so either all rows are written or, if one
    // insert throws, none are. Clashing rows are replaced as the insertion adapter's query
    // specifies, and no row ids are returned.
    @Override
    public void insertAll(final Note... note) {
        // Throws if the current thread is inside a suspending transaction started elsewhere,
        // instead of running this blocking write there. Every method of this class makes the same
        // check before touching the database.
        __db.assertNotSuspendingTransaction();
        // The transaction begins before the insert so that the batch commits as one unit.
        // setTransactionSuccessful marks it for commit, and endTransaction in the finally block
        // then commits, or rolls back when an exception skipped the mark.
        __db.beginTransaction();
        try {
            // Runs the adapter once for each element of the array, in array order. An empty array
            // inserts nothing and commits an empty transaction.
            __insertionAdapterOfNote.insert(note);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    // Inserts one note and returns the rowid that SQLite reports for the written row. When OR
    // REPLACE removes an older clashing row, the id returned is the one of the newly written row.
    @Override
    public long insert(final Note note) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The result is captured before the commit but returned only after endTransaction in
            // the finally block has run. If ending the transaction throws, that exception takes
            // the place of the return value.
            final long _result = __insertionAdapterOfNote.insertAndReturnId(note);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes the row whose _id equals the note's id and returns the number of rows removed. The
    // call uses the same commit-or-rollback transaction pattern as the other writes.
    @Override
    public int delete(final Note note) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // _total starts at 0 and takes the count from handle. A note with a null id, or an id
            // not in the table, gives 0.
            _total += __deletionAdapterOfNote.handle(note);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Updates any number of notes in one transaction and returns the total rows changed. For
    // example, with three notes of which one is no longer stored, the result is 2. If any update
    // aborts on a constraint, the transaction stays unmarked and all earlier updates in the batch
    // are rolled back.
    @Override
    public int update(final Note... note) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            int _total = 0;
            // handleMultiple binds and runs the update adapter for each note in turn and sums the
            // per-statement counts.
            _total += __updateAdapterOfNote.handleMultiple(note);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    // Deletes rows by _id, given as a string, and returns how many were removed. Unlike
    // delete(Note), it uses a shared precompiled statement instead of an entity adapter, so no
    // Note object is needed.
    @Override
    public int deleteById(final String id) {
        __db.assertNotSuspendingTransaction();
        // Takes the cached statement. It must be handed back with release, which the finally block
        // does even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
        int _argIndex = 1;
        // A null id binds NULL, which matches no row, so the call returns 0 instead of failing.
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        // Binding happens before the transaction starts; only executing the delete has to be
        // inside it.
        __db.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows the DELETE removed, and that number
            // is what the caller receives.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // The transaction is ended first, committing or rolling back, and the statement is
            // released after that. Both steps run even when execution throws.
            __db.endTransaction();
            __preparedStmtOfDeleteById.release(_stmt);
        }
    }

    // Follows the same flow as deleteById, keyed on uuid: bind, run inside a transaction, return
    // the row count, then release the shared statement.
    @Override
    public int deleteByUuid(final String uuid) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUuid.acquire();
        int _argIndex = 1;
        // A null uuid binds NULL, and uuid = NULL is never true, so nothing is deleted and the
        // result is 0.
        if (uuid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uuid);
        }
        __db.beginTransaction();
        try {
            // Every row carrying the uuid is removed and counted, so two rows with the same uuid
            // give a result of 2.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteByUuid.release(_stmt);
        }
    }

    // Empties notes_v2 inside a transaction and returns the number of rows removed. On an empty
    // table the result is 0.
    @Override
    public int deleteAll() {
        __db.assertNotSuspendingTransaction();
        // There are no parameters to bind, so the statement goes from acquire straight to
        // execution.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
            // Releasing the statement here lets the next deleteAll call reuse the compiled
            // statement.
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    // Returns every note, with the newest modified_time first. An empty table gives an empty list,
    // never null.
    @Override
    public List<Note> getAll() {
        // The column list is spelled out with aliases, which fixes each column's position in the
        // cursor: _id is 0, uuid is 1, and so on up to is_memo_source at 33. The loop reads by
        // these fixed positions, so the list and the reads must stay in step. Rows with equal
        // modified_time come back in an order SQLite chooses.
        final String _sql = "SELECT `notes_v2`.`_id` AS `_id`, `notes_v2`.`uuid` AS `uuid`, `notes_v2`.`title` AS `title`, `notes_v2`.`summary` AS `summary`, `notes_v2`.`plain` AS `plain`, `notes_v2`.`first_img` AS `first_img`, `notes_v2`.`data` AS `data`, `notes_v2`.`ink_folder` AS `ink_folder`, `notes_v2`.`ink_files` AS `ink_files`, `notes_v2`.`img_folder` AS `img_folder`, `notes_v2`.`img_files` AS `img_files`, `notes_v2`.`voice_folder` AS `voice_folder`, `notes_v2`.`voice_files` AS `voice_files`, `notes_v2`.`created_time` AS `created_time`, `notes_v2`.`modified_time` AS `modified_time`, `notes_v2`.`alerted_time` AS `alerted_time`, `notes_v2`.`pen_size` AS `pen_size`, `notes_v2`.`auto_shape_pen_size` AS `auto_shape_pen_size`, `notes_v2`.`water_pen_size` AS `water_pen_size`, `notes_v2`.`pen_type` AS `pen_type`, `notes_v2`.`pen_color` AS `pen_color`, `notes_v2`.`water_pen_color` AS `water_pen_color`, `notes_v2`.`auto_shape_color` AS `auto_shape_color`, `notes_v2`.`rubber_type` AS `rubber_type`, `notes_v2`.`rubber_size` AS `rubber_size`, `notes_v2`.`is_dark` AS `is_dark`, `notes_v2`.`folder_id` AS `folder_id`, `notes_v2`.`is_upload` AS `is_upload`, `notes_v2`.`ai_notes_id` AS `ai_notes_id`, `notes_v2`.`ai_notes_time` AS `ai_notes_time`, `notes_v2`.`ai_notes_type` AS `ai_notes_type`, `notes_v2`.`ai_notes_status` AS `ai_notes_status`, `notes_v2`.`ai_notes_image` AS `ai_notes_image`, `notes_v2`.`is_memo_source` AS `is_memo_source` FROM notes_v2 order by modified_time desc";
        // Takes a pooled query object with zero argument slots. It must be released after use,
        // which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the query on __db. The false argument asks for no in-memory copy of the cursor, and
        // null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The list is sized from the row count up front, so it does not grow while rows are
            // added.
            final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
            // moveToNext starts before the first row, so the loop visits each row once and does
            // not run at all for an empty result.
            while (_cursor.moveToNext()) {
                final Note _item;
                _item = new Note();
                final Long _tmpId;
                // _id is read into a boxed Long so that a stored NULL comes back as null rather
                // than as a number.
                if (_cursor.isNull(0)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(0);
                }
                _item.setId(_tmpId);
                final String _tmpUuid;
                // The text columns from uuid through voice_files, positions 1 to 12, are each
                // checked with isNull first, so a NULL in the database becomes a null field on the
                // Note.
                if (_cursor.isNull(1)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(1);
                }
                _item.setUuid(_tmpUuid);
                final String _tmpTitle;
                if (_cursor.isNull(2)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(2);
                }
                _item.setTitle(_tmpTitle);
                final String _tmpSummary;
                if (_cursor.isNull(3)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(3);
                }
                _item.setSummary(_tmpSummary);
                final String _tmpPlain;
                if (_cursor.isNull(4)) {
                    _tmpPlain = null;
                } else {
                    _tmpPlain = _cursor.getString(4);
                }
                _item.setPlain(_tmpPlain);
                final String _tmpFirstImg;
                if (_cursor.isNull(5)) {
                    _tmpFirstImg = null;
                } else {
                    _tmpFirstImg = _cursor.getString(5);
                }
                _item.setFirstImg(_tmpFirstImg);
                final String _tmpData;
                if (_cursor.isNull(6)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(6);
                }
                _item.setData(_tmpData);
                final String _tmpInkFolder;
                if (_cursor.isNull(7)) {
                    _tmpInkFolder = null;
                } else {
                    _tmpInkFolder = _cursor.getString(7);
                }
                _item.setInkFolder(_tmpInkFolder);
                final String _tmpInkFiles;
                if (_cursor.isNull(8)) {
                    _tmpInkFiles = null;
                } else {
                    _tmpInkFiles = _cursor.getString(8);
                }
                _item.setInkFiles(_tmpInkFiles);
                final String _tmpImgFolder;
                if (_cursor.isNull(9)) {
                    _tmpImgFolder = null;
                } else {
                    _tmpImgFolder = _cursor.getString(9);
                }
                _item.setImgFolder(_tmpImgFolder);
                final String _tmpImgFiles;
                if (_cursor.isNull(10)) {
                    _tmpImgFiles = null;
                } else {
                    _tmpImgFiles = _cursor.getString(10);
                }
                _item.setImgFiles(_tmpImgFiles);
                final String _tmpVoiceFolder;
                if (_cursor.isNull(11)) {
                    _tmpVoiceFolder = null;
                } else {
                    _tmpVoiceFolder = _cursor.getString(11);
                }
                _item.setVoiceFolder(_tmpVoiceFolder);
                final String _tmpVoiceFiles;
                if (_cursor.isNull(12)) {
                    _tmpVoiceFiles = null;
                } else {
                    _tmpVoiceFiles = _cursor.getString(12);
                }
                _item.setVoiceFiles(_tmpVoiceFiles);
                // From created_time onward, columns map to primitives and are read without a NULL
                // check.
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(13);
                _item.setCreatedTime(_tmpCreatedTime);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(14);
                _item.setModifiedTime(_tmpModifiedTime);
                final long _tmpAlertedTime;
                _tmpAlertedTime = _cursor.getLong(15);
                _item.setAlertedTime(_tmpAlertedTime);
                final int _tmpPenSize;
                _tmpPenSize = _cursor.getInt(16);
                _item.setPenSize(_tmpPenSize);
                final int _tmpAutoShapePenSize;
                _tmpAutoShapePenSize = _cursor.getInt(17);
                _item.setAutoShapePenSize(_tmpAutoShapePenSize);
                final int _tmpWaterPenSize;
                _tmpWaterPenSize = _cursor.getInt(18);
                _item.setWaterPenSize(_tmpWaterPenSize);
                final int _tmpPenType;
                _tmpPenType = _cursor.getInt(19);
                _item.setPenType(_tmpPenType);
                final int _tmpPenColor;
                _tmpPenColor = _cursor.getInt(20);
                _item.setPenColor(_tmpPenColor);
                final int _tmpWaterPenColor;
                _tmpWaterPenColor = _cursor.getInt(21);
                _item.setWaterPenColor(_tmpWaterPenColor);
                final int _tmpAutoShapeColor;
                _tmpAutoShapeColor = _cursor.getInt(22);
                _item.setAutoShapeColor(_tmpAutoShapeColor);
                // rubber_type and rubber_size are read as long, unlike the other pen and colour
                // settings, which are read as int.
                final long _tmpRubberType;
                _tmpRubberType = _cursor.getLong(23);
                _item.setRubberType(_tmpRubberType);
                final long _tmpRubberSize;
                _tmpRubberSize = _cursor.getLong(24);
                _item.setRubberSize(_tmpRubberSize);
                final boolean _tmpIsDark;
                final int _tmp;
                // is_dark is stored as an integer. Any value other than 0 means true, so 1 gives
                // true and 0 gives false.
                _tmp = _cursor.getInt(25);
                _tmpIsDark = _tmp != 0;
                _item.setDark(_tmpIsDark);
                final int _tmpFolderId;
                _tmpFolderId = _cursor.getInt(26);
                _item.setFolderId(_tmpFolderId);
                final boolean _tmpIsUpload;
                final int _tmp_1;
                // is_upload at position 27 goes through the same integer-to-boolean conversion.
                _tmp_1 = _cursor.getInt(27);
                _tmpIsUpload = _tmp_1 != 0;
                _item.setUpload(_tmpIsUpload);
                final String _tmpAiNotesId;
                // ai_notes_id at position 28 is nullable text and is checked the same way as the
                // earlier string columns.
                if (_cursor.isNull(28)) {
                    _tmpAiNotesId = null;
                } else {
                    _tmpAiNotesId = _cursor.getString(28);
                }
                _item.setAiNotesId(_tmpAiNotesId);
                final int _tmpAiNotesTime;
                _tmpAiNotesTime = _cursor.getInt(29);
                _item.setAiNotesTime(_tmpAiNotesTime);
                final int _tmpAiNotesType;
                _tmpAiNotesType = _cursor.getInt(30);
                _item.setAiNotesType(_tmpAiNotesType);
                final int _tmpAiNoteStatus;
                _tmpAiNoteStatus = _cursor.getInt(31);
                _item.setAiNoteStatus(_tmpAiNoteStatus);
                final String _tmpAiNotesImage;
                if (_cursor.isNull(32)) {
                    _tmpAiNotesImage = null;
                } else {
                    _tmpAiNotesImage = _cursor.getString(32);
                }
                _item.setAiNotesImage(_tmpAiNotesImage);
                final boolean _tmpIsMemoSource;
                final int _tmp_2;
                // is_memo_source at position 33 is the last column of the row. The finished note
                // is then appended in cursor order, which keeps the modified_time ordering.
                _tmp_2 = _cursor.getInt(33);
                _tmpIsMemoSource = _tmp_2 != 0;
                _item.setMemoSource(_tmpIsMemoSource);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the query object goes back to Room's pool. Both steps
            // run even when reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every note whose uuid appears in the given list, in whatever order SQLite produces.
    // Uuids that match no row are simply absent from the result. ids must not be null, because its
    // size is read first.
    @Override
    public List<Note> getNoteByUuids(final List<String> ids) {
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        // The IN list has to be built on each call, because the number of placeholders depends on
        // the list size.
        _stringBuilder.append("SELECT * FROM notes_v2 where uuid IN (");
        final int _inputSize = ids.size();
        // For three uuids the SQL becomes SELECT * FROM notes_v2 where uuid IN (?,?,?). For an
        // empty list it becomes IN (), which SQLite accepts and which matches no row, so the
        // result is an empty list.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // No other parameters come before the list, so the argument count is just the list size.
        // Each slot counts against SQLite's limit on host parameters in one statement.
        final int _argCount = 0 + _inputSize;
        // acquire may return a pooled object with more capacity than requested, but only the first
        // _argCount slots take part in the query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Placeholders are bound in list order starting at 1. A null entry binds NULL, which never
        // equals any uuid. A duplicate entry only binds the same value twice and does not produce
        // duplicate rows.
        for (String _item : ids) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        __db.assertNotSuspendingTransaction();
        // The query runs only after every placeholder is bound, using no cursor copy and no
        // cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // SELECT * returns columns in the table's own order, so each index is looked up by
            // name once, before the loop. A column missing from the table makes this throw before
            // any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfPlain = CursorUtil.getColumnIndexOrThrow(_cursor, "plain");
            final int _cursorIndexOfFirstImg = CursorUtil.getColumnIndexOrThrow(_cursor, "first_img");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfInkFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_folder");
            final int _cursorIndexOfInkFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_files");
            final int _cursorIndexOfImgFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "img_folder");
            final int _cursorIndexOfImgFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "img_files");
            final int _cursorIndexOfVoiceFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_folder");
            final int _cursorIndexOfVoiceFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_files");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
            final int _cursorIndexOfAlertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alerted_time");
            final int _cursorIndexOfPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_size");
            final int _cursorIndexOfAutoShapePenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_pen_size");
            final int _cursorIndexOfWaterPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_size");
            final int _cursorIndexOfPenType = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_type");
            final int _cursorIndexOfPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_color");
            final int _cursorIndexOfWaterPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_color");
            final int _cursorIndexOfAutoShapeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_color");
            final int _cursorIndexOfRubberType = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_type");
            final int _cursorIndexOfRubberSize = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_size");
            final int _cursorIndexOfIsDark = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dark");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfIsUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload");
            final int _cursorIndexOfAiNotesId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_id");
            final int _cursorIndexOfAiNotesTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_time");
            final int _cursorIndexOfAiNotesType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_type");
            final int _cursorIndexOfAiNoteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_status");
            final int _cursorIndexOfAiNotesImage = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_image");
            final int _cursorIndexOfIsMemoSource = CursorUtil.getColumnIndexOrThrow(_cursor, "is_memo_source");
            // Rows are copied one by one into new Note objects using the looked-up indices. The
            // handling of each column matches the fixed-position readers in getAll.
            final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Note _item_1;
                _item_1 = new Note();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item_1.setId(_tmpId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item_1.setUuid(_tmpUuid);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _item_1.setTitle(_tmpTitle);
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                _item_1.setSummary(_tmpSummary);
                final String _tmpPlain;
                if (_cursor.isNull(_cursorIndexOfPlain)) {
                    _tmpPlain = null;
                } else {
                    _tmpPlain = _cursor.getString(_cursorIndexOfPlain);
                }
                _item_1.setPlain(_tmpPlain);
                final String _tmpFirstImg;
                if (_cursor.isNull(_cursorIndexOfFirstImg)) {
                    _tmpFirstImg = null;
                } else {
                    _tmpFirstImg = _cursor.getString(_cursorIndexOfFirstImg);
                }
                _item_1.setFirstImg(_tmpFirstImg);
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                _item_1.setData(_tmpData);
                final String _tmpInkFolder;
                if (_cursor.isNull(_cursorIndexOfInkFolder)) {
                    _tmpInkFolder = null;
                } else {
                    _tmpInkFolder = _cursor.getString(_cursorIndexOfInkFolder);
                }
                _item_1.setInkFolder(_tmpInkFolder);
                final String _tmpInkFiles;
                if (_cursor.isNull(_cursorIndexOfInkFiles)) {
                    _tmpInkFiles = null;
                } else {
                    _tmpInkFiles = _cursor.getString(_cursorIndexOfInkFiles);
                }
                _item_1.setInkFiles(_tmpInkFiles);
                final String _tmpImgFolder;
                if (_cursor.isNull(_cursorIndexOfImgFolder)) {
                    _tmpImgFolder = null;
                } else {
                    _tmpImgFolder = _cursor.getString(_cursorIndexOfImgFolder);
                }
                _item_1.setImgFolder(_tmpImgFolder);
                final String _tmpImgFiles;
                if (_cursor.isNull(_cursorIndexOfImgFiles)) {
                    _tmpImgFiles = null;
                } else {
                    _tmpImgFiles = _cursor.getString(_cursorIndexOfImgFiles);
                }
                _item_1.setImgFiles(_tmpImgFiles);
                final String _tmpVoiceFolder;
                if (_cursor.isNull(_cursorIndexOfVoiceFolder)) {
                    _tmpVoiceFolder = null;
                } else {
                    _tmpVoiceFolder = _cursor.getString(_cursorIndexOfVoiceFolder);
                }
                _item_1.setVoiceFolder(_tmpVoiceFolder);
                final String _tmpVoiceFiles;
                if (_cursor.isNull(_cursorIndexOfVoiceFiles)) {
                    _tmpVoiceFiles = null;
                } else {
                    _tmpVoiceFiles = _cursor.getString(_cursorIndexOfVoiceFiles);
                }
                _item_1.setVoiceFiles(_tmpVoiceFiles);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _item_1.setCreatedTime(_tmpCreatedTime);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _item_1.setModifiedTime(_tmpModifiedTime);
                final long _tmpAlertedTime;
                _tmpAlertedTime = _cursor.getLong(_cursorIndexOfAlertedTime);
                _item_1.setAlertedTime(_tmpAlertedTime);
                final int _tmpPenSize;
                _tmpPenSize = _cursor.getInt(_cursorIndexOfPenSize);
                _item_1.setPenSize(_tmpPenSize);
                final int _tmpAutoShapePenSize;
                _tmpAutoShapePenSize = _cursor.getInt(_cursorIndexOfAutoShapePenSize);
                _item_1.setAutoShapePenSize(_tmpAutoShapePenSize);
                final int _tmpWaterPenSize;
                _tmpWaterPenSize = _cursor.getInt(_cursorIndexOfWaterPenSize);
                _item_1.setWaterPenSize(_tmpWaterPenSize);
                final int _tmpPenType;
                _tmpPenType = _cursor.getInt(_cursorIndexOfPenType);
                _item_1.setPenType(_tmpPenType);
                final int _tmpPenColor;
                _tmpPenColor = _cursor.getInt(_cursorIndexOfPenColor);
                _item_1.setPenColor(_tmpPenColor);
                final int _tmpWaterPenColor;
                _tmpWaterPenColor = _cursor.getInt(_cursorIndexOfWaterPenColor);
                _item_1.setWaterPenColor(_tmpWaterPenColor);
                final int _tmpAutoShapeColor;
                _tmpAutoShapeColor = _cursor.getInt(_cursorIndexOfAutoShapeColor);
                _item_1.setAutoShapeColor(_tmpAutoShapeColor);
                final long _tmpRubberType;
                _tmpRubberType = _cursor.getLong(_cursorIndexOfRubberType);
                _item_1.setRubberType(_tmpRubberType);
                final long _tmpRubberSize;
                _tmpRubberSize = _cursor.getLong(_cursorIndexOfRubberSize);
                _item_1.setRubberSize(_tmpRubberSize);
                final boolean _tmpIsDark;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDark);
                _tmpIsDark = _tmp != 0;
                _item_1.setDark(_tmpIsDark);
                final int _tmpFolderId;
                _tmpFolderId = _cursor.getInt(_cursorIndexOfFolderId);
                _item_1.setFolderId(_tmpFolderId);
                final boolean _tmpIsUpload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsUpload);
                _tmpIsUpload = _tmp_1 != 0;
                _item_1.setUpload(_tmpIsUpload);
                final String _tmpAiNotesId;
                if (_cursor.isNull(_cursorIndexOfAiNotesId)) {
                    _tmpAiNotesId = null;
                } else {
                    _tmpAiNotesId = _cursor.getString(_cursorIndexOfAiNotesId);
                }
                _item_1.setAiNotesId(_tmpAiNotesId);
                final int _tmpAiNotesTime;
                _tmpAiNotesTime = _cursor.getInt(_cursorIndexOfAiNotesTime);
                _item_1.setAiNotesTime(_tmpAiNotesTime);
                final int _tmpAiNotesType;
                _tmpAiNotesType = _cursor.getInt(_cursorIndexOfAiNotesType);
                _item_1.setAiNotesType(_tmpAiNotesType);
                final int _tmpAiNoteStatus;
                _tmpAiNoteStatus = _cursor.getInt(_cursorIndexOfAiNoteStatus);
                _item_1.setAiNoteStatus(_tmpAiNoteStatus);
                final String _tmpAiNotesImage;
                if (_cursor.isNull(_cursorIndexOfAiNotesImage)) {
                    _tmpAiNotesImage = null;
                } else {
                    _tmpAiNotesImage = _cursor.getString(_cursorIndexOfAiNotesImage);
                }
                _item_1.setAiNotesImage(_tmpAiNotesImage);
                final boolean _tmpIsMemoSource;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsMemoSource);
                _tmpIsMemoSource = _tmp_2 != 0;
                _item_1.setMemoSource(_tmpIsMemoSource);
                // Each note is added as soon as its last column, is_memo_source, has been read, so
                // a failure partway through a row leaves that row out of the list.
                _result.add(_item_1);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Looks up a note by _id, passed as a string, and returns it, or null when no row matches.
    @Override
    public Note getById(final String id) {
        // Unlike getAll, this query uses SELECT *, so the readers resolve column positions by
        // name.
        final String _sql = "SELECT * FROM notes_v2 where _id=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null id binds NULL; _id=NULL is never true, so the lookup returns null.
        if (id == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, id);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // The index lookups by name run even when the query returns no rows, so a missing
            // column throws whether or not the id exists.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfPlain = CursorUtil.getColumnIndexOrThrow(_cursor, "plain");
            final int _cursorIndexOfFirstImg = CursorUtil.getColumnIndexOrThrow(_cursor, "first_img");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfInkFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_folder");
            final int _cursorIndexOfInkFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_files");
            final int _cursorIndexOfImgFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "img_folder");
            final int _cursorIndexOfImgFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "img_files");
            final int _cursorIndexOfVoiceFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_folder");
            final int _cursorIndexOfVoiceFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_files");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
            final int _cursorIndexOfAlertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alerted_time");
            final int _cursorIndexOfPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_size");
            final int _cursorIndexOfAutoShapePenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_pen_size");
            final int _cursorIndexOfWaterPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_size");
            final int _cursorIndexOfPenType = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_type");
            final int _cursorIndexOfPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_color");
            final int _cursorIndexOfWaterPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_color");
            final int _cursorIndexOfAutoShapeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_color");
            final int _cursorIndexOfRubberType = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_type");
            final int _cursorIndexOfRubberSize = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_size");
            final int _cursorIndexOfIsDark = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dark");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfIsUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload");
            final int _cursorIndexOfAiNotesId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_id");
            final int _cursorIndexOfAiNotesTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_time");
            final int _cursorIndexOfAiNotesType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_type");
            final int _cursorIndexOfAiNoteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_status");
            final int _cursorIndexOfAiNotesImage = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_image");
            final int _cursorIndexOfIsMemoSource = CursorUtil.getColumnIndexOrThrow(_cursor, "is_memo_source");
            final Note _result;
            // Only the first row of the cursor is read; any further matching rows are ignored.
            if (_cursor.moveToFirst()) {
                _result = new Note();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.setUuid(_tmpUuid);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _result.setTitle(_tmpTitle);
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                _result.setSummary(_tmpSummary);
                final String _tmpPlain;
                if (_cursor.isNull(_cursorIndexOfPlain)) {
                    _tmpPlain = null;
                } else {
                    _tmpPlain = _cursor.getString(_cursorIndexOfPlain);
                }
                _result.setPlain(_tmpPlain);
                final String _tmpFirstImg;
                if (_cursor.isNull(_cursorIndexOfFirstImg)) {
                    _tmpFirstImg = null;
                } else {
                    _tmpFirstImg = _cursor.getString(_cursorIndexOfFirstImg);
                }
                _result.setFirstImg(_tmpFirstImg);
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                _result.setData(_tmpData);
                final String _tmpInkFolder;
                if (_cursor.isNull(_cursorIndexOfInkFolder)) {
                    _tmpInkFolder = null;
                } else {
                    _tmpInkFolder = _cursor.getString(_cursorIndexOfInkFolder);
                }
                _result.setInkFolder(_tmpInkFolder);
                final String _tmpInkFiles;
                if (_cursor.isNull(_cursorIndexOfInkFiles)) {
                    _tmpInkFiles = null;
                } else {
                    _tmpInkFiles = _cursor.getString(_cursorIndexOfInkFiles);
                }
                _result.setInkFiles(_tmpInkFiles);
                final String _tmpImgFolder;
                if (_cursor.isNull(_cursorIndexOfImgFolder)) {
                    _tmpImgFolder = null;
                } else {
                    _tmpImgFolder = _cursor.getString(_cursorIndexOfImgFolder);
                }
                _result.setImgFolder(_tmpImgFolder);
                final String _tmpImgFiles;
                if (_cursor.isNull(_cursorIndexOfImgFiles)) {
                    _tmpImgFiles = null;
                } else {
                    _tmpImgFiles = _cursor.getString(_cursorIndexOfImgFiles);
                }
                _result.setImgFiles(_tmpImgFiles);
                final String _tmpVoiceFolder;
                if (_cursor.isNull(_cursorIndexOfVoiceFolder)) {
                    _tmpVoiceFolder = null;
                } else {
                    _tmpVoiceFolder = _cursor.getString(_cursorIndexOfVoiceFolder);
                }
                _result.setVoiceFolder(_tmpVoiceFolder);
                final String _tmpVoiceFiles;
                if (_cursor.isNull(_cursorIndexOfVoiceFiles)) {
                    _tmpVoiceFiles = null;
                } else {
                    _tmpVoiceFiles = _cursor.getString(_cursorIndexOfVoiceFiles);
                }
                _result.setVoiceFiles(_tmpVoiceFiles);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _result.setCreatedTime(_tmpCreatedTime);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _result.setModifiedTime(_tmpModifiedTime);
                final long _tmpAlertedTime;
                _tmpAlertedTime = _cursor.getLong(_cursorIndexOfAlertedTime);
                _result.setAlertedTime(_tmpAlertedTime);
                final int _tmpPenSize;
                _tmpPenSize = _cursor.getInt(_cursorIndexOfPenSize);
                _result.setPenSize(_tmpPenSize);
                final int _tmpAutoShapePenSize;
                _tmpAutoShapePenSize = _cursor.getInt(_cursorIndexOfAutoShapePenSize);
                _result.setAutoShapePenSize(_tmpAutoShapePenSize);
                final int _tmpWaterPenSize;
                _tmpWaterPenSize = _cursor.getInt(_cursorIndexOfWaterPenSize);
                _result.setWaterPenSize(_tmpWaterPenSize);
                final int _tmpPenType;
                _tmpPenType = _cursor.getInt(_cursorIndexOfPenType);
                _result.setPenType(_tmpPenType);
                final int _tmpPenColor;
                _tmpPenColor = _cursor.getInt(_cursorIndexOfPenColor);
                _result.setPenColor(_tmpPenColor);
                final int _tmpWaterPenColor;
                _tmpWaterPenColor = _cursor.getInt(_cursorIndexOfWaterPenColor);
                _result.setWaterPenColor(_tmpWaterPenColor);
                final int _tmpAutoShapeColor;
                _tmpAutoShapeColor = _cursor.getInt(_cursorIndexOfAutoShapeColor);
                _result.setAutoShapeColor(_tmpAutoShapeColor);
                final long _tmpRubberType;
                _tmpRubberType = _cursor.getLong(_cursorIndexOfRubberType);
                _result.setRubberType(_tmpRubberType);
                final long _tmpRubberSize;
                _tmpRubberSize = _cursor.getLong(_cursorIndexOfRubberSize);
                _result.setRubberSize(_tmpRubberSize);
                final boolean _tmpIsDark;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDark);
                _tmpIsDark = _tmp != 0;
                _result.setDark(_tmpIsDark);
                final int _tmpFolderId;
                _tmpFolderId = _cursor.getInt(_cursorIndexOfFolderId);
                _result.setFolderId(_tmpFolderId);
                final boolean _tmpIsUpload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsUpload);
                _tmpIsUpload = _tmp_1 != 0;
                _result.setUpload(_tmpIsUpload);
                final String _tmpAiNotesId;
                if (_cursor.isNull(_cursorIndexOfAiNotesId)) {
                    _tmpAiNotesId = null;
                } else {
                    _tmpAiNotesId = _cursor.getString(_cursorIndexOfAiNotesId);
                }
                _result.setAiNotesId(_tmpAiNotesId);
                final int _tmpAiNotesTime;
                _tmpAiNotesTime = _cursor.getInt(_cursorIndexOfAiNotesTime);
                _result.setAiNotesTime(_tmpAiNotesTime);
                final int _tmpAiNotesType;
                _tmpAiNotesType = _cursor.getInt(_cursorIndexOfAiNotesType);
                _result.setAiNotesType(_tmpAiNotesType);
                final int _tmpAiNoteStatus;
                _tmpAiNoteStatus = _cursor.getInt(_cursorIndexOfAiNoteStatus);
                _result.setAiNoteStatus(_tmpAiNoteStatus);
                final String _tmpAiNotesImage;
                if (_cursor.isNull(_cursorIndexOfAiNotesImage)) {
                    _tmpAiNotesImage = null;
                } else {
                    _tmpAiNotesImage = _cursor.getString(_cursorIndexOfAiNotesImage);
                }
                _result.setAiNotesImage(_tmpAiNotesImage);
                final boolean _tmpIsMemoSource;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsMemoSource);
                _tmpIsMemoSource = _tmp_2 != 0;
                _result.setMemoSource(_tmpIsMemoSource);
            } else {
                // When no row matches, the result is null rather than an empty Note, so callers
                // must check for null.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Fetches one note by uuid. When several rows carry the same uuid, the first row SQLite
    // returns is used and the rest are ignored; when none does, the result is null.
    @Override
    public Note getByUuid(final String uuid) {
        // The uuid is bound to the placeholder instead of being placed in the SQL text, so any
        // character in it is compared literally.
        final String _sql = "SELECT * FROM notes_v2 where uuid=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null uuid binds NULL, which equals no stored uuid, so the method returns null.
        if (uuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uuid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfPlain = CursorUtil.getColumnIndexOrThrow(_cursor, "plain");
            final int _cursorIndexOfFirstImg = CursorUtil.getColumnIndexOrThrow(_cursor, "first_img");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfInkFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_folder");
            final int _cursorIndexOfInkFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_files");
            final int _cursorIndexOfImgFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "img_folder");
            final int _cursorIndexOfImgFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "img_files");
            final int _cursorIndexOfVoiceFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_folder");
            final int _cursorIndexOfVoiceFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_files");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
            final int _cursorIndexOfAlertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alerted_time");
            final int _cursorIndexOfPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_size");
            final int _cursorIndexOfAutoShapePenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_pen_size");
            final int _cursorIndexOfWaterPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_size");
            final int _cursorIndexOfPenType = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_type");
            final int _cursorIndexOfPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_color");
            final int _cursorIndexOfWaterPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_color");
            final int _cursorIndexOfAutoShapeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_color");
            final int _cursorIndexOfRubberType = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_type");
            final int _cursorIndexOfRubberSize = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_size");
            final int _cursorIndexOfIsDark = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dark");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfIsUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload");
            final int _cursorIndexOfAiNotesId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_id");
            final int _cursorIndexOfAiNotesTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_time");
            final int _cursorIndexOfAiNotesType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_type");
            final int _cursorIndexOfAiNoteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_status");
            final int _cursorIndexOfAiNotesImage = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_image");
            final int _cursorIndexOfIsMemoSource = CursorUtil.getColumnIndexOrThrow(_cursor, "is_memo_source");
            final Note _result;
            // moveToFirst returns false for an empty result, which leads to the null branch at the
            // end.
            if (_cursor.moveToFirst()) {
                _result = new Note();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.setUuid(_tmpUuid);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _result.setTitle(_tmpTitle);
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                _result.setSummary(_tmpSummary);
                final String _tmpPlain;
                if (_cursor.isNull(_cursorIndexOfPlain)) {
                    _tmpPlain = null;
                } else {
                    _tmpPlain = _cursor.getString(_cursorIndexOfPlain);
                }
                _result.setPlain(_tmpPlain);
                final String _tmpFirstImg;
                if (_cursor.isNull(_cursorIndexOfFirstImg)) {
                    _tmpFirstImg = null;
                } else {
                    _tmpFirstImg = _cursor.getString(_cursorIndexOfFirstImg);
                }
                _result.setFirstImg(_tmpFirstImg);
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                _result.setData(_tmpData);
                final String _tmpInkFolder;
                if (_cursor.isNull(_cursorIndexOfInkFolder)) {
                    _tmpInkFolder = null;
                } else {
                    _tmpInkFolder = _cursor.getString(_cursorIndexOfInkFolder);
                }
                _result.setInkFolder(_tmpInkFolder);
                final String _tmpInkFiles;
                if (_cursor.isNull(_cursorIndexOfInkFiles)) {
                    _tmpInkFiles = null;
                } else {
                    _tmpInkFiles = _cursor.getString(_cursorIndexOfInkFiles);
                }
                _result.setInkFiles(_tmpInkFiles);
                final String _tmpImgFolder;
                if (_cursor.isNull(_cursorIndexOfImgFolder)) {
                    _tmpImgFolder = null;
                } else {
                    _tmpImgFolder = _cursor.getString(_cursorIndexOfImgFolder);
                }
                _result.setImgFolder(_tmpImgFolder);
                final String _tmpImgFiles;
                if (_cursor.isNull(_cursorIndexOfImgFiles)) {
                    _tmpImgFiles = null;
                } else {
                    _tmpImgFiles = _cursor.getString(_cursorIndexOfImgFiles);
                }
                _result.setImgFiles(_tmpImgFiles);
                final String _tmpVoiceFolder;
                if (_cursor.isNull(_cursorIndexOfVoiceFolder)) {
                    _tmpVoiceFolder = null;
                } else {
                    _tmpVoiceFolder = _cursor.getString(_cursorIndexOfVoiceFolder);
                }
                _result.setVoiceFolder(_tmpVoiceFolder);
                final String _tmpVoiceFiles;
                if (_cursor.isNull(_cursorIndexOfVoiceFiles)) {
                    _tmpVoiceFiles = null;
                } else {
                    _tmpVoiceFiles = _cursor.getString(_cursorIndexOfVoiceFiles);
                }
                _result.setVoiceFiles(_tmpVoiceFiles);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _result.setCreatedTime(_tmpCreatedTime);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _result.setModifiedTime(_tmpModifiedTime);
                final long _tmpAlertedTime;
                _tmpAlertedTime = _cursor.getLong(_cursorIndexOfAlertedTime);
                _result.setAlertedTime(_tmpAlertedTime);
                final int _tmpPenSize;
                _tmpPenSize = _cursor.getInt(_cursorIndexOfPenSize);
                _result.setPenSize(_tmpPenSize);
                final int _tmpAutoShapePenSize;
                _tmpAutoShapePenSize = _cursor.getInt(_cursorIndexOfAutoShapePenSize);
                _result.setAutoShapePenSize(_tmpAutoShapePenSize);
                final int _tmpWaterPenSize;
                _tmpWaterPenSize = _cursor.getInt(_cursorIndexOfWaterPenSize);
                _result.setWaterPenSize(_tmpWaterPenSize);
                final int _tmpPenType;
                _tmpPenType = _cursor.getInt(_cursorIndexOfPenType);
                _result.setPenType(_tmpPenType);
                final int _tmpPenColor;
                _tmpPenColor = _cursor.getInt(_cursorIndexOfPenColor);
                _result.setPenColor(_tmpPenColor);
                final int _tmpWaterPenColor;
                _tmpWaterPenColor = _cursor.getInt(_cursorIndexOfWaterPenColor);
                _result.setWaterPenColor(_tmpWaterPenColor);
                final int _tmpAutoShapeColor;
                _tmpAutoShapeColor = _cursor.getInt(_cursorIndexOfAutoShapeColor);
                _result.setAutoShapeColor(_tmpAutoShapeColor);
                final long _tmpRubberType;
                _tmpRubberType = _cursor.getLong(_cursorIndexOfRubberType);
                _result.setRubberType(_tmpRubberType);
                final long _tmpRubberSize;
                _tmpRubberSize = _cursor.getLong(_cursorIndexOfRubberSize);
                _result.setRubberSize(_tmpRubberSize);
                final boolean _tmpIsDark;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDark);
                _tmpIsDark = _tmp != 0;
                _result.setDark(_tmpIsDark);
                final int _tmpFolderId;
                _tmpFolderId = _cursor.getInt(_cursorIndexOfFolderId);
                _result.setFolderId(_tmpFolderId);
                final boolean _tmpIsUpload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsUpload);
                _tmpIsUpload = _tmp_1 != 0;
                _result.setUpload(_tmpIsUpload);
                final String _tmpAiNotesId;
                if (_cursor.isNull(_cursorIndexOfAiNotesId)) {
                    _tmpAiNotesId = null;
                } else {
                    _tmpAiNotesId = _cursor.getString(_cursorIndexOfAiNotesId);
                }
                _result.setAiNotesId(_tmpAiNotesId);
                final int _tmpAiNotesTime;
                _tmpAiNotesTime = _cursor.getInt(_cursorIndexOfAiNotesTime);
                _result.setAiNotesTime(_tmpAiNotesTime);
                final int _tmpAiNotesType;
                _tmpAiNotesType = _cursor.getInt(_cursorIndexOfAiNotesType);
                _result.setAiNotesType(_tmpAiNotesType);
                final int _tmpAiNoteStatus;
                _tmpAiNoteStatus = _cursor.getInt(_cursorIndexOfAiNoteStatus);
                _result.setAiNoteStatus(_tmpAiNoteStatus);
                final String _tmpAiNotesImage;
                if (_cursor.isNull(_cursorIndexOfAiNotesImage)) {
                    _tmpAiNotesImage = null;
                } else {
                    _tmpAiNotesImage = _cursor.getString(_cursorIndexOfAiNotesImage);
                }
                _result.setAiNotesImage(_tmpAiNotesImage);
                final boolean _tmpIsMemoSource;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsMemoSource);
                _tmpIsMemoSource = _tmp_2 != 0;
                _result.setMemoSource(_tmpIsMemoSource);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the single note with the largest modified_time, or null when the table is empty.
    @Override
    public Note getLatestNoteInfo() {
        // ORDER BY modified_time DESC LIMIT 1 keeps only the newest row. If two rows share the top
        // time, SQLite decides which one is returned. The aliased column list fixes positions 0 to
        // 33, as in getAll.
        final String _sql = "SELECT `notes_v2`.`_id` AS `_id`, `notes_v2`.`uuid` AS `uuid`, `notes_v2`.`title` AS `title`, `notes_v2`.`summary` AS `summary`, `notes_v2`.`plain` AS `plain`, `notes_v2`.`first_img` AS `first_img`, `notes_v2`.`data` AS `data`, `notes_v2`.`ink_folder` AS `ink_folder`, `notes_v2`.`ink_files` AS `ink_files`, `notes_v2`.`img_folder` AS `img_folder`, `notes_v2`.`img_files` AS `img_files`, `notes_v2`.`voice_folder` AS `voice_folder`, `notes_v2`.`voice_files` AS `voice_files`, `notes_v2`.`created_time` AS `created_time`, `notes_v2`.`modified_time` AS `modified_time`, `notes_v2`.`alerted_time` AS `alerted_time`, `notes_v2`.`pen_size` AS `pen_size`, `notes_v2`.`auto_shape_pen_size` AS `auto_shape_pen_size`, `notes_v2`.`water_pen_size` AS `water_pen_size`, `notes_v2`.`pen_type` AS `pen_type`, `notes_v2`.`pen_color` AS `pen_color`, `notes_v2`.`water_pen_color` AS `water_pen_color`, `notes_v2`.`auto_shape_color` AS `auto_shape_color`, `notes_v2`.`rubber_type` AS `rubber_type`, `notes_v2`.`rubber_size` AS `rubber_size`, `notes_v2`.`is_dark` AS `is_dark`, `notes_v2`.`folder_id` AS `folder_id`, `notes_v2`.`is_upload` AS `is_upload`, `notes_v2`.`ai_notes_id` AS `ai_notes_id`, `notes_v2`.`ai_notes_time` AS `ai_notes_time`, `notes_v2`.`ai_notes_type` AS `ai_notes_type`, `notes_v2`.`ai_notes_status` AS `ai_notes_status`, `notes_v2`.`ai_notes_image` AS `ai_notes_image`, `notes_v2`.`is_memo_source` AS `is_memo_source` FROM notes_v2 order by modified_time DESC LIMIT 1";
        // Zero argument slots, because nothing in the SQL is parameterized.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final Note _result;
            // With LIMIT 1 there is at most one row, so moveToFirst alone decides between building
            // a note and returning null.
            if (_cursor.moveToFirst()) {
                _result = new Note();
                final Long _tmpId;
                if (_cursor.isNull(0)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(0);
                }
                _result.setId(_tmpId);
                final String _tmpUuid;
                if (_cursor.isNull(1)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(1);
                }
                _result.setUuid(_tmpUuid);
                final String _tmpTitle;
                if (_cursor.isNull(2)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(2);
                }
                _result.setTitle(_tmpTitle);
                final String _tmpSummary;
                if (_cursor.isNull(3)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(3);
                }
                _result.setSummary(_tmpSummary);
                final String _tmpPlain;
                if (_cursor.isNull(4)) {
                    _tmpPlain = null;
                } else {
                    _tmpPlain = _cursor.getString(4);
                }
                _result.setPlain(_tmpPlain);
                final String _tmpFirstImg;
                if (_cursor.isNull(5)) {
                    _tmpFirstImg = null;
                } else {
                    _tmpFirstImg = _cursor.getString(5);
                }
                _result.setFirstImg(_tmpFirstImg);
                final String _tmpData;
                if (_cursor.isNull(6)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(6);
                }
                _result.setData(_tmpData);
                final String _tmpInkFolder;
                if (_cursor.isNull(7)) {
                    _tmpInkFolder = null;
                } else {
                    _tmpInkFolder = _cursor.getString(7);
                }
                _result.setInkFolder(_tmpInkFolder);
                final String _tmpInkFiles;
                if (_cursor.isNull(8)) {
                    _tmpInkFiles = null;
                } else {
                    _tmpInkFiles = _cursor.getString(8);
                }
                _result.setInkFiles(_tmpInkFiles);
                final String _tmpImgFolder;
                if (_cursor.isNull(9)) {
                    _tmpImgFolder = null;
                } else {
                    _tmpImgFolder = _cursor.getString(9);
                }
                _result.setImgFolder(_tmpImgFolder);
                final String _tmpImgFiles;
                if (_cursor.isNull(10)) {
                    _tmpImgFiles = null;
                } else {
                    _tmpImgFiles = _cursor.getString(10);
                }
                _result.setImgFiles(_tmpImgFiles);
                final String _tmpVoiceFolder;
                if (_cursor.isNull(11)) {
                    _tmpVoiceFolder = null;
                } else {
                    _tmpVoiceFolder = _cursor.getString(11);
                }
                _result.setVoiceFolder(_tmpVoiceFolder);
                final String _tmpVoiceFiles;
                if (_cursor.isNull(12)) {
                    _tmpVoiceFiles = null;
                } else {
                    _tmpVoiceFiles = _cursor.getString(12);
                }
                _result.setVoiceFiles(_tmpVoiceFiles);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(13);
                _result.setCreatedTime(_tmpCreatedTime);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(14);
                _result.setModifiedTime(_tmpModifiedTime);
                final long _tmpAlertedTime;
                _tmpAlertedTime = _cursor.getLong(15);
                _result.setAlertedTime(_tmpAlertedTime);
                final int _tmpPenSize;
                _tmpPenSize = _cursor.getInt(16);
                _result.setPenSize(_tmpPenSize);
                final int _tmpAutoShapePenSize;
                _tmpAutoShapePenSize = _cursor.getInt(17);
                _result.setAutoShapePenSize(_tmpAutoShapePenSize);
                final int _tmpWaterPenSize;
                _tmpWaterPenSize = _cursor.getInt(18);
                _result.setWaterPenSize(_tmpWaterPenSize);
                final int _tmpPenType;
                _tmpPenType = _cursor.getInt(19);
                _result.setPenType(_tmpPenType);
                final int _tmpPenColor;
                _tmpPenColor = _cursor.getInt(20);
                _result.setPenColor(_tmpPenColor);
                final int _tmpWaterPenColor;
                _tmpWaterPenColor = _cursor.getInt(21);
                _result.setWaterPenColor(_tmpWaterPenColor);
                final int _tmpAutoShapeColor;
                _tmpAutoShapeColor = _cursor.getInt(22);
                _result.setAutoShapeColor(_tmpAutoShapeColor);
                final long _tmpRubberType;
                _tmpRubberType = _cursor.getLong(23);
                _result.setRubberType(_tmpRubberType);
                final long _tmpRubberSize;
                _tmpRubberSize = _cursor.getLong(24);
                _result.setRubberSize(_tmpRubberSize);
                final boolean _tmpIsDark;
                final int _tmp;
                _tmp = _cursor.getInt(25);
                _tmpIsDark = _tmp != 0;
                _result.setDark(_tmpIsDark);
                final int _tmpFolderId;
                _tmpFolderId = _cursor.getInt(26);
                _result.setFolderId(_tmpFolderId);
                final boolean _tmpIsUpload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(27);
                _tmpIsUpload = _tmp_1 != 0;
                _result.setUpload(_tmpIsUpload);
                final String _tmpAiNotesId;
                if (_cursor.isNull(28)) {
                    _tmpAiNotesId = null;
                } else {
                    _tmpAiNotesId = _cursor.getString(28);
                }
                _result.setAiNotesId(_tmpAiNotesId);
                final int _tmpAiNotesTime;
                _tmpAiNotesTime = _cursor.getInt(29);
                _result.setAiNotesTime(_tmpAiNotesTime);
                final int _tmpAiNotesType;
                _tmpAiNotesType = _cursor.getInt(30);
                _result.setAiNotesType(_tmpAiNotesType);
                final int _tmpAiNoteStatus;
                _tmpAiNoteStatus = _cursor.getInt(31);
                _result.setAiNoteStatus(_tmpAiNoteStatus);
                final String _tmpAiNotesImage;
                if (_cursor.isNull(32)) {
                    _tmpAiNotesImage = null;
                } else {
                    _tmpAiNotesImage = _cursor.getString(32);
                }
                _result.setAiNotesImage(_tmpAiNotesImage);
                final boolean _tmpIsMemoSource;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(33);
                _tmpIsMemoSource = _tmp_2 != 0;
                _result.setMemoSource(_tmpIsMemoSource);
            } else {
                // An empty table ends here with a null result rather than an exception.
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the query released whether a note was built or not.
            _cursor.close();
            _statement.release();
        }
    }

    // Returns up to ten notes, newest modified_time first. With fewer than ten rows in the table
    // the list is shorter, and with none it is empty.
    @Override
    public List<Note> getLatestTenNoteInfo() {
        // Uses the same column list and ordering as getLatestNoteInfo but with LIMIT 10, so the
        // readers use the same fixed positions 0 to 33.
        final String _sql = "SELECT `notes_v2`.`_id` AS `_id`, `notes_v2`.`uuid` AS `uuid`, `notes_v2`.`title` AS `title`, `notes_v2`.`summary` AS `summary`, `notes_v2`.`plain` AS `plain`, `notes_v2`.`first_img` AS `first_img`, `notes_v2`.`data` AS `data`, `notes_v2`.`ink_folder` AS `ink_folder`, `notes_v2`.`ink_files` AS `ink_files`, `notes_v2`.`img_folder` AS `img_folder`, `notes_v2`.`img_files` AS `img_files`, `notes_v2`.`voice_folder` AS `voice_folder`, `notes_v2`.`voice_files` AS `voice_files`, `notes_v2`.`created_time` AS `created_time`, `notes_v2`.`modified_time` AS `modified_time`, `notes_v2`.`alerted_time` AS `alerted_time`, `notes_v2`.`pen_size` AS `pen_size`, `notes_v2`.`auto_shape_pen_size` AS `auto_shape_pen_size`, `notes_v2`.`water_pen_size` AS `water_pen_size`, `notes_v2`.`pen_type` AS `pen_type`, `notes_v2`.`pen_color` AS `pen_color`, `notes_v2`.`water_pen_color` AS `water_pen_color`, `notes_v2`.`auto_shape_color` AS `auto_shape_color`, `notes_v2`.`rubber_type` AS `rubber_type`, `notes_v2`.`rubber_size` AS `rubber_size`, `notes_v2`.`is_dark` AS `is_dark`, `notes_v2`.`folder_id` AS `folder_id`, `notes_v2`.`is_upload` AS `is_upload`, `notes_v2`.`ai_notes_id` AS `ai_notes_id`, `notes_v2`.`ai_notes_time` AS `ai_notes_time`, `notes_v2`.`ai_notes_type` AS `ai_notes_type`, `notes_v2`.`ai_notes_status` AS `ai_notes_status`, `notes_v2`.`ai_notes_image` AS `ai_notes_image`, `notes_v2`.`is_memo_source` AS `is_memo_source` FROM notes_v2 order by modified_time DESC LIMIT 10";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // getCount is at most 10 here, because of the LIMIT.
            final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Note _item;
                _item = new Note();
                final Long _tmpId;
                if (_cursor.isNull(0)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(0);
                }
                _item.setId(_tmpId);
                final String _tmpUuid;
                if (_cursor.isNull(1)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(1);
                }
                _item.setUuid(_tmpUuid);
                final String _tmpTitle;
                if (_cursor.isNull(2)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(2);
                }
                _item.setTitle(_tmpTitle);
                final String _tmpSummary;
                if (_cursor.isNull(3)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(3);
                }
                _item.setSummary(_tmpSummary);
                final String _tmpPlain;
                if (_cursor.isNull(4)) {
                    _tmpPlain = null;
                } else {
                    _tmpPlain = _cursor.getString(4);
                }
                _item.setPlain(_tmpPlain);
                final String _tmpFirstImg;
                if (_cursor.isNull(5)) {
                    _tmpFirstImg = null;
                } else {
                    _tmpFirstImg = _cursor.getString(5);
                }
                _item.setFirstImg(_tmpFirstImg);
                final String _tmpData;
                if (_cursor.isNull(6)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(6);
                }
                _item.setData(_tmpData);
                final String _tmpInkFolder;
                if (_cursor.isNull(7)) {
                    _tmpInkFolder = null;
                } else {
                    _tmpInkFolder = _cursor.getString(7);
                }
                _item.setInkFolder(_tmpInkFolder);
                final String _tmpInkFiles;
                if (_cursor.isNull(8)) {
                    _tmpInkFiles = null;
                } else {
                    _tmpInkFiles = _cursor.getString(8);
                }
                _item.setInkFiles(_tmpInkFiles);
                final String _tmpImgFolder;
                if (_cursor.isNull(9)) {
                    _tmpImgFolder = null;
                } else {
                    _tmpImgFolder = _cursor.getString(9);
                }
                _item.setImgFolder(_tmpImgFolder);
                final String _tmpImgFiles;
                if (_cursor.isNull(10)) {
                    _tmpImgFiles = null;
                } else {
                    _tmpImgFiles = _cursor.getString(10);
                }
                _item.setImgFiles(_tmpImgFiles);
                final String _tmpVoiceFolder;
                if (_cursor.isNull(11)) {
                    _tmpVoiceFolder = null;
                } else {
                    _tmpVoiceFolder = _cursor.getString(11);
                }
                _item.setVoiceFolder(_tmpVoiceFolder);
                final String _tmpVoiceFiles;
                if (_cursor.isNull(12)) {
                    _tmpVoiceFiles = null;
                } else {
                    _tmpVoiceFiles = _cursor.getString(12);
                }
                _item.setVoiceFiles(_tmpVoiceFiles);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(13);
                _item.setCreatedTime(_tmpCreatedTime);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(14);
                _item.setModifiedTime(_tmpModifiedTime);
                final long _tmpAlertedTime;
                _tmpAlertedTime = _cursor.getLong(15);
                _item.setAlertedTime(_tmpAlertedTime);
                final int _tmpPenSize;
                _tmpPenSize = _cursor.getInt(16);
                _item.setPenSize(_tmpPenSize);
                final int _tmpAutoShapePenSize;
                _tmpAutoShapePenSize = _cursor.getInt(17);
                _item.setAutoShapePenSize(_tmpAutoShapePenSize);
                final int _tmpWaterPenSize;
                _tmpWaterPenSize = _cursor.getInt(18);
                _item.setWaterPenSize(_tmpWaterPenSize);
                final int _tmpPenType;
                _tmpPenType = _cursor.getInt(19);
                _item.setPenType(_tmpPenType);
                final int _tmpPenColor;
                _tmpPenColor = _cursor.getInt(20);
                _item.setPenColor(_tmpPenColor);
                final int _tmpWaterPenColor;
                _tmpWaterPenColor = _cursor.getInt(21);
                _item.setWaterPenColor(_tmpWaterPenColor);
                final int _tmpAutoShapeColor;
                _tmpAutoShapeColor = _cursor.getInt(22);
                _item.setAutoShapeColor(_tmpAutoShapeColor);
                final long _tmpRubberType;
                _tmpRubberType = _cursor.getLong(23);
                _item.setRubberType(_tmpRubberType);
                final long _tmpRubberSize;
                _tmpRubberSize = _cursor.getLong(24);
                _item.setRubberSize(_tmpRubberSize);
                final boolean _tmpIsDark;
                final int _tmp;
                _tmp = _cursor.getInt(25);
                _tmpIsDark = _tmp != 0;
                _item.setDark(_tmpIsDark);
                final int _tmpFolderId;
                _tmpFolderId = _cursor.getInt(26);
                _item.setFolderId(_tmpFolderId);
                final boolean _tmpIsUpload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(27);
                _tmpIsUpload = _tmp_1 != 0;
                _item.setUpload(_tmpIsUpload);
                final String _tmpAiNotesId;
                if (_cursor.isNull(28)) {
                    _tmpAiNotesId = null;
                } else {
                    _tmpAiNotesId = _cursor.getString(28);
                }
                _item.setAiNotesId(_tmpAiNotesId);
                final int _tmpAiNotesTime;
                _tmpAiNotesTime = _cursor.getInt(29);
                _item.setAiNotesTime(_tmpAiNotesTime);
                final int _tmpAiNotesType;
                _tmpAiNotesType = _cursor.getInt(30);
                _item.setAiNotesType(_tmpAiNotesType);
                final int _tmpAiNoteStatus;
                _tmpAiNoteStatus = _cursor.getInt(31);
                _item.setAiNoteStatus(_tmpAiNoteStatus);
                final String _tmpAiNotesImage;
                if (_cursor.isNull(32)) {
                    _tmpAiNotesImage = null;
                } else {
                    _tmpAiNotesImage = _cursor.getString(32);
                }
                _item.setAiNotesImage(_tmpAiNotesImage);
                final boolean _tmpIsMemoSource;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(33);
                _tmpIsMemoSource = _tmp_2 != 0;
                _item.setMemoSource(_tmpIsMemoSource);
                // Notes are appended in cursor order, so the first element is the most recently
                // modified note.
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Fetches the first note whose column named by key equals value, or null if none matches. key
    // must not be null, because replace is called on it, and it must name a column of notes_v2;
    // otherwise SQLite rejects the statement when it is prepared.
    @Override
    public Note getByKey(final String key, final String value) {
        // A column name cannot be a bound parameter: the key is quoted as an identifier, the value bound.
        final String _sql = "SELECT * FROM notes_v2 where `" + key.replace("`", "``") + "`=?";
        // The single argument slot is for the value. For key uuid the SQL reads SELECT * FROM
        // notes_v2 where `uuid`=?. A backtick inside a key is doubled, so a`b becomes `a``b`.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The value is always bound as text, whatever the type of the named column. A null value
        // binds NULL, which matches no row, so the method returns null.
        if (value == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, value);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfPlain = CursorUtil.getColumnIndexOrThrow(_cursor, "plain");
            final int _cursorIndexOfFirstImg = CursorUtil.getColumnIndexOrThrow(_cursor, "first_img");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfInkFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_folder");
            final int _cursorIndexOfInkFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_files");
            final int _cursorIndexOfImgFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "img_folder");
            final int _cursorIndexOfImgFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "img_files");
            final int _cursorIndexOfVoiceFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_folder");
            final int _cursorIndexOfVoiceFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_files");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
            final int _cursorIndexOfAlertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alerted_time");
            final int _cursorIndexOfPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_size");
            final int _cursorIndexOfAutoShapePenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_pen_size");
            final int _cursorIndexOfWaterPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_size");
            final int _cursorIndexOfPenType = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_type");
            final int _cursorIndexOfPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_color");
            final int _cursorIndexOfWaterPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_color");
            final int _cursorIndexOfAutoShapeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_color");
            final int _cursorIndexOfRubberType = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_type");
            final int _cursorIndexOfRubberSize = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_size");
            final int _cursorIndexOfIsDark = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dark");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfIsUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload");
            final int _cursorIndexOfAiNotesId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_id");
            final int _cursorIndexOfAiNotesTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_time");
            final int _cursorIndexOfAiNotesType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_type");
            final int _cursorIndexOfAiNoteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_status");
            final int _cursorIndexOfAiNotesImage = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_image");
            final int _cursorIndexOfIsMemoSource = CursorUtil.getColumnIndexOrThrow(_cursor, "is_memo_source");
            final Note _result;
            // Only the first matching row is turned into a Note, even when the key names a column
            // whose values repeat across rows.
            if (_cursor.moveToFirst()) {
                _result = new Note();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _result.setId(_tmpId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _result.setUuid(_tmpUuid);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _result.setTitle(_tmpTitle);
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                _result.setSummary(_tmpSummary);
                final String _tmpPlain;
                if (_cursor.isNull(_cursorIndexOfPlain)) {
                    _tmpPlain = null;
                } else {
                    _tmpPlain = _cursor.getString(_cursorIndexOfPlain);
                }
                _result.setPlain(_tmpPlain);
                final String _tmpFirstImg;
                if (_cursor.isNull(_cursorIndexOfFirstImg)) {
                    _tmpFirstImg = null;
                } else {
                    _tmpFirstImg = _cursor.getString(_cursorIndexOfFirstImg);
                }
                _result.setFirstImg(_tmpFirstImg);
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                _result.setData(_tmpData);
                final String _tmpInkFolder;
                if (_cursor.isNull(_cursorIndexOfInkFolder)) {
                    _tmpInkFolder = null;
                } else {
                    _tmpInkFolder = _cursor.getString(_cursorIndexOfInkFolder);
                }
                _result.setInkFolder(_tmpInkFolder);
                final String _tmpInkFiles;
                if (_cursor.isNull(_cursorIndexOfInkFiles)) {
                    _tmpInkFiles = null;
                } else {
                    _tmpInkFiles = _cursor.getString(_cursorIndexOfInkFiles);
                }
                _result.setInkFiles(_tmpInkFiles);
                final String _tmpImgFolder;
                if (_cursor.isNull(_cursorIndexOfImgFolder)) {
                    _tmpImgFolder = null;
                } else {
                    _tmpImgFolder = _cursor.getString(_cursorIndexOfImgFolder);
                }
                _result.setImgFolder(_tmpImgFolder);
                final String _tmpImgFiles;
                if (_cursor.isNull(_cursorIndexOfImgFiles)) {
                    _tmpImgFiles = null;
                } else {
                    _tmpImgFiles = _cursor.getString(_cursorIndexOfImgFiles);
                }
                _result.setImgFiles(_tmpImgFiles);
                final String _tmpVoiceFolder;
                if (_cursor.isNull(_cursorIndexOfVoiceFolder)) {
                    _tmpVoiceFolder = null;
                } else {
                    _tmpVoiceFolder = _cursor.getString(_cursorIndexOfVoiceFolder);
                }
                _result.setVoiceFolder(_tmpVoiceFolder);
                final String _tmpVoiceFiles;
                if (_cursor.isNull(_cursorIndexOfVoiceFiles)) {
                    _tmpVoiceFiles = null;
                } else {
                    _tmpVoiceFiles = _cursor.getString(_cursorIndexOfVoiceFiles);
                }
                _result.setVoiceFiles(_tmpVoiceFiles);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _result.setCreatedTime(_tmpCreatedTime);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _result.setModifiedTime(_tmpModifiedTime);
                final long _tmpAlertedTime;
                _tmpAlertedTime = _cursor.getLong(_cursorIndexOfAlertedTime);
                _result.setAlertedTime(_tmpAlertedTime);
                final int _tmpPenSize;
                _tmpPenSize = _cursor.getInt(_cursorIndexOfPenSize);
                _result.setPenSize(_tmpPenSize);
                final int _tmpAutoShapePenSize;
                _tmpAutoShapePenSize = _cursor.getInt(_cursorIndexOfAutoShapePenSize);
                _result.setAutoShapePenSize(_tmpAutoShapePenSize);
                final int _tmpWaterPenSize;
                _tmpWaterPenSize = _cursor.getInt(_cursorIndexOfWaterPenSize);
                _result.setWaterPenSize(_tmpWaterPenSize);
                final int _tmpPenType;
                _tmpPenType = _cursor.getInt(_cursorIndexOfPenType);
                _result.setPenType(_tmpPenType);
                final int _tmpPenColor;
                _tmpPenColor = _cursor.getInt(_cursorIndexOfPenColor);
                _result.setPenColor(_tmpPenColor);
                final int _tmpWaterPenColor;
                _tmpWaterPenColor = _cursor.getInt(_cursorIndexOfWaterPenColor);
                _result.setWaterPenColor(_tmpWaterPenColor);
                final int _tmpAutoShapeColor;
                _tmpAutoShapeColor = _cursor.getInt(_cursorIndexOfAutoShapeColor);
                _result.setAutoShapeColor(_tmpAutoShapeColor);
                final long _tmpRubberType;
                _tmpRubberType = _cursor.getLong(_cursorIndexOfRubberType);
                _result.setRubberType(_tmpRubberType);
                final long _tmpRubberSize;
                _tmpRubberSize = _cursor.getLong(_cursorIndexOfRubberSize);
                _result.setRubberSize(_tmpRubberSize);
                final boolean _tmpIsDark;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDark);
                _tmpIsDark = _tmp != 0;
                _result.setDark(_tmpIsDark);
                final int _tmpFolderId;
                _tmpFolderId = _cursor.getInt(_cursorIndexOfFolderId);
                _result.setFolderId(_tmpFolderId);
                final boolean _tmpIsUpload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsUpload);
                _tmpIsUpload = _tmp_1 != 0;
                _result.setUpload(_tmpIsUpload);
                final String _tmpAiNotesId;
                if (_cursor.isNull(_cursorIndexOfAiNotesId)) {
                    _tmpAiNotesId = null;
                } else {
                    _tmpAiNotesId = _cursor.getString(_cursorIndexOfAiNotesId);
                }
                _result.setAiNotesId(_tmpAiNotesId);
                final int _tmpAiNotesTime;
                _tmpAiNotesTime = _cursor.getInt(_cursorIndexOfAiNotesTime);
                _result.setAiNotesTime(_tmpAiNotesTime);
                final int _tmpAiNotesType;
                _tmpAiNotesType = _cursor.getInt(_cursorIndexOfAiNotesType);
                _result.setAiNotesType(_tmpAiNotesType);
                final int _tmpAiNoteStatus;
                _tmpAiNoteStatus = _cursor.getInt(_cursorIndexOfAiNoteStatus);
                _result.setAiNoteStatus(_tmpAiNoteStatus);
                final String _tmpAiNotesImage;
                if (_cursor.isNull(_cursorIndexOfAiNotesImage)) {
                    _tmpAiNotesImage = null;
                } else {
                    _tmpAiNotesImage = _cursor.getString(_cursorIndexOfAiNotesImage);
                }
                _result.setAiNotesImage(_tmpAiNotesImage);
                final boolean _tmpIsMemoSource;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsMemoSource);
                _tmpIsMemoSource = _tmp_2 != 0;
                _result.setMemoSource(_tmpIsMemoSource);
            } else {
                // No match gives null, the same as in getById and getByUuid.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns one page of notes ordered by _id: over is the number of rows to skip and size is the
    // most rows to return.
    @Override
    public List<Note> getByLimit(final int over, final int size) {
        // In SQLite, LIMIT a, b means offset a and count b, so the first placeholder is the
        // offset. With over = 20 and size = 10, the result is the 21st to 30th rows by ascending
        // _id.
        final String _sql = "SELECT * FROM notes_v2 order by _id limit ? , ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        // Both values are ints widened to long. In SQLite a negative count means no upper limit,
        // and a negative offset behaves like 0.
        _statement.bindLong(_argIndex, over);
        _argIndex = 2;
        _statement.bindLong(_argIndex, size);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfPlain = CursorUtil.getColumnIndexOrThrow(_cursor, "plain");
            final int _cursorIndexOfFirstImg = CursorUtil.getColumnIndexOrThrow(_cursor, "first_img");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfInkFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_folder");
            final int _cursorIndexOfInkFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_files");
            final int _cursorIndexOfImgFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "img_folder");
            final int _cursorIndexOfImgFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "img_files");
            final int _cursorIndexOfVoiceFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_folder");
            final int _cursorIndexOfVoiceFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_files");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
            final int _cursorIndexOfAlertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alerted_time");
            final int _cursorIndexOfPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_size");
            final int _cursorIndexOfAutoShapePenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_pen_size");
            final int _cursorIndexOfWaterPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_size");
            final int _cursorIndexOfPenType = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_type");
            final int _cursorIndexOfPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_color");
            final int _cursorIndexOfWaterPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_color");
            final int _cursorIndexOfAutoShapeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_color");
            final int _cursorIndexOfRubberType = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_type");
            final int _cursorIndexOfRubberSize = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_size");
            final int _cursorIndexOfIsDark = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dark");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfIsUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload");
            final int _cursorIndexOfAiNotesId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_id");
            final int _cursorIndexOfAiNotesTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_time");
            final int _cursorIndexOfAiNotesType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_type");
            final int _cursorIndexOfAiNoteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_status");
            final int _cursorIndexOfAiNotesImage = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_image");
            final int _cursorIndexOfIsMemoSource = CursorUtil.getColumnIndexOrThrow(_cursor, "is_memo_source");
            // When over is at or beyond the row count, the cursor is empty and so is the returned
            // list.
            final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Note _item;
                _item = new Note();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _item.setTitle(_tmpTitle);
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                _item.setSummary(_tmpSummary);
                final String _tmpPlain;
                if (_cursor.isNull(_cursorIndexOfPlain)) {
                    _tmpPlain = null;
                } else {
                    _tmpPlain = _cursor.getString(_cursorIndexOfPlain);
                }
                _item.setPlain(_tmpPlain);
                final String _tmpFirstImg;
                if (_cursor.isNull(_cursorIndexOfFirstImg)) {
                    _tmpFirstImg = null;
                } else {
                    _tmpFirstImg = _cursor.getString(_cursorIndexOfFirstImg);
                }
                _item.setFirstImg(_tmpFirstImg);
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                _item.setData(_tmpData);
                final String _tmpInkFolder;
                if (_cursor.isNull(_cursorIndexOfInkFolder)) {
                    _tmpInkFolder = null;
                } else {
                    _tmpInkFolder = _cursor.getString(_cursorIndexOfInkFolder);
                }
                _item.setInkFolder(_tmpInkFolder);
                final String _tmpInkFiles;
                if (_cursor.isNull(_cursorIndexOfInkFiles)) {
                    _tmpInkFiles = null;
                } else {
                    _tmpInkFiles = _cursor.getString(_cursorIndexOfInkFiles);
                }
                _item.setInkFiles(_tmpInkFiles);
                final String _tmpImgFolder;
                if (_cursor.isNull(_cursorIndexOfImgFolder)) {
                    _tmpImgFolder = null;
                } else {
                    _tmpImgFolder = _cursor.getString(_cursorIndexOfImgFolder);
                }
                _item.setImgFolder(_tmpImgFolder);
                final String _tmpImgFiles;
                if (_cursor.isNull(_cursorIndexOfImgFiles)) {
                    _tmpImgFiles = null;
                } else {
                    _tmpImgFiles = _cursor.getString(_cursorIndexOfImgFiles);
                }
                _item.setImgFiles(_tmpImgFiles);
                final String _tmpVoiceFolder;
                if (_cursor.isNull(_cursorIndexOfVoiceFolder)) {
                    _tmpVoiceFolder = null;
                } else {
                    _tmpVoiceFolder = _cursor.getString(_cursorIndexOfVoiceFolder);
                }
                _item.setVoiceFolder(_tmpVoiceFolder);
                final String _tmpVoiceFiles;
                if (_cursor.isNull(_cursorIndexOfVoiceFiles)) {
                    _tmpVoiceFiles = null;
                } else {
                    _tmpVoiceFiles = _cursor.getString(_cursorIndexOfVoiceFiles);
                }
                _item.setVoiceFiles(_tmpVoiceFiles);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _item.setCreatedTime(_tmpCreatedTime);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _item.setModifiedTime(_tmpModifiedTime);
                final long _tmpAlertedTime;
                _tmpAlertedTime = _cursor.getLong(_cursorIndexOfAlertedTime);
                _item.setAlertedTime(_tmpAlertedTime);
                final int _tmpPenSize;
                _tmpPenSize = _cursor.getInt(_cursorIndexOfPenSize);
                _item.setPenSize(_tmpPenSize);
                final int _tmpAutoShapePenSize;
                _tmpAutoShapePenSize = _cursor.getInt(_cursorIndexOfAutoShapePenSize);
                _item.setAutoShapePenSize(_tmpAutoShapePenSize);
                final int _tmpWaterPenSize;
                _tmpWaterPenSize = _cursor.getInt(_cursorIndexOfWaterPenSize);
                _item.setWaterPenSize(_tmpWaterPenSize);
                final int _tmpPenType;
                _tmpPenType = _cursor.getInt(_cursorIndexOfPenType);
                _item.setPenType(_tmpPenType);
                final int _tmpPenColor;
                _tmpPenColor = _cursor.getInt(_cursorIndexOfPenColor);
                _item.setPenColor(_tmpPenColor);
                final int _tmpWaterPenColor;
                _tmpWaterPenColor = _cursor.getInt(_cursorIndexOfWaterPenColor);
                _item.setWaterPenColor(_tmpWaterPenColor);
                final int _tmpAutoShapeColor;
                _tmpAutoShapeColor = _cursor.getInt(_cursorIndexOfAutoShapeColor);
                _item.setAutoShapeColor(_tmpAutoShapeColor);
                final long _tmpRubberType;
                _tmpRubberType = _cursor.getLong(_cursorIndexOfRubberType);
                _item.setRubberType(_tmpRubberType);
                final long _tmpRubberSize;
                _tmpRubberSize = _cursor.getLong(_cursorIndexOfRubberSize);
                _item.setRubberSize(_tmpRubberSize);
                final boolean _tmpIsDark;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDark);
                _tmpIsDark = _tmp != 0;
                _item.setDark(_tmpIsDark);
                final int _tmpFolderId;
                _tmpFolderId = _cursor.getInt(_cursorIndexOfFolderId);
                _item.setFolderId(_tmpFolderId);
                final boolean _tmpIsUpload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsUpload);
                _tmpIsUpload = _tmp_1 != 0;
                _item.setUpload(_tmpIsUpload);
                final String _tmpAiNotesId;
                if (_cursor.isNull(_cursorIndexOfAiNotesId)) {
                    _tmpAiNotesId = null;
                } else {
                    _tmpAiNotesId = _cursor.getString(_cursorIndexOfAiNotesId);
                }
                _item.setAiNotesId(_tmpAiNotesId);
                final int _tmpAiNotesTime;
                _tmpAiNotesTime = _cursor.getInt(_cursorIndexOfAiNotesTime);
                _item.setAiNotesTime(_tmpAiNotesTime);
                final int _tmpAiNotesType;
                _tmpAiNotesType = _cursor.getInt(_cursorIndexOfAiNotesType);
                _item.setAiNotesType(_tmpAiNotesType);
                final int _tmpAiNoteStatus;
                _tmpAiNoteStatus = _cursor.getInt(_cursorIndexOfAiNoteStatus);
                _item.setAiNoteStatus(_tmpAiNoteStatus);
                final String _tmpAiNotesImage;
                if (_cursor.isNull(_cursorIndexOfAiNotesImage)) {
                    _tmpAiNotesImage = null;
                } else {
                    _tmpAiNotesImage = _cursor.getString(_cursorIndexOfAiNotesImage);
                }
                _item.setAiNotesImage(_tmpAiNotesImage);
                final boolean _tmpIsMemoSource;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsMemoSource);
                _tmpIsMemoSource = _tmp_2 != 0;
                _item.setMemoSource(_tmpIsMemoSource);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns the number of rows in notes_v2.
    @Override
    public int getAllCount() {
        // count(*) always yields exactly one row, holding 0 for an empty table.
        final String _sql = "SELECT count(*) FROM notes_v2";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // With count(*) moveToFirst succeeds, so the else branch only serves as a fallback
            // that gives 0.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Returns every note whose plain column matches keyword under SQL LIKE, in an order SQLite
    // chooses.
    @Override
    public List<Note> searchByKeyword(final String keyword) {
        // The keyword is bound as the whole LIKE pattern and no wildcards are added, so callers
        // must supply them. For example, %meeting% finds plain text containing meeting anywhere,
        // while meeting alone matches only text equal to it, ignoring ASCII case. Rows whose plain
        // is NULL never match.
        final String _sql = "SELECT * FROM notes_v2 where  plain like ? ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null keyword binds NULL. plain LIKE NULL is never true, so the result is an empty
        // list.
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfSummary = CursorUtil.getColumnIndexOrThrow(_cursor, "summary");
            final int _cursorIndexOfPlain = CursorUtil.getColumnIndexOrThrow(_cursor, "plain");
            final int _cursorIndexOfFirstImg = CursorUtil.getColumnIndexOrThrow(_cursor, "first_img");
            final int _cursorIndexOfData = CursorUtil.getColumnIndexOrThrow(_cursor, "data");
            final int _cursorIndexOfInkFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_folder");
            final int _cursorIndexOfInkFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "ink_files");
            final int _cursorIndexOfImgFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "img_folder");
            final int _cursorIndexOfImgFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "img_files");
            final int _cursorIndexOfVoiceFolder = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_folder");
            final int _cursorIndexOfVoiceFiles = CursorUtil.getColumnIndexOrThrow(_cursor, "voice_files");
            final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "created_time");
            final int _cursorIndexOfModifiedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "modified_time");
            final int _cursorIndexOfAlertedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "alerted_time");
            final int _cursorIndexOfPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_size");
            final int _cursorIndexOfAutoShapePenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_pen_size");
            final int _cursorIndexOfWaterPenSize = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_size");
            final int _cursorIndexOfPenType = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_type");
            final int _cursorIndexOfPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "pen_color");
            final int _cursorIndexOfWaterPenColor = CursorUtil.getColumnIndexOrThrow(_cursor, "water_pen_color");
            final int _cursorIndexOfAutoShapeColor = CursorUtil.getColumnIndexOrThrow(_cursor, "auto_shape_color");
            final int _cursorIndexOfRubberType = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_type");
            final int _cursorIndexOfRubberSize = CursorUtil.getColumnIndexOrThrow(_cursor, "rubber_size");
            final int _cursorIndexOfIsDark = CursorUtil.getColumnIndexOrThrow(_cursor, "is_dark");
            final int _cursorIndexOfFolderId = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_id");
            final int _cursorIndexOfIsUpload = CursorUtil.getColumnIndexOrThrow(_cursor, "is_upload");
            final int _cursorIndexOfAiNotesId = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_id");
            final int _cursorIndexOfAiNotesTime = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_time");
            final int _cursorIndexOfAiNotesType = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_type");
            final int _cursorIndexOfAiNoteStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_status");
            final int _cursorIndexOfAiNotesImage = CursorUtil.getColumnIndexOrThrow(_cursor, "ai_notes_image");
            final int _cursorIndexOfIsMemoSource = CursorUtil.getColumnIndexOrThrow(_cursor, "is_memo_source");
            // Matching rows are read with name-based indices, as in the other SELECT * readers.
            final List<Note> _result = new ArrayList<Note>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Note _item;
                _item = new Note();
                final Long _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getLong(_cursorIndexOfId);
                }
                _item.setId(_tmpId);
                final String _tmpUuid;
                if (_cursor.isNull(_cursorIndexOfUuid)) {
                    _tmpUuid = null;
                } else {
                    _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
                }
                _item.setUuid(_tmpUuid);
                final String _tmpTitle;
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null;
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                }
                _item.setTitle(_tmpTitle);
                final String _tmpSummary;
                if (_cursor.isNull(_cursorIndexOfSummary)) {
                    _tmpSummary = null;
                } else {
                    _tmpSummary = _cursor.getString(_cursorIndexOfSummary);
                }
                _item.setSummary(_tmpSummary);
                final String _tmpPlain;
                if (_cursor.isNull(_cursorIndexOfPlain)) {
                    _tmpPlain = null;
                } else {
                    _tmpPlain = _cursor.getString(_cursorIndexOfPlain);
                }
                _item.setPlain(_tmpPlain);
                final String _tmpFirstImg;
                if (_cursor.isNull(_cursorIndexOfFirstImg)) {
                    _tmpFirstImg = null;
                } else {
                    _tmpFirstImg = _cursor.getString(_cursorIndexOfFirstImg);
                }
                _item.setFirstImg(_tmpFirstImg);
                final String _tmpData;
                if (_cursor.isNull(_cursorIndexOfData)) {
                    _tmpData = null;
                } else {
                    _tmpData = _cursor.getString(_cursorIndexOfData);
                }
                _item.setData(_tmpData);
                final String _tmpInkFolder;
                if (_cursor.isNull(_cursorIndexOfInkFolder)) {
                    _tmpInkFolder = null;
                } else {
                    _tmpInkFolder = _cursor.getString(_cursorIndexOfInkFolder);
                }
                _item.setInkFolder(_tmpInkFolder);
                final String _tmpInkFiles;
                if (_cursor.isNull(_cursorIndexOfInkFiles)) {
                    _tmpInkFiles = null;
                } else {
                    _tmpInkFiles = _cursor.getString(_cursorIndexOfInkFiles);
                }
                _item.setInkFiles(_tmpInkFiles);
                final String _tmpImgFolder;
                if (_cursor.isNull(_cursorIndexOfImgFolder)) {
                    _tmpImgFolder = null;
                } else {
                    _tmpImgFolder = _cursor.getString(_cursorIndexOfImgFolder);
                }
                _item.setImgFolder(_tmpImgFolder);
                final String _tmpImgFiles;
                if (_cursor.isNull(_cursorIndexOfImgFiles)) {
                    _tmpImgFiles = null;
                } else {
                    _tmpImgFiles = _cursor.getString(_cursorIndexOfImgFiles);
                }
                _item.setImgFiles(_tmpImgFiles);
                final String _tmpVoiceFolder;
                if (_cursor.isNull(_cursorIndexOfVoiceFolder)) {
                    _tmpVoiceFolder = null;
                } else {
                    _tmpVoiceFolder = _cursor.getString(_cursorIndexOfVoiceFolder);
                }
                _item.setVoiceFolder(_tmpVoiceFolder);
                final String _tmpVoiceFiles;
                if (_cursor.isNull(_cursorIndexOfVoiceFiles)) {
                    _tmpVoiceFiles = null;
                } else {
                    _tmpVoiceFiles = _cursor.getString(_cursorIndexOfVoiceFiles);
                }
                _item.setVoiceFiles(_tmpVoiceFiles);
                final long _tmpCreatedTime;
                _tmpCreatedTime = _cursor.getLong(_cursorIndexOfCreatedTime);
                _item.setCreatedTime(_tmpCreatedTime);
                final long _tmpModifiedTime;
                _tmpModifiedTime = _cursor.getLong(_cursorIndexOfModifiedTime);
                _item.setModifiedTime(_tmpModifiedTime);
                final long _tmpAlertedTime;
                _tmpAlertedTime = _cursor.getLong(_cursorIndexOfAlertedTime);
                _item.setAlertedTime(_tmpAlertedTime);
                final int _tmpPenSize;
                _tmpPenSize = _cursor.getInt(_cursorIndexOfPenSize);
                _item.setPenSize(_tmpPenSize);
                final int _tmpAutoShapePenSize;
                _tmpAutoShapePenSize = _cursor.getInt(_cursorIndexOfAutoShapePenSize);
                _item.setAutoShapePenSize(_tmpAutoShapePenSize);
                final int _tmpWaterPenSize;
                _tmpWaterPenSize = _cursor.getInt(_cursorIndexOfWaterPenSize);
                _item.setWaterPenSize(_tmpWaterPenSize);
                final int _tmpPenType;
                _tmpPenType = _cursor.getInt(_cursorIndexOfPenType);
                _item.setPenType(_tmpPenType);
                final int _tmpPenColor;
                _tmpPenColor = _cursor.getInt(_cursorIndexOfPenColor);
                _item.setPenColor(_tmpPenColor);
                final int _tmpWaterPenColor;
                _tmpWaterPenColor = _cursor.getInt(_cursorIndexOfWaterPenColor);
                _item.setWaterPenColor(_tmpWaterPenColor);
                final int _tmpAutoShapeColor;
                _tmpAutoShapeColor = _cursor.getInt(_cursorIndexOfAutoShapeColor);
                _item.setAutoShapeColor(_tmpAutoShapeColor);
                final long _tmpRubberType;
                _tmpRubberType = _cursor.getLong(_cursorIndexOfRubberType);
                _item.setRubberType(_tmpRubberType);
                final long _tmpRubberSize;
                _tmpRubberSize = _cursor.getLong(_cursorIndexOfRubberSize);
                _item.setRubberSize(_tmpRubberSize);
                final boolean _tmpIsDark;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsDark);
                _tmpIsDark = _tmp != 0;
                _item.setDark(_tmpIsDark);
                final int _tmpFolderId;
                _tmpFolderId = _cursor.getInt(_cursorIndexOfFolderId);
                _item.setFolderId(_tmpFolderId);
                final boolean _tmpIsUpload;
                final int _tmp_1;
                _tmp_1 = _cursor.getInt(_cursorIndexOfIsUpload);
                _tmpIsUpload = _tmp_1 != 0;
                _item.setUpload(_tmpIsUpload);
                final String _tmpAiNotesId;
                if (_cursor.isNull(_cursorIndexOfAiNotesId)) {
                    _tmpAiNotesId = null;
                } else {
                    _tmpAiNotesId = _cursor.getString(_cursorIndexOfAiNotesId);
                }
                _item.setAiNotesId(_tmpAiNotesId);
                final int _tmpAiNotesTime;
                _tmpAiNotesTime = _cursor.getInt(_cursorIndexOfAiNotesTime);
                _item.setAiNotesTime(_tmpAiNotesTime);
                final int _tmpAiNotesType;
                _tmpAiNotesType = _cursor.getInt(_cursorIndexOfAiNotesType);
                _item.setAiNotesType(_tmpAiNotesType);
                final int _tmpAiNoteStatus;
                _tmpAiNoteStatus = _cursor.getInt(_cursorIndexOfAiNoteStatus);
                _item.setAiNoteStatus(_tmpAiNoteStatus);
                final String _tmpAiNotesImage;
                if (_cursor.isNull(_cursorIndexOfAiNotesImage)) {
                    _tmpAiNotesImage = null;
                } else {
                    _tmpAiNotesImage = _cursor.getString(_cursorIndexOfAiNotesImage);
                }
                _item.setAiNotesImage(_tmpAiNotesImage);
                final boolean _tmpIsMemoSource;
                final int _tmp_2;
                _tmp_2 = _cursor.getInt(_cursorIndexOfIsMemoSource);
                _tmpIsMemoSource = _tmp_2 != 0;
                _item.setMemoSource(_tmpIsMemoSource);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    // Deletes all rows whose _id is in idList inside one transaction and returns how many were
    // removed. Ids with no matching row add nothing to the count.
    @Override
    public int deleteByIds(final List<Long> idList) {
        __db.assertNotSuspendingTransaction();
        // The statement text depends on the list size, so it is assembled on each call. For ids 4,
        // 7 and 9 it reads DELETE FROM notes_v2 WHERE _id IN (?,?,?). An empty list gives IN (),
        // which deletes nothing and returns 0.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM notes_v2 WHERE _id IN (");
        final int _inputSize = idList.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled directly on __db instead of through a shared statement, because the placeholder
        // count changes from call to call.
        final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
        int _argIndex = 1;
        // Ids are bound as integers in list order from position 1. A null entry binds NULL and
        // matches no row, and a repeated id deletes its row only once.
        for (Long _item : idList) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // Binding is done before the transaction; only executing the delete is inside it, so a
        // failure rolls back every deletion of this call.
        __db.beginTransaction();
        try {
            // executeUpdateDelete reports the rows removed. For ids 4, 7 and 9 where 7 is not
            // stored, the result is 2.
            final int _result = _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            // Commits when setTransactionSuccessful was reached and otherwise rolls back.
            __db.endTransaction();
        }
    }
}

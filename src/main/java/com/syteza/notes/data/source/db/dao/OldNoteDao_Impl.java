/*
 * Room DAO implementation for the legacy notes table. It lists all rows as OldNote objects, most
 * recently modified first, and deletes a row by its _id. Both methods block the caller and first
 * check that they are not inside a suspending Room transaction. The delete reuses one shared
 * prepared statement: it binds the id, runs the update in a transaction, then releases the
 * statement.
 */
package com.syteza.notes.data.source.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.syteza.notes.data.entity.OldNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class OldNoteDao_Impl implements OldNoteDao {
  private final RoomDatabase __db;

  // Prepared once per DAO and reused. Each acquire must be paired with a release, as deleteById
  // does in its finally block.
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public OldNoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM notes WHERE _id=?";
        return _query;
      }
    };
  }

  @Override
  public int deleteById(final String id) {
    // Throws if the current thread is inside a suspending Room transaction, where this blocking
    // call is not allowed.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    // A null id binds SQL NULL. Since _id=NULL is never true, nothing is deleted and 0 is
    // returned.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // Returns the number of rows removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // endTransaction commits only if setTransactionSuccessful ran. If the update throws, the
      // delete is rolled back and the statement is still released.
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public List<OldNote> getAll() {
    final String _sql = "SELECT `notes`.`_id` AS `_id`, `notes`.`title` AS `title`, `notes`.`body` AS `body`, `notes`.`createdTime` AS `createdTime`, `notes`.`modifiedTime` AS `modifiedTime`, `notes`.`isUpload` AS `isUpload`, `notes`.`firstPicPath` AS `firstPicPath` FROM notes order by modifiedTime desc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The same blocking-call check as in deleteById.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<OldNote> _result = new ArrayList<OldNote>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OldNote _item;
        _item = new OldNote();
        final long _tmp;
        _tmp = _cursor.getLong(0);
        _item.set_id(_tmp);
        final String _tmp_1;
        if (_cursor.isNull(1)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(1);
        }
        _item.setTitle(_tmp_1);
        final String _tmp_2;
        if (_cursor.isNull(2)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getString(2);
        }
        _item.setBody(_tmp_2);
        // Timestamps use a boxed Long so that a NULL column stays null instead of becoming 0.
        final Long _tmp_3;
        if (_cursor.isNull(3)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getLong(3);
        }
        _item.setCreatedTime(_tmp_3);
        final Long _tmp_4;
        if (_cursor.isNull(4)) {
          _tmp_4 = null;
        } else {
          _tmp_4 = _cursor.getLong(4);
        }
        _item.setModifiedTime(_tmp_4);
        // isUpload passes through Integer before Boolean so that three states survive: NULL stays
        // null, 0 is false and any other value is true.
        final Boolean _tmp_5;
        final Integer _tmp_6;
        if (_cursor.isNull(5)) {
          _tmp_6 = null;
        } else {
          _tmp_6 = _cursor.getInt(5);
        }
        if (_tmp_6 == null) {
          _tmp_5 = null;
        } else {
          _tmp_5 = _tmp_6 != 0;
        }
        _item.setUpload(_tmp_5);
        final String _tmp_7;
        if (_cursor.isNull(6)) {
          _tmp_7 = null;
        } else {
          _tmp_7 = _cursor.getString(6);
        }
        _item.setFirstPicPath(_tmp_7);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed, since every column maps to a string, number or boolean.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

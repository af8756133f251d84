/*
 * Room DAO implementation that loads, as MemoNote objects, every row of the note table not marked
 * deleted. Pinned notes come first, then newest by the later of creation and update time. The
 * query runs inside a coroutine through CoroutinesRoom with a cancellation signal, and each cursor
 * row is mapped column by column into a new MemoNote. Integer flags become booleans, nullable text
 * columns stay null, and the stored rectangle text is parsed by MemoNoteTypeConverter.
 */
package com.syteza.notes.data.source.db.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.syteza.notes.data.entity.MemoNote;
import com.syteza.notes.data.source.db.converter.MemoNoteTypeConverter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MemoNoteDao_Impl implements MemoNoteDao {
  // The database that every query runs against, supplied at construction.
  private final RoomDatabase __db;

  public MemoNoteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Object getAll(Continuation<? super List<? extends MemoNote>> continuation) {
    // MAX(create_time,update_time) is SQLite's two-argument scalar max. A note created at 100 and
    // updated at 300 sorts as 300, above one created at 200 with update 0 (which sorts as 200).
    // Within each pinned group, is_pinned DESC puts 1 before 0.
    final String _sql = "SELECT `note`.`note_id` AS `note_id`, `note`.`note_title` AS `note_title`, `note`.`note_text` AS `note_text`, `note`.`thumb_path` AS `thumb_path`, `note`.`is_pinned` AS `is_pinned`, `note`.`pen_write` AS `pen_write`, `note`.`ent_path` AS `ent_path`, `note`.`is_deleted` AS `is_deleted`, `note`.`is_synced` AS `is_synced`, `note`.`image_path` AS `image_path`, `note`.`show_rect` AS `show_rect`, `note`.`create_time` AS `create_time`, `note`.`update_time` AS `update_time`, `note`.`screen_ori` AS `screen_ori`, `note`.`has_hover` AS `has_hover`, `note`.`prcogniton_graffiti` AS `prcogniton_graffiti`, `note`.`is_darkmode` AS `is_darkmode`, `note`.`note_hovertext` AS `note_hovertext`, `note`.`note_pentype` AS `note_pentype`, `note`.`note_pensize` AS `note_pensize`, `note`.`note_pencolor` AS `note_pencolor`, `note`.`note_marksize` AS `note_marksize`, `note`.`note_markcolor` AS `note_markcolor`, `note`.`note_rubbertype` AS `note_rubbertype`, `note`.`note_rubbersize` AS `note_rubbersize`, `note`.`auto_save` AS `auto_save`, `note`.`all_text` AS `all_text` FROM note  WHERE is_deleted=0 ORDER BY is_pinned DESC,MAX(create_time,update_time) DESC";
    // The query has no placeholders, so the statement is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Lets the running query be aborted if the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag means the read is not wrapped in a transaction. The Callable's list resumes
    // the continuation.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<List<? extends MemoNote>>() {
      @Override
      public List<? extends MemoNote> call() throws Exception {
        // Columns are read by fixed position, matching the order of the SELECT list above.
        // Reordering that list would shift every index used below.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Sized to the row count. With no matching rows an empty list is returned, not null.
          final List<MemoNote> _result = new ArrayList<MemoNote>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final MemoNote _item;
            _item = new MemoNote();
            // Read as a primitive long, so a NULL would become 0.
            _item.uid = _cursor.getLong(0);
            if (_cursor.isNull(1)) {
              _item.title = null;
            } else {
              _item.title = _cursor.getString(1);
            }
            if (_cursor.isNull(2)) {
              _item.textContent = null;
            } else {
              _item.textContent = _cursor.getString(2);
            }
            if (_cursor.isNull(3)) {
              _item.thumbPath = null;
            } else {
              _item.thumbPath = _cursor.getString(3);
            }
            final int _tmp;
            _tmp = _cursor.getInt(4);
            // Any nonzero value counts as true, not only 1. The same holds for the other flag
            // columns.
            _item.isPinned = _tmp != 0;
            if (_cursor.isNull(5)) {
              _item.penWrite = null;
            } else {
              _item.penWrite = _cursor.getString(5);
            }
            if (_cursor.isNull(6)) {
              _item.entPath = null;
            } else {
              _item.entPath = _cursor.getString(6);
            }
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(7);
            _item.isDeleted = _tmp_1 != 0;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(8);
            _item.isSynced = _tmp_2 != 0;
            if (_cursor.isNull(9)) {
              _item.imagePath = null;
            } else {
              _item.imagePath = _cursor.getString(9);
            }
            final String _tmp_3;
            if (_cursor.isNull(10)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(10);
            }
            // Because of stringToRect, a NULL or malformed show_rect gives an empty Rect instead
            // of null.
            _item.showRect = MemoNoteTypeConverter.stringToRect(_tmp_3);
            // Timestamps and the pen, mark and rubber settings are read as primitives, so NULL in
            // these columns becomes 0.
            _item.createTime = _cursor.getLong(11);
            _item.updateTime = _cursor.getLong(12);
            _item.screenOri = _cursor.getInt(13);
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(14);
            _item.hasHover = _tmp_4 != 0;
            if (_cursor.isNull(15)) {
              _item.textGraffiti = null;
            } else {
              _item.textGraffiti = _cursor.getString(15);
            }
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(16);
            _item.darkMode = _tmp_5 != 0;
            if (_cursor.isNull(17)) {
              _item.hoverText = null;
            } else {
              _item.hoverText = _cursor.getString(17);
            }
            _item.penType = _cursor.getInt(18);
            _item.penSize = _cursor.getInt(19);
            _item.penColor = _cursor.getInt(20);
            _item.markSize = _cursor.getInt(21);
            _item.markColor = _cursor.getInt(22);
            _item.rubberType = _cursor.getInt(23);
            _item.rubberSize = _cursor.getInt(24);
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(25);
            _item.autoSave = _tmp_6 != 0;
            if (_cursor.isNull(26)) {
              _item.allText = null;
            } else {
              _item.allText = _cursor.getString(26);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // No type converters are registered for this DAO, because the rect conversion is called directly
  // during mapping.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

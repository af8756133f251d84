/*
 * Room's implementation of MemoNoteDatabase. It opens the SQLite file through RoomOpenHelper,
 * which creates, validates or drops the single note table, and it hands out one shared
 * MemoNoteDao. On open, the connection is stored and the invalidation tracker starts watching note
 * so observers learn of writes. clearAllTables empties the table outside the main thread. The
 * type-converter and auto-migration hooks answer Room's base class and declare no auto-migrations,
 * foreign keys, indices or views.
 */
package com.syteza.notes.data.source.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.syteza.notes.data.source.db.dao.MemoNoteDao;
import com.syteza.notes.data.source.db.dao.MemoNoteDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class MemoNoteDatabase_Impl extends MemoNoteDatabase {
  // volatile so the double-checked creation in memoNoteDao publishes a fully built DAO.
  private volatile MemoNoteDao _memoNoteDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // 9 is the schema version Room compares with the one stored in the file. The two equal hash
    // strings passed at the end must match what room_master_table holds; a file at the same
    // version with a different stored hash is rejected by Room.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(9) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // The column set must agree with the 27 entries onValidateSchema expects. note_id
        // autoincrements, INTEGER NOT NULL columns reject null, and TEXT columns allow it.
        db.execSQL("CREATE TABLE IF NOT EXISTS `note` (`note_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `note_title` TEXT, `note_text` TEXT, `thumb_path` TEXT, `is_pinned` INTEGER NOT NULL, `pen_write` TEXT, `ent_path` TEXT, `is_deleted` INTEGER NOT NULL, `is_synced` INTEGER NOT NULL, `image_path` TEXT, `show_rect` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `screen_ori` INTEGER NOT NULL, `has_hover` INTEGER NOT NULL, `prcogniton_graffiti` TEXT, `is_darkmode` INTEGER NOT NULL, `note_hovertext` TEXT, `note_pentype` INTEGER NOT NULL, `note_pensize` INTEGER NOT NULL, `note_pencolor` INTEGER NOT NULL, `note_marksize` INTEGER NOT NULL, `note_markcolor` INTEGER NOT NULL, `note_rubbertype` INTEGER NOT NULL, `note_rubbersize` INTEGER NOT NULL, `auto_save` INTEGER NOT NULL, `all_text` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Records the identity hash so the next open can compare it with the one given to
        // RoomOpenHelper.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'e1e85297152a813c9c4a2d1c5615fc3f')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Reached when Room falls back to a destructive migration: every note is lost, and each
        // registered callback hears onDestructiveMigration.
        db.execSQL("DROP TABLE IF EXISTS `note`");
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // The connection is stored and the tracker set up on it before the registered callbacks'
        // onOpen runs.
        mDatabase = db;
        internalInitInvalidationTracker(db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
        // Drops FTS sync triggers before a migration. This schema has no FTS tables, so there are
        // none to remove.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The expected note table. In each column the boolean is NOT NULL and the number is the
        // primary-key position, which is 1 only for note_id.
        final HashMap<String, TableInfo.Column> _columnsNote = new HashMap<String, TableInfo.Column>(27);
        _columnsNote.put("note_id", new TableInfo.Column("note_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_title", new TableInfo.Column("note_title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_text", new TableInfo.Column("note_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("thumb_path", new TableInfo.Column("thumb_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("is_pinned", new TableInfo.Column("is_pinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("pen_write", new TableInfo.Column("pen_write", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("ent_path", new TableInfo.Column("ent_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("is_deleted", new TableInfo.Column("is_deleted", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("is_synced", new TableInfo.Column("is_synced", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("image_path", new TableInfo.Column("image_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("show_rect", new TableInfo.Column("show_rect", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("screen_ori", new TableInfo.Column("screen_ori", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("has_hover", new TableInfo.Column("has_hover", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("prcogniton_graffiti", new TableInfo.Column("prcogniton_graffiti", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("is_darkmode", new TableInfo.Column("is_darkmode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_hovertext", new TableInfo.Column("note_hovertext", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_pentype", new TableInfo.Column("note_pentype", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_pensize", new TableInfo.Column("note_pensize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_pencolor", new TableInfo.Column("note_pencolor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_marksize", new TableInfo.Column("note_marksize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_markcolor", new TableInfo.Column("note_markcolor", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_rubbertype", new TableInfo.Column("note_rubbertype", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("note_rubbersize", new TableInfo.Column("note_rubbersize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("auto_save", new TableInfo.Column("auto_save", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNote.put("all_text", new TableInfo.Column("all_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNote = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNote = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNote = new TableInfo("note", _columnsNote, _foreignKeysNote, _indicesNote);
        // TableInfo.read loads the live table's schema, and the comparison fails on any extra,
        // missing or retyped column.
        final TableInfo _existingNote = TableInfo.read(db, "note");
        if (!_infoNote.equals(_existingNote)) {
          // The message carries both schemas. With a failed result Room refuses to open the
          // database instead of using a mismatched table.
          return new RoomOpenHelper.ValidationResult(false, "note(com.syteza.notes.data.entity.MemoNote).\n"
                  + " Expected:\n" + _infoNote + "\n"
                  + " Found:\n" + _existingNote);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "e1e85297152a813c9c4a2d1c5615fc3f", "e1e85297152a813c9c4a2d1c5615fc3f");
    // The real open helper comes from the configuration's factory, using the database name and the
    // Room callback above.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only note is tracked; the shadow-table and view maps are empty.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "note");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless main-thread queries were allowed, since the
    // delete, checkpoint and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `note`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves the deletions into the main file
      // so VACUUM can shrink it. VACUUM cannot run inside a transaction, which is why it is
      // skipped when an outer one is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Lists the converter classes the DAO needs, so Room can check they were supplied when
    // building the database.
    _typeConvertersMap.put(MemoNoteDao.class, MemoNoteDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  // Both auto-migration hooks return empty collections, so any version change needs migrations
  // given to the Room builder, or Room's fallback.
  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  @Override
  public MemoNoteDao memoNoteDao() {
    // The unlocked read returns the cached DAO. The recheck under the lock on this database makes
    // sure only one MemoNoteDao_Impl is ever built.
    if (_memoNoteDao != null) {
      return _memoNoteDao;
    } else {
      synchronized(this) {
        if(_memoNoteDao == null) {
          _memoNoteDao = new MemoNoteDao_Impl(this);
        }
        return _memoNoteDao;
      }
    }
  }
}

/*
 * Opens the notes SQLite database and hands out its two DAOs. createOpenHelper wraps a
 * RoomOpenHelper delegate at schema version 10 that creates, drops and checks the notes_v2 and
 * notes tables, and it passes one identity hash as both the current and the legacy hash. When the
 * database opens, the delegate stores the handle in mDatabase and starts the invalidation tracker,
 * which watches the same two tables. Registered callbacks are told when the database is created,
 * opened or destructively migrated. noteDao and oldNoteDao each build their DAO once and then keep
 * returning it, so all callers share one instance per database.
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

import com.syteza.notes.data.source.db.dao.NoteDao;
import com.syteza.notes.data.source.db.dao.NoteDao_Impl;
import com.syteza.notes.data.source.db.dao.OldNoteDao;
import com.syteza.notes.data.source.db.dao.OldNoteDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class NoteDatabase_Impl extends NoteDatabase {
  // Built on first use by noteDao(). It is volatile so that the unlocked first check in noteDao
  // sees an instance that another thread has fully published from inside its synchronized block.
  private volatile NoteDao _noteDao;

  // Built once on first use by oldNoteDao(), in the same way as _noteDao.
  private volatile OldNoteDao _oldNoteDao;

  @Override
  @NonNull
  protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
    // The helper compares version 10 with the version stored in the file to decide whether to
    // create, migrate or just open. The hash string passed after the delegate must equal the value
    // that createAllTables writes into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(10) {
      @Override
      public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Every notes_v2 column except _id is NOT NULL, so each insert must supply all of them.
        // AUTOINCREMENT keeps the ids of deleted rows from being handed out again.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notes_v2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `uuid` TEXT NOT NULL, `title` TEXT NOT NULL, `summary` TEXT NOT NULL, `plain` TEXT NOT NULL, `first_img` TEXT NOT NULL, `data` TEXT NOT NULL, `ink_folder` TEXT NOT NULL, `ink_files` TEXT NOT NULL, `img_folder` TEXT NOT NULL, `img_files` TEXT NOT NULL, `voice_folder` TEXT NOT NULL, `voice_files` TEXT NOT NULL, `created_time` INTEGER NOT NULL, `modified_time` INTEGER NOT NULL, `alerted_time` INTEGER NOT NULL, `pen_size` INTEGER NOT NULL, `auto_shape_pen_size` INTEGER NOT NULL, `water_pen_size` INTEGER NOT NULL, `pen_type` INTEGER NOT NULL, `pen_color` INTEGER NOT NULL, `water_pen_color` INTEGER NOT NULL, `auto_shape_color` INTEGER NOT NULL, `rubber_type` INTEGER NOT NULL, `rubber_size` INTEGER NOT NULL, `is_dark` INTEGER NOT NULL, `folder_id` INTEGER NOT NULL, `is_upload` INTEGER NOT NULL, `ai_notes_id` TEXT NOT NULL, `ai_notes_time` INTEGER NOT NULL, `ai_notes_type` INTEGER NOT NULL, `ai_notes_status` INTEGER NOT NULL, `ai_notes_image` TEXT NOT NULL, `is_memo_source` INTEGER NOT NULL)");
        // The older notes layout uses nullable columns with camel-case names. It is created and
        // validated alongside notes_v2.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notes` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `body` TEXT, `createdTime` INTEGER, `modifiedTime` INTEGER, `isUpload` INTEGER, `firstPicPath` TEXT)");
        // room_master_table keeps one row, id 42, holding the schema's identity hash. On later
        // opens that stored hash is checked against the one given to RoomOpenHelper.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cd75e21b9ed72758fa91f4c048257bf5')");
      }

      @Override
      public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
        // Only the two entity tables are dropped. room_master_table stays, and the INSERT OR
        // REPLACE in createAllTables overwrites its row when the schema is built again.
        db.execSQL("DROP TABLE IF EXISTS `notes_v2`");
        db.execSQL("DROP TABLE IF EXISTS `notes`");
        // mCallbacks is read once into a local so that the loop walks a single list. A null value
        // means no callbacks were registered.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Each callback is told only after both tables are gone, so it sees a database whose
            // old data has already been discarded.
            _callback.onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(@NonNull final SupportSQLiteDatabase db) {
        // The helper calls this for a newly created file after createAllTables has run. Every
        // registered callback gets the same database handle.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(@NonNull final SupportSQLiteDatabase db) {
        // Order matters here: mDatabase is set and the invalidation tracker is initialised before
        // any callback runs. A callback that uses the database therefore finds the handle set and
        // the tracker ready.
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
        // Before any migration step, this drops Room's FTS sync triggers. None of the tables
        // declared in this schema is an FTS table.
        DBUtil.dropFtsSyncTriggers(db);
      }

      // Empty, because onPreMigrate removes nothing that this schema would have to create again
      // afterwards.
      @Override
      public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
      }

      // Checks the file table by table, notes_v2 first and then notes. It returns a failure on the
      // first mismatch, with the expected and found layouts both written into the message.
      @Override
      @NonNull
      public RoomOpenHelper.ValidationResult onValidateSchema(
          @NonNull final SupportSQLiteDatabase db) {
        // The map is sized for the 34 columns of notes_v2.
        final HashMap<String, TableInfo.Column> _columnsNotesV2 = new HashMap<String, TableInfo.Column>(34);
        // The arguments are name, type affinity, not-null flag, primary-key position (1 for the
        // key, 0 otherwise), default value and origin. _id is given as nullable because notes_v2
        // declares it without NOT NULL, and this check has to mirror the CREATE statement exactly.
        _columnsNotesV2.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("uuid", new TableInfo.Column("uuid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("summary", new TableInfo.Column("summary", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("plain", new TableInfo.Column("plain", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("first_img", new TableInfo.Column("first_img", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("data", new TableInfo.Column("data", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("ink_folder", new TableInfo.Column("ink_folder", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("ink_files", new TableInfo.Column("ink_files", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("img_folder", new TableInfo.Column("img_folder", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("img_files", new TableInfo.Column("img_files", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("voice_folder", new TableInfo.Column("voice_folder", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("voice_files", new TableInfo.Column("voice_files", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("created_time", new TableInfo.Column("created_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("modified_time", new TableInfo.Column("modified_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("alerted_time", new TableInfo.Column("alerted_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("pen_size", new TableInfo.Column("pen_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("auto_shape_pen_size", new TableInfo.Column("auto_shape_pen_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("water_pen_size", new TableInfo.Column("water_pen_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("pen_type", new TableInfo.Column("pen_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("pen_color", new TableInfo.Column("pen_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("water_pen_color", new TableInfo.Column("water_pen_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("auto_shape_color", new TableInfo.Column("auto_shape_color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("rubber_type", new TableInfo.Column("rubber_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("rubber_size", new TableInfo.Column("rubber_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("is_dark", new TableInfo.Column("is_dark", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("folder_id", new TableInfo.Column("folder_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("is_upload", new TableInfo.Column("is_upload", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("ai_notes_id", new TableInfo.Column("ai_notes_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("ai_notes_time", new TableInfo.Column("ai_notes_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("ai_notes_type", new TableInfo.Column("ai_notes_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("ai_notes_status", new TableInfo.Column("ai_notes_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("ai_notes_image", new TableInfo.Column("ai_notes_image", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotesV2.put("is_memo_source", new TableInfo.Column("is_memo_source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty because the expected layout has neither foreign keys nor indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotesV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotesV2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotesV2 = new TableInfo("notes_v2", _columnsNotesV2, _foreignKeysNotesV2, _indicesNotesV2);
        // TableInfo.read queries the actual columns, foreign keys and indices of the named table
        // in the open file.
        final TableInfo _existingNotesV2 = TableInfo.read(db, "notes_v2");
        // Any difference, such as a changed column type, nullability or key position, produces a
        // false result. That stops the open, with this text given as the reason.
        if (!_infoNotesV2.equals(_existingNotesV2)) {
          return new RoomOpenHelper.ValidationResult(false, "notes_v2(com.syteza.notes.data.entity.Note).\n"
                  + " Expected:\n" + _infoNotesV2 + "\n"
                  + " Found:\n" + _existingNotesV2);
        }
        // In the legacy table only _id is not-null (true), matching the notes CREATE statement,
        // where every other column is nullable.
        final HashMap<String, TableInfo.Column> _columnsNotes = new HashMap<String, TableInfo.Column>(7);
        _columnsNotes.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("body", new TableInfo.Column("body", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("modifiedTime", new TableInfo.Column("modifiedTime", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("isUpload", new TableInfo.Column("isUpload", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNotes.put("firstPicPath", new TableInfo.Column("firstPicPath", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotes = new TableInfo("notes", _columnsNotes, _foreignKeysNotes, _indicesNotes);
        final TableInfo _existingNotes = TableInfo.read(db, "notes");
        if (!_infoNotes.equals(_existingNotes)) {
          return new RoomOpenHelper.ValidationResult(false, "notes(com.syteza.notes.data.entity.OldNote).\n"
                  + " Expected:\n" + _infoNotes + "\n"
                  + " Found:\n" + _existingNotes);
        }
        // Both tables match their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "cd75e21b9ed72758fa91f4c048257bf5", "cd75e21b9ed72758fa91f4c048257bf5");
    // Combines the caller's context and file name with the delegate-backed callback. A null name
    // gives an in-memory database.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    // The factory taken from the configuration builds the actual helper, so the SQLite
    // implementation is chosen by the caller.
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty. The tracker watches
    // notes_v2 and notes by name.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "notes_v2","notes");
  }

  @Override
  public void clearAllTables() {
    // The method ends with a blocking VACUUM, so it refuses to run on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both tables are emptied together. If either DELETE throws, setTransactionSuccessful is
      // never reached and endTransaction rolls both deletions back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `notes_v2`");
      _db.execSQL("DELETE FROM `notes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // This runs in finally, even after a failure. A full WAL checkpoint writes the log back into
      // the main file, and VACUUM then rebuilds the file to reclaim freed pages. VACUUM cannot run
      // inside a transaction, so it is skipped while an outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the converter classes its implementation asks for. The database
    // checks this map against the converters it was configured with.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(NoteDao.class, NoteDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(OldNoteDao.class, OldNoteDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so both the spec set and the migration list below come back
    // empty.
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
  public NoteDao noteDao() {
    // Double-checked lazy initialisation. The fast path reads the volatile field without locking,
    // and the second null check inside the lock stops two threads that both saw null from building
    // two DAOs.
    if (_noteDao != null) {
      return _noteDao;
    } else {
      // This locks on the database object, the same monitor oldNoteDao uses, so the two lazy
      // initialisations never run at the same time.
      synchronized(this) {
        if(_noteDao == null) {
          _noteDao = new NoteDao_Impl(this);
        }
        return _noteDao;
      }
    }
  }

  @Override
  public OldNoteDao oldNoteDao() {
    // Uses the same double-checked pattern as noteDao, here for the DAO of the legacy notes table.
    if (_oldNoteDao != null) {
      return _oldNoteDao;
    } else {
      synchronized(this) {
        if(_oldNoteDao == null) {
          _oldNoteDao = new OldNoteDao_Impl(this);
        }
        return _oldNoteDao;
      }
    }
  }
}

/*
 * Defines fourteen Room Migration objects that move the note table between schema versions 1 and
 * 8, one for each adjacent step up or down, plus six default values for drawing and auto-save
 * settings. Each migration runs SQL only on the database Room passes in, and the objects share no
 * state with each other. Room can chain adjacent steps, so going from 8 to 5 runs MIGRATION_8_7,
 * MIGRATION_7_6 and MIGRATION_6_5 in that order, and each step expects the table the previous step
 * left. A downgrade's column list must therefore equal the matching upgrade's result minus the
 * columns that step removes.
 */
package com.syteza.notes.data.utils;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.syteza.notes.utils.Logger;

/**
 * Room migrations for the note table, one per adjacent version pair in each direction. Upgrades
 * append the new version's columns with ALTER TABLE ADD COLUMN. Downgrades rebuild the table with
 * only the older version's columns. Each step logs any exception and rethrows it, so a failed
 * statement makes the migration fail instead of returning normally.
 */
public class MemoMigrateHelper {

    /**
     * DEFAULT_PEN_SIZE through DEFAULT_RUBBER_SIZE equal the DEFAULT literals in MIGRATION_5_6 (2,
     * 0, 2, 5, 1). The SQL writes the numbers out and does not read these fields, so changing a
     * constant changes no migrated row, and each value has to be kept in step with its literal by
     * hand.
     */
    public static final int DEFAULT_PEN_SIZE = 2;
    public static final int DEFAULT_PEN_COLOR = 0;
    public static final int DEFAULT_MARK_SIZE = 2;
    public static final int DEFAULT_MARK_COLOR = 5;
    public static final int DEFAULT_RUBBER_SIZE = 1;
    /**
     * Same value as the DEFAULT 0 that MIGRATION_6_7 gives auto_save, so every row that exists
     * when the database moves from version 6 to 7 holds this value afterwards.
     */
    public static final int DEFAULT_AUTO_SAVE_FALSE = 0;

    /**
     * Adds a nullable TEXT column, so no DEFAULT is needed. Every existing row gets NULL in
     * show_rect, and the row count and all other values stay as they were.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL("alter table note ADD COLUMN show_rect TEXT");
            } catch (Exception e) {
                // The exception is concatenated with the text, so the log shows its toString():
                // the class name and the message SQLite gave for the failed statement.
                Logger.e("MIGRATION_1_2 has an error!!! " + e);
                // Rethrowing lets Room see the failure. This compiles without a throws clause
                // because e is effectively final and the try block throws only unchecked
                // exceptions, so adding a call that throws a checked exception here would stop it
                // compiling.
                throw e;
            }
        }
    };

    /**
     * Undoes MIGRATION_1_2 by rebuilding the table with the 14 version-1 columns. show_rect is the
     * only column missing from the new table, so its values are lost.
     */
    public static final Migration MIGRATION_2_1 = new Migration(2, 1) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                // IF NOT EXISTS keeps an existing noteTemp with its old shape and rows instead of
                // recreating it. Room checks the finished table against the schema it expects for
                // the target version, so these types and NOT NULL flags must match version 1
                // exactly.
                database.execSQL(" CREATE TABLE IF NOT EXISTS `noteTemp` " +
                        "(`note_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`note_title` TEXT, " +
                        "`note_text` TEXT, " +
                        "`thumb_path` TEXT, " +
                        "`is_pinned` INTEGER NOT NULL, " +
                        "`pen_write` TEXT, " +
                        "`ent_path` TEXT, " +
                        "`is_deleted` INTEGER NOT NULL, " +
                        "`is_synced` INTEGER NOT NULL, " +
                        "`image_path` TEXT, " +
                        "`create_time` INTEGER NOT NULL, " +
                        "`update_time` INTEGER NOT NULL, " +
                        "`screen_ori` INTEGER NOT NULL, " +
                        "`has_hover` INTEGER NOT NULL) ");
                // Both column lists name each column, so the copy does not depend on the physical
                // column order in note. Copying note_id explicitly keeps every note's id. Under
                // AUTOINCREMENT, later inserts continue above the highest id copied: with ids 1, 2
                // and 7 copied, the next new note gets an id above 7.
                database.execSQL(" INSERT INTO noteTemp (note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,create_time,update_time,screen_ori,has_hover) " +
                        "SELECT note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,create_time,update_time,screen_ori,has_hover FROM note ");
                // The drop must come after the copy, or the rows would be gone before they reached
                // noteTemp. Dropping note also removes any index or trigger attached to it, and
                // the rebuilt table gets none back.
                database.execSQL(" DROP TABLE note ");
                // The rename can only run once note is dropped, because the name is taken until
                // then. Afterwards the table is called note again and has only the version-1
                // columns.
                database.execSQL(" ALTER  TABLE noteTemp  RENAME to note ");
            } catch (Exception e) {
                Logger.e("MIGRATION_2_1 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * Adds a nullable TEXT column. Rows that existed before the upgrade hold NULL in
     * prcogniton_graffiti until the app writes a value.
     */
    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL("alter table note ADD COLUMN prcogniton_graffiti TEXT");
            } catch (Exception e) {
                Logger.e("MIGRATION_2_3 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * Rebuilds the table at version 2 with 15 columns, removing prcogniton_graffiti. show_rect is
     * declared here between image_path and create_time, while MIGRATION_1_2 appended it at the
     * end. Because the INSERT names its columns, that difference in position does not matter.
     */
    public static final Migration MIGRATION_3_2 = new Migration(3, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL(" CREATE TABLE IF NOT EXISTS `noteTemp` " +
                        "(`note_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`note_title` TEXT, " +
                        "`note_text` TEXT, " +
                        "`thumb_path` TEXT, " +
                        "`is_pinned` INTEGER NOT NULL, " +
                        "`pen_write` TEXT, " +
                        "`ent_path` TEXT, " +
                        "`is_deleted` INTEGER NOT NULL, " +
                        "`is_synced` INTEGER NOT NULL, " +
                        "`image_path` TEXT, " +
                        "`show_rect` TEXT, " +
                        "`create_time` INTEGER NOT NULL, " +
                        "`update_time` INTEGER NOT NULL, " +
                        "`screen_ori` INTEGER NOT NULL, " +
                        "`has_hover` INTEGER NOT NULL) ");
                database.execSQL(" INSERT INTO noteTemp (note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover) " +
                        "SELECT note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover FROM note ");
                database.execSQL(" DROP TABLE note ");
                database.execSQL(" ALTER  TABLE noteTemp  RENAME to note ");
            }catch (Exception e){
                Logger.e("MIGRATION_3_2 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * SQLite rejects ADD COLUMN with NOT NULL unless the column has a non-null DEFAULT. With
     * DEFAULT 0, a table of ten notes ends with is_darkmode = 0 in all ten rows.
     */
    public static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL("alter table note ADD COLUMN is_darkmode INTEGER NOT NULL DEFAULT 0");
            } catch (Exception e) {
                Logger.e("MIGRATION_3_4 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * Rebuilds at version 3 with 16 columns, so is_darkmode and its values are dropped. Upgrading
     * again through MIGRATION_3_4 refills the column with 0, not with the old values.
     */
    public static final Migration MIGRATION_4_3 = new Migration(4, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL(" CREATE TABLE IF NOT EXISTS `noteTemp` " +
                        "(`note_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`note_title` TEXT, " +
                        "`note_text` TEXT, " +
                        "`thumb_path` TEXT, " +
                        "`is_pinned` INTEGER NOT NULL, " +
                        "`pen_write` TEXT, " +
                        "`ent_path` TEXT, " +
                        "`is_deleted` INTEGER NOT NULL, " +
                        "`is_synced` INTEGER NOT NULL, " +
                        "`image_path` TEXT, " +
                        "`show_rect` TEXT, " +
                        "`create_time` INTEGER NOT NULL, " +
                        "`update_time` INTEGER NOT NULL, " +
                        "`screen_ori` INTEGER NOT NULL, " +
                        "`has_hover` INTEGER NOT NULL, " +
                        "`prcogniton_graffiti` TEXT) ");
                database.execSQL(" INSERT INTO noteTemp (note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover,prcogniton_graffiti) " +
                        "SELECT note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover,prcogniton_graffiti FROM note ");
                database.execSQL(" DROP TABLE note ");
                database.execSQL(" ALTER  TABLE noteTemp  RENAME to note ");
            } catch (Exception e) {
                Logger.e("MIGRATION_4_3 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * Adds a nullable TEXT column, so existing rows hold NULL in note_hovertext after the upgrade.
     */
    public static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL("alter table note ADD COLUMN note_hovertext TEXT");
            } catch (Exception e) {
                Logger.e("MIGRATION_3_4 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * Rebuilds at version 4 with 17 columns, dropping note_hovertext. is_darkmode is declared NOT
     * NULL with no DEFAULT here. The INSERT still succeeds because it copies every row's value
     * from note, where the column is already NOT NULL.
     */
    public static final Migration MIGRATION_5_4 = new Migration(5, 4) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL(" CREATE TABLE IF NOT EXISTS `noteTemp` " +
                        "(`note_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`note_title` TEXT, " +
                        "`note_text` TEXT, " +
                        "`thumb_path` TEXT, " +
                        "`is_pinned` INTEGER NOT NULL, " +
                        "`pen_write` TEXT, " +
                        "`ent_path` TEXT, " +
                        "`is_deleted` INTEGER NOT NULL, " +
                        "`is_synced` INTEGER NOT NULL, " +
                        "`image_path` TEXT, " +
                        "`show_rect` TEXT, " +
                        "`create_time` INTEGER NOT NULL, " +
                        "`update_time` INTEGER NOT NULL, " +
                        "`screen_ori` INTEGER NOT NULL, " +
                        "`has_hover` INTEGER NOT NULL, " +
                        "`prcogniton_graffiti` TEXT, " +
                        "`is_darkmode` INTEGER NOT NULL) ");
                database.execSQL(" INSERT INTO noteTemp (note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover," +
                        "prcogniton_graffiti,is_darkmode) " +
                        "SELECT note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover," +
                        "prcogniton_graffiti,is_darkmode  FROM note ");
                database.execSQL(" DROP TABLE note ");
                database.execSQL(" ALTER  TABLE noteTemp  RENAME to note ");
            } catch (Exception e) {
                Logger.e("MIGRATION_5_4 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * A note that exists before this upgrade ends with note_pensize 2, note_pencolor 0,
     * note_marksize 2, note_markcolor 5 and note_rubbersize 1, the same values as the DEFAULT_
     * constants above. note_pentype and note_rubbertype get the literals in their statements.
     */
    public static final Migration MIGRATION_5_6 = new Migration(5, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                // The seven columns are added one statement at a time. If one statement fails, the
                // catch logs it and rethrows, so the migration fails rather than leaving only some
                // of the columns. Each column needs its DEFAULT because it is NOT NULL.
                database.execSQL("alter table note ADD COLUMN note_pentype INTEGER NOT NULL DEFAULT 1");
                database.execSQL("alter table note ADD COLUMN note_pensize INTEGER NOT NULL DEFAULT 2");
                database.execSQL("alter table note ADD COLUMN note_pencolor INTEGER NOT NULL DEFAULT 0");
                database.execSQL("alter table note ADD COLUMN note_marksize INTEGER NOT NULL DEFAULT 2");
                database.execSQL("alter table note ADD COLUMN note_markcolor INTEGER NOT NULL DEFAULT 5");
                database.execSQL("alter table note ADD COLUMN note_rubbertype INTEGER NOT NULL DEFAULT 263");
                database.execSQL("alter table note ADD COLUMN note_rubbersize INTEGER NOT NULL DEFAULT 1");
            } catch (Exception e) {
                Logger.e("MIGRATION_5_6 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * Rebuilds at version 5 with 18 columns, dropping all seven pen, marker and rubber columns in
     * one pass. A note saved with note_pensize 4 that goes from 6 to 5 and back to 6 ends with
     * note_pensize 2, because MIGRATION_5_6 fills in its defaults.
     */
    public static final Migration MIGRATION_6_5 = new Migration(6, 5) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                // The column set here must equal the version-5 table: the 14 columns of version 1
                // plus show_rect, prcogniton_graffiti, is_darkmode and note_hovertext, with the
                // same nullability each upgrade gave them.
                database.execSQL(" CREATE TABLE IF NOT EXISTS `noteTemp` " +
                        "(`note_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`note_title` TEXT, " +
                        "`note_text` TEXT, " +
                        "`thumb_path` TEXT, " +
                        "`is_pinned` INTEGER NOT NULL, " +
                        "`pen_write` TEXT, " +
                        "`ent_path` TEXT, " +
                        "`is_deleted` INTEGER NOT NULL, " +
                        "`is_synced` INTEGER NOT NULL, " +
                        "`image_path` TEXT, " +
                        "`show_rect` TEXT, " +
                        "`create_time` INTEGER NOT NULL, " +
                        "`update_time` INTEGER NOT NULL, " +
                        "`screen_ori` INTEGER NOT NULL, " +
                        "`has_hover` INTEGER NOT NULL, " +
                        "`prcogniton_graffiti` TEXT, " +
                        "`is_darkmode` INTEGER NOT NULL, " +
                        "`note_hovertext` TEXT) ");
                database.execSQL(" INSERT INTO noteTemp (note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover," +
                        "prcogniton_graffiti,is_darkmode,note_hovertext) " +
                        "SELECT note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover," +
                        "prcogniton_graffiti,is_darkmode,note_hovertext  FROM note ");
                database.execSQL(" DROP TABLE note ");
                database.execSQL(" ALTER  TABLE noteTemp  RENAME to note ");
            } catch (Exception e) {
                Logger.e("MIGRATION_6_5 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * auto_save is NOT NULL, so it needs the DEFAULT 0. Every row that exists at the upgrade gets
     * 0, the same value as DEFAULT_AUTO_SAVE_FALSE.
     */
    public static final Migration MIGRATION_6_7 = new Migration(6, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL("alter table note ADD COLUMN auto_save INTEGER NOT NULL DEFAULT 0");
            } catch (Exception e) {
                Logger.e("MIGRATION_6_7 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * Rebuilds at version 6 with 25 columns, dropping auto_save. The seven pen columns stay NOT
     * NULL without defaults, so rows can only enter through the copy, which supplies their values.
     */
    public static final Migration MIGRATION_7_6 = new Migration(7, 6) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL(" CREATE TABLE IF NOT EXISTS `noteTemp` " +
                        "(`note_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`note_title` TEXT, " +
                        "`note_text` TEXT, " +
                        "`thumb_path` TEXT, " +
                        "`is_pinned` INTEGER NOT NULL, " +
                        "`pen_write` TEXT, " +
                        "`ent_path` TEXT, " +
                        "`is_deleted` INTEGER NOT NULL, " +
                        "`is_synced` INTEGER NOT NULL, " +
                        "`image_path` TEXT, " +
                        "`show_rect` TEXT, " +
                        "`create_time` INTEGER NOT NULL, " +
                        "`update_time` INTEGER NOT NULL, " +
                        "`screen_ori` INTEGER NOT NULL, " +
                        "`has_hover` INTEGER NOT NULL, " +
                        "`prcogniton_graffiti` TEXT, " +
                        "`is_darkmode` INTEGER NOT NULL, " +
                        "`note_hovertext` TEXT, " +
                        "`note_pentype` INTEGER NOT NULL, " +
                        "`note_pensize` INTEGER NOT NULL, " +
                        "`note_pencolor` INTEGER NOT NULL, " +
                        "`note_marksize` INTEGER NOT NULL, " +
                        "`note_markcolor` INTEGER NOT NULL, " +
                        "`note_rubbertype` INTEGER NOT NULL, " +
                        "`note_rubbersize` INTEGER NOT NULL) ");
                // The insert list and the select list must name the same 25 columns in the same
                // order. If a column is added to one list but not the other, SQLite fails the
                // statement, and the rethrow below fails the whole migration.
                database.execSQL(" INSERT INTO noteTemp (" +
                        "note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover," +
                        "prcogniton_graffiti,is_darkmode,note_hovertext,note_pentype," +
                        "note_pensize,note_pencolor,note_marksize,note_markcolor,note_rubbertype,note_rubbersize) " +
                        "SELECT note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover," +
                        "prcogniton_graffiti,is_darkmode,note_hovertext,note_pentype," +
                        "note_pensize,note_pencolor,note_marksize,note_markcolor,note_rubbertype,note_rubbersize  FROM note ");
                database.execSQL(" DROP TABLE note ");
                database.execSQL(" ALTER  TABLE noteTemp  RENAME to note ");
            } catch (Exception e){
                Logger.e("MIGRATION_7_6 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * Adds a nullable TEXT column. Existing rows get NULL in all_text, and no other column
     * changes.
     */
    public static final Migration MIGRATION_7_8 = new Migration(7, 8) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL("alter table note ADD COLUMN all_text TEXT");
            } catch (Exception e) {
                Logger.e("MIGRATION_7_8 has an error!!! " + e);
                throw e;
            }
        }
    };

    /**
     * Rebuilds at version 7 with 26 columns, removing all_text and its values. note_text and every
     * other column are copied unchanged under the same note_id.
     */
    public static final Migration MIGRATION_8_7 = new Migration(8, 7) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            try {
                database.execSQL(" CREATE TABLE IF NOT EXISTS `noteTemp` " +
                        "(`note_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "`note_title` TEXT, " +
                        "`note_text` TEXT, " +
                        "`thumb_path` TEXT, " +
                        "`is_pinned` INTEGER NOT NULL, " +
                        "`pen_write` TEXT, " +
                        "`ent_path` TEXT, " +
                        "`is_deleted` INTEGER NOT NULL, " +
                        "`is_synced` INTEGER NOT NULL, " +
                        "`image_path` TEXT, " +
                        "`show_rect` TEXT, " +
                        "`create_time` INTEGER NOT NULL, " +
                        "`update_time` INTEGER NOT NULL, " +
                        "`screen_ori` INTEGER NOT NULL, " +
                        "`has_hover` INTEGER NOT NULL, " +
                        "`prcogniton_graffiti` TEXT, " +
                        "`is_darkmode` INTEGER NOT NULL, " +
                        "`note_hovertext` TEXT, " +
                        "`note_pentype` INTEGER NOT NULL, " +
                        "`note_pensize` INTEGER NOT NULL, " +
                        "`note_pencolor` INTEGER NOT NULL, " +
                        "`note_marksize` INTEGER NOT NULL, " +
                        "`note_markcolor` INTEGER NOT NULL, " +
                        "`note_rubbertype` INTEGER NOT NULL, " +
                        "`note_rubbersize` INTEGER NOT NULL, " +
                        "`auto_save` INTEGER NOT NULL) ");
                // The two lists name the same 26 columns. all_text appears in neither, which is
                // the only change to the row data.
                database.execSQL(" INSERT INTO noteTemp (" +
                        "note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover," +
                        "prcogniton_graffiti,is_darkmode,note_hovertext,note_pentype," +
                        "note_pensize,note_pencolor,note_marksize,note_markcolor,note_rubbertype,note_rubbersize,auto_save) " +
                        "SELECT note_id,note_title,note_text,thumb_path,is_pinned,pen_write,ent_path,is_deleted," +
                        "is_synced,image_path,show_rect,create_time,update_time,screen_ori,has_hover," +
                        "prcogniton_graffiti,is_darkmode,note_hovertext,note_pentype," +
                        "note_pensize,note_pencolor,note_marksize,note_markcolor,note_rubbertype,note_rubbersize,auto_save  FROM note ");
                // Runs only once every row is in noteTemp. From this point until the rename there
                // is no table named note.
                database.execSQL(" DROP TABLE note ");
                database.execSQL(" ALTER  TABLE noteTemp  RENAME to note ");
            } catch (Exception e){
                Logger.e("MIGRATION_8_7 has an error!!! " + e);
                throw e;
            }
        }
    };
}

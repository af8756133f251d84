/*
 * Supplies the Room migrations that bring the notes database to schema version 10. Versions 1 to 5
 * jump straight there, and versions 6 to 9 move one step at a time. Versions 2 to 5 add the
 * missing notes_v2 columns with ALTER TABLE, and to10AddColumn adds the columns all four of them
 * lack. Version 1 instead creates notes_v2 whole and rebuilds the notes table from a copy. Once
 * the SQL is done, the jumps from versions 1 to 4 start NotesService with a numeric action through
 * startService. The constructor's Context is captured by those anonymous migrations and is used
 * only for that service start.
 */
package com.syteza.notes.data.utils

import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.syteza.notes.data.service.NotesService

/**
 * Every migration field is built when the instance is constructed. The four step migrations at the
 * end are plain instances that need no Context.
 */
class MigrateHelper(context: Context) {

    /**
     * Creates notes_v2 with all 34 columns in one statement instead of altering it, so it never
     * calls to10AddColumn. Because of IF NOT EXISTS, a notes_v2 that already exists is left
     * unchanged.
     */
    val migration1To10 = object : Migration(1, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // Every column except _id is NOT NULL with a default: empty text, 0, or -1 for the
            // ai_notes_ numbers. Inserts that leave those fields out still meet the constraints.
            val sqlCreateNote = "CREATE TABLE IF NOT EXISTS " +
                    "`notes_v2` (" +
                    "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "`uuid` TEXT NOT NULL DEFAULT '', " +
                    "`title` TEXT NOT NULL DEFAULT '', " +
                    "`summary` TEXT NOT NULL DEFAULT '', " +
                    "`plain` TEXT NOT NULL DEFAULT '', " +
                    "`first_img` TEXT NOT NULL DEFAULT '', " +
                    "`data` TEXT NOT NULL DEFAULT '', " +
                    "`ink_folder` TEXT NOT NULL DEFAULT '', " +
                    "`ink_files` TEXT NOT NULL DEFAULT '', " +
                    "`img_folder` TEXT NOT NULL DEFAULT '', " +
                    "`img_files` TEXT NOT NULL DEFAULT '', " +
                    "`voice_folder` TEXT NOT NULL DEFAULT '', " +
                    "`voice_files` TEXT NOT NULL DEFAULT '', " +
                    "`created_time` INTEGER NOT NULL DEFAULT 0, " +
                    "`modified_time` INTEGER NOT NULL DEFAULT 0, " +
                    "`alerted_time` INTEGER NOT NULL DEFAULT 0, " +
                    "`pen_size` INTEGER NOT NULL DEFAULT 0, " +
                    "`auto_shape_pen_size` INTEGER NOT NULL DEFAULT 0, " +
                    "`water_pen_size` INTEGER NOT NULL DEFAULT 0, " +
                    "`pen_type` INTEGER NOT NULL DEFAULT 0, " +
                    "`pen_color` INTEGER NOT NULL DEFAULT 0, " +
                    "`water_pen_color` INTEGER NOT NULL DEFAULT 0, " +
                    "`auto_shape_color` INTEGER NOT NULL DEFAULT 0, " +
                    "`rubber_type` INTEGER NOT NULL DEFAULT 0, " +
                    "`rubber_size` INTEGER NOT NULL DEFAULT 0, " +
                    "`is_dark` INTEGER NOT NULL DEFAULT false, " +
                    "`folder_id` INTEGER NOT NULL DEFAULT 0, " +
                    "`is_upload` INTEGER NOT NULL DEFAULT 0, " +
                    "`ai_notes_id` TEXT NOT NULL DEFAULT '', " +
                    "`ai_notes_time` INTEGER NOT NULL DEFAULT -1, " +
                    "`ai_notes_type` INTEGER NOT NULL DEFAULT -1, " +
                    "`ai_notes_status` INTEGER NOT NULL DEFAULT -1, " +
                    "`ai_notes_image` TEXT NOT NULL DEFAULT '', " +
                    "`is_memo_source` INTEGER NOT NULL DEFAULT 0" +
                    ")"
            database.execSQL(sqlCreateNote)

            //根据旧的表对新的表做差异的初始化，并清理掉旧的数据防止重复加载
            val sqlTemNote1 = "CREATE TABLE IF NOT EXISTS tem_notes AS SELECT * from notes"
            // Copies every row and column of the old notes into tem_notes before notes is dropped.
            // The INSERT below reads _id, title, body, createdTime, modifiedTime, isUpload and
            // firstPicPath from this copy, so the old notes must have those columns or execSQL
            // throws.
            database.execSQL(sqlTemNote1)
            val sqlTemNote2 = "DROP TABLE IF EXISTS notes"
            database.execSQL(sqlTemNote2)
            // Recreates notes with exactly seven columns, the same definition to10AddColumn uses,
            // so every direct path ends with the same notes table. Any other columns of the old
            // table are not copied back.
            val sqlTemCreate = "CREATE TABLE IF NOT EXISTS " +
                    "notes (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `body` TEXT, `createdTime` INTEGER, `modifiedTime` INTEGER, `isUpload` INTEGER, `firstPicPath` TEXT)"
            database.execSQL(sqlTemCreate)

            // Copies _id explicitly, so each note keeps its id. SQLite's AUTOINCREMENT then hands
            // out new ids above the largest copied one.
            val sqlTemInsert = "INSERT INTO  notes (" +
                    "`_id`, `title` , `body` , `createdTime` , `modifiedTime` , `isUpload` , `firstPicPath` ) " +
                    "SELECT `_id`, `title` , `body` , `createdTime` , `modifiedTime` , `isUpload` , `firstPicPath` " +
                    "FROM tem_notes"
            database.execSQL(sqlTemInsert)

            // Runs only after every statement above has succeeded, because an execSQL that throws
            // leaves migrate before this line.
            startService(context, 4)
        }
    }

    /**
     * Version 2 lacks img_files, voice_files and voice_folder as well as the 18 columns
     * to10AddColumn adds, so 21 columns are added in all. ADD COLUMN fails on a name that already
     * exists, so none of these 21 may already be in notes_v2.
     */
    val migration2To10 = object : Migration(2,10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            val sqlImg = "ALTER TABLE notes_v2 ADD COLUMN img_files  TEXT NOT NULL DEFAULT ''"
            database.execSQL(sqlImg)
            val sqlVoiceFile = "ALTER TABLE notes_v2 ADD COLUMN voice_files  TEXT NOT NULL DEFAULT ''"
            database.execSQL(sqlVoiceFile)
            val sqlVoiceFolder = "ALTER TABLE notes_v2 ADD COLUMN voice_folder  TEXT NOT NULL DEFAULT ''"
            database.execSQL(sqlVoiceFolder)

            to10AddColumn(database)

            startService(context, 5)
        }
    }

    /**
     * Runs the same statements and sends the same action as migration2To10, so a version 3
     * notes_v2 must lack the same 21 columns.
     */
    val migration3To10 = object : Migration(3,10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            val sqlImg = "ALTER TABLE notes_v2 ADD COLUMN img_files  TEXT NOT NULL DEFAULT ''"
            database.execSQL(sqlImg)
            val sqlVoiceFile = "ALTER TABLE notes_v2 ADD COLUMN voice_files  TEXT NOT NULL DEFAULT ''"
            database.execSQL(sqlVoiceFile)
            val sqlVoiceFolder = "ALTER TABLE notes_v2 ADD COLUMN voice_folder  TEXT NOT NULL DEFAULT ''"
            database.execSQL(sqlVoiceFolder)

            to10AddColumn(database)

            startService(context, 5)
        }
    }

    /**
     * Adds the 18 columns that versions 2 to 5 all lack, then resets notes. Existing notes_v2 rows
     * take each column's default, so an old note reads pen_size 0 and ai_notes_status -1.
     */
    private fun to10AddColumn(database: SupportSQLiteDatabase) {
        val sqlInk = "ALTER TABLE notes_v2 ADD COLUMN ink_files TEXT NOT NULL DEFAULT ''"
        database.execSQL(sqlInk)
        val sqlInkFolder = "ALTER TABLE notes_v2 ADD COLUMN ink_folder TEXT NOT NULL DEFAULT ''"
        database.execSQL(sqlInkFolder)

        val penSize = "ALTER TABLE notes_v2 ADD COLUMN pen_size INTEGER NOT NULL DEFAULT 0"
        val penType = "ALTER TABLE notes_v2 ADD COLUMN pen_type INTEGER NOT NULL DEFAULT 0"
        val penColor = "ALTER TABLE notes_v2 ADD COLUMN pen_color INTEGER NOT NULL DEFAULT 0"
        val rubberType = "ALTER TABLE notes_v2 ADD COLUMN rubber_type INTEGER NOT NULL DEFAULT 0"
        val rubberSize = "ALTER TABLE notes_v2 ADD COLUMN rubber_size INTEGER NOT NULL DEFAULT 0"
        val isDark = "ALTER TABLE notes_v2 ADD COLUMN is_dark  INTEGER NOT NULL DEFAULT false"
        database.execSQL(penSize)
        database.execSQL(penType)
        database.execSQL(penColor)
        database.execSQL(rubberType)
        database.execSQL(rubberSize)
        database.execSQL(isDark)

        val aiNotesId = "ALTER TABLE notes_v2 ADD COLUMN ai_notes_id TEXT NOT NULL DEFAULT '' "
        val aiNotesTime = "ALTER TABLE notes_v2 ADD COLUMN ai_notes_time INTEGER NOT NULL DEFAULT -1"
        val aiNotesType = "ALTER TABLE notes_v2 ADD COLUMN ai_notes_type INTEGER NOT NULL DEFAULT -1"
        val aiNotesStatus = "ALTER TABLE notes_v2 ADD COLUMN ai_notes_status INTEGER NOT NULL DEFAULT -1"
        val aiNotesImage = "ALTER TABLE notes_v2 ADD COLUMN ai_notes_image TEXT NOT NULL DEFAULT ''"
        database.execSQL(aiNotesId)
        database.execSQL(aiNotesTime)
        database.execSQL(aiNotesType)
        database.execSQL(aiNotesStatus)
        database.execSQL(aiNotesImage)

        //db5.0没有这些字段
        val sqlWaterPenSize = "ALTER TABLE notes_v2 ADD COLUMN water_pen_size INTEGER NOT NULL DEFAULT 0"
        // These four columns, together with is_memo_source below, are the ones Migration6To7 to
        // Migration9To10 add one step at a time. A database jumping from version 5 and one
        // stepping up from version 6 therefore gain the same columns.
        database.execSQL(sqlWaterPenSize)
        val sqlAutoPenSize = "ALTER TABLE notes_v2 ADD COLUMN auto_shape_pen_size INTEGER NOT NULL DEFAULT 0"
        database.execSQL(sqlAutoPenSize)
        val sqlWaterPenColor = "ALTER TABLE notes_v2 ADD COLUMN water_pen_color INTEGER NOT NULL DEFAULT 0"
        database.execSQL(sqlWaterPenColor)
        val sqlAutoPenColor = "ALTER TABLE notes_v2 ADD COLUMN auto_shape_color INTEGER NOT NULL DEFAULT 0"
        database.execSQL(sqlAutoPenColor)

        //db10中添加标记备份笔记的标识字段
        val sqlMemoFlag = "ALTER TABLE notes_v2 ADD COLUMN is_memo_source INTEGER NOT NULL DEFAULT 0"
        database.execSQL(sqlMemoFlag)

        //清掉旧表重新建立
        val sqlDrop = "drop table if exists notes"
        // Drops notes together with its rows and recreates it empty, in the same seven-column form
        // migration1To10 builds. Unlike that path, no rows are copied back here.
        database.execSQL(sqlDrop)
        val sqlCreateNote = "CREATE TABLE IF NOT EXISTS " +
                "notes (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `body` TEXT, `createdTime` INTEGER, `modifiedTime` INTEGER, `isUpload` INTEGER, `firstPicPath` TEXT)"
        database.execSQL(sqlCreateNote)
    }

    /**
     * Puts action into the intent as the int extra action_name. From API 26 a plain startService
     * from the background can throw IllegalStateException, so startForegroundService is used
     * there, and Android then requires the service to call startForeground soon after starting.
     */
    private fun startService(context: Context, action: Int) {
        val intent = Intent(context, NotesService::class.java)
        intent.putExtra("action_name", action)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
    }

    /**
     * Version 4 already has the image and voice columns, so only to10AddColumn runs. It sends
     * action 6 instead of 5.
     */
    val migration4To10 = object : Migration(4, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            to10AddColumn(database)

            startService(context, 6)
        }
    }

    /**
     * Makes the same schema change as migration4To10 but starts no service, so the Context is not
     * used on this path.
     */
    val migration5To10 = object : Migration(5, 10) {
        override fun migrate(database: SupportSQLiteDatabase) {
            to10AddColumn(database)
        }
    }

    /**
     * No direct jump starts at version 6 or later, so Room has to chain these steps in order to
     * reach 10. They touch only notes_v2 and start no service.
     */
    val migration6To7: Migration = Migration6To7()

    val migration7To8: Migration = Migration7To8()

    val migration8To9: Migration = Migration8To9()

    val migration9To10: Migration = Migration9To10()
}

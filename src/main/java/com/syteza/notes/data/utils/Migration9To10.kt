/*
 * Adds is_memo_source to notes_v2 with default 0, so each existing note holds 0 for this flag
 * after moving from version 9.
 */
package com.syteza.notes.data.utils

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration9To10 : Migration(9, 10){
    override fun migrate(database: SupportSQLiteDatabase) {
        //db10中添加标记备份笔记的标识字段
        val sqlMemoFlag = "ALTER TABLE notes_v2 ADD COLUMN is_memo_source INTEGER NOT NULL DEFAULT 0"
        database.execSQL(sqlMemoFlag)
    }
}

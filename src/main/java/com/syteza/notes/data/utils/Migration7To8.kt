/*
 * Adds auto_shape_pen_size to notes_v2 with default 0, so existing rows read 0 after moving from
 * version 7.
 */
package com.syteza.notes.data.utils

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration7To8 : Migration(7, 8){
    override fun migrate(database: SupportSQLiteDatabase) {
        val sqlAutoPenSize =  "ALTER TABLE notes_v2 ADD COLUMN auto_shape_pen_size INTEGER NOT NULL DEFAULT 0"
        database.execSQL(sqlAutoPenSize)
    }
}

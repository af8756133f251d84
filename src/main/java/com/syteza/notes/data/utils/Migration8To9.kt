/*
 * Adds auto_shape_color to notes_v2 with default 0, so existing rows read 0 after moving from
 * version 8.
 */
package com.syteza.notes.data.utils

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration8To9 : Migration(8, 9){
    override fun migrate(database: SupportSQLiteDatabase) {

        val sqlAutoPenColor =  "ALTER TABLE notes_v2 ADD COLUMN auto_shape_color INTEGER NOT NULL DEFAULT 0"
        database.execSQL(sqlAutoPenColor)

    }
}

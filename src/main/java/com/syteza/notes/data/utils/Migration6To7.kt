/*
 * Adds the two water pen columns, color and size, to notes_v2 with default 0, so existing notes
 * read 0 for both after this step.
 */
package com.syteza.notes.data.utils

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration6To7 : Migration(6, 7){

    override fun migrate(database: SupportSQLiteDatabase) {

        val sqlWaterPenColor = "ALTER TABLE notes_v2 ADD COLUMN water_pen_color INTEGER NOT NULL DEFAULT 0"
        database.execSQL(sqlWaterPenColor)

        val sqlWaterPenSize =  "ALTER TABLE notes_v2 ADD COLUMN water_pen_size INTEGER NOT NULL DEFAULT 0"
        database.execSQL(sqlWaterPenSize)
    }
}

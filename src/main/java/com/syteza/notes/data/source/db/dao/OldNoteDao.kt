package com.syteza.notes.data.source.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.syteza.notes.data.entity.OldNote

@Dao
interface OldNoteDao {

    /**
     * Most recently modified first.
     */
    @Query("select * FROM old_note order by modified desc")
    fun getAll(): MutableList<OldNote>


    /**
     * Returns the number of rows deleted, 0 when nothing matched.
     */
    @Query("delete from old_note where id=:id")
    fun deleteById(id: String): Int
}

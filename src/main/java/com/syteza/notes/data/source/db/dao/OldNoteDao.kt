/*
 * Room DAO for the notes table: lists rows newest-modified first and deletes one by _id.
 */
package com.syteza.notes.data.source.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.syteza.notes.data.entity.OldNote

@Dao
interface OldNoteDao {

    @Query("select * FROM notes order by modifiedTime desc")
    fun getAll(): MutableList<OldNote>


    @Query("delete from notes where _id=:id")
    fun deleteById(id: String): Int
}

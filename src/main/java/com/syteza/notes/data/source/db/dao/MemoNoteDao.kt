/*
 * Room DAO that reads every memo_note row, most recently modified first.
 */
package com.syteza.notes.data.source.db.dao

import androidx.room.Dao
import androidx.room.Query
import com.syteza.notes.data.entity.MemoNote

@Dao
interface MemoNoteDao {

    @Query("select * FROM memo_note order by modified_time desc")
    suspend fun getAll(): List<MemoNote>
}

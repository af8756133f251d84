/*
 * Room DAO over the note table: lookups by uuid, keyword and recency, a row count, and insert,
 * update and delete by entity, uuid or numeric id. None of the methods are suspend functions, so
 * they block. Room rejects such calls on the main thread unless the database allows main-thread
 * queries. Each method carries Converters for column type conversion.
 */
package com.syteza.notes.data.source.db.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.TypeConverters
import androidx.room.Update
import com.syteza.notes.data.entity.Note

@Dao
interface NoteDao {

    /**
     * SQLite reads LIMIT a, b as skip a rows, then return at most b rows. So (20, 10) returns the
     * 21st to 30th newest notes by created_time.
     */
    @Query("select * from note order by note.created_time desc limit :start, :end")
    fun getByLimit(start: Int, end: Int): List<Note>

    @Query("SELECT * FROM note WHERE uuid = :id")
    @TypeConverters(Converters::class)
    fun getById(id: String): Note

    @Query("SELECT * FROM note WHERE :key LIKE :value LIMIT 1")
    @TypeConverters(Converters::class)
    fun getByKey(key: String, value: String): Note

    @Query("select * FROM note WHERE uuid =:uuid")
    @TypeConverters(Converters::class)
    fun getByUuid(uuid: String): Note

    /**
     * Substring match on plain or title. A % or _ typed in text acts as a wildcard, and SQLite
     * LIKE ignores case only for ASCII letters.
     */
    @Query("select * FROM note where plain like '%' || :text || '%' OR title like '%' || :text || '%' order by created_time desc")
    @TypeConverters(Converters::class)
    fun searchByKeyword(text: String): List<Note>

    @Query("select * FROM note ORDER BY created_time DESC LIMIT 10")
    @TypeConverters(Converters::class)
    fun getLatestTenNoteInfo(): List<Note>

    /**
     * Picks the most recently modified note, unlike the created_time ordering used by
     * getLatestTenNoteInfo.
     */
    @Query("select * FROM note ORDER BY modified_time DESC LIMIT 1")
    @TypeConverters(Converters::class)
    fun getLatestNoteInfo(): Note

    /**
     * Room expands the list into one bind argument per element; an empty list matches no rows.
     */
    @Query("SELECT * FROM note WHERE uuid IN (:ids)")
    @TypeConverters(Converters::class)
    fun getNoteByUuids(ids: List<String>): List<Note>

    @Query("select count(*) from note")
    @TypeConverters(Converters::class)
    fun getAllCount(): Int

    @Query("select * from note")
    @TypeConverters(Converters::class)
    fun getAll(): List<Note>

    /**
     * Returns the SQLite rowid of the inserted row.
     */
    @Insert
    @TypeConverters(Converters::class)
    fun insert(note: Note): Long

    @Insert
    @TypeConverters(Converters::class)
    fun insertAll(vararg note: Note)

    @Delete
    @TypeConverters(Converters::class)
    fun delete(note: Note): Int

    @Query("delete from note where uuid=:id")
    @TypeConverters(Converters::class)
    fun deleteById(id: String): Int

    @Query("delete from note where uuid=:uuid")
    @TypeConverters(Converters::class)
    fun deleteByUuid(uuid: String): Int

    /**
     * Matches the numeric id column, not uuid, and returns the number of rows removed.
     */
    @Query("delete from note where id in (:ids)")
    @TypeConverters(Converters::class)
    fun deleteByIds(ids: List<Long>): Int

    @Update
    @TypeConverters(Converters::class)
    fun update(vararg note: Note): Int

    @Query("delete from note")
    @TypeConverters(Converters::class)
    fun deleteAll(): Int


}

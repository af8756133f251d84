/*
 * Implements the note repository by passing every call to the injected NoteDao and returning its
 * counts, row ids and notes unchanged. Only the keyword search changes its argument before the
 * call.
 */
package com.syteza.notes.data.repository

import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.source.db.dao.NoteDao

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Singleton scope means the injector shares one instance, and so one DAO, across the app.
 */
@Singleton
class DbRepositoryImpl @Inject constructor(private val dao: NoteDao) : DbRepository {

    override fun insert(note: Note): Long = dao.insert(note)

    /**
     * The spread operator passes the vararg array on as separate arguments.
     */
    override fun insertAll(vararg note: Note) = dao.insertAll(*note)

    override fun delete(note: Note): Int = dao.delete(note)

    override fun deleteById(id: String): Int = dao.deleteById(id)

    override fun deleteByUuid(id: String): Int = dao.deleteByUuid(id)

    override fun deleteAll(): Int = dao.deleteAll()

    override fun deleteByIds(ids: List<Long>): Int = dao.deleteByIds(ids)

    override fun update(note: Note): Int = dao.update(note)

    override fun getAll(): List<Note> = dao.getAll()

    override fun getNoteByUuids(ids: List<String>): List<Note> = dao.getNoteByUuids(ids)

    override fun getById(id: String): Note = dao.getById(id)

    override fun getByUuid(uuid: String): Note = dao.getByUuid(uuid)

    override fun getLatestNoteInfo(): Note = dao.getLatestNoteInfo()

    override fun getLatestTenNoteInfo(): List<Note> {
        return dao.getLatestTenNoteInfo()
    }

    override fun searchByKeyword(text: String): List<Note> {
        // Wraps the keyword in percent signs, so milk becomes %%milk%%. In a SQL LIKE pattern each
        // % matches any run of characters, so a note with the word anywhere in the compared text
        // would match.
        val searchText = "%%${text}%%"
        return dao.searchByKeyword(searchText)
    }

    override fun getByLimit(start: Int, end: Int): List<Note> {
        return dao.getByLimit(start, end)
    }

    override fun getAllCount(): Int {
        return dao.getAllCount()
    }

    override fun getByKey(key: String, value: String): Note {
        return dao.getByKey(key, value)
    }
}

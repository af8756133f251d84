/*
 * Implements the old-note repository by forwarding both calls to the injected OldNoteDao
 * unchanged.
 */
package com.syteza.notes.data.repository

import com.syteza.notes.data.entity.OldNote
import com.syteza.notes.data.source.db.dao.OldNoteDao

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class OldDbRepositoryImpl @Inject constructor(
    private val dao: OldNoteDao
) : OldDbRepository {

    override fun deleteById(id: String): Int = dao.deleteById(id)

    override fun getAll(): List<OldNote> = dao.getAll()
}

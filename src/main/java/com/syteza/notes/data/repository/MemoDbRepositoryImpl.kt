/*
 * Serves memo notes from a DAO that may be absent, forwarding the read when it exists.
 */
package com.syteza.notes.data.repository

import com.syteza.notes.data.entity.MemoNote
import com.syteza.notes.data.source.db.dao.MemoNoteDao

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class MemoDbRepositoryImpl @Inject constructor(private val memoNoteDao: MemoNoteDao?) : MemoDbRepository {

    /**
     * Returns null when no DAO was injected, without calling anything.
     */
    override suspend fun getAll(): List<MemoNote>? = memoNoteDao?.getAll()
}

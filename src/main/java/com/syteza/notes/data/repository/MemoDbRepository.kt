/*
 * Declares one suspending read of all memo notes, which may be null.
 */
package com.syteza.notes.data.repository

import com.syteza.notes.data.entity.MemoNote

interface MemoDbRepository {

    suspend fun getAll(): List<MemoNote>?
}

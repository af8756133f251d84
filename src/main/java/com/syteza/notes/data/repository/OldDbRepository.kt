/*
 * Declares reading all old-format notes and deleting one by id.
 */
package com.syteza.notes.data.repository

import com.syteza.notes.data.entity.OldNote

interface OldDbRepository {

    fun deleteById(id: String): Int

    fun getAll(): List<OldNote>
}

package com.syteza.notes.main.utils

import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository

/**
 * The note lists the main screen, the editor, search and the list widget show.
 */
object MainDataUtils {

    @JvmStatic
    fun getAllNotesInfo(dbRepository: DbRepository): List<Note> = dbRepository.getAll()

    @JvmStatic
    fun getSearchNotes(dbRepository: DbRepository, key: String): List<Note> = dbRepository.searchByKeyword(key)
}

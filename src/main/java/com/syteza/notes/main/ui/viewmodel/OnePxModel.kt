/*
 * Inserts a note through DbRepository on the calling thread. It posts the note's uuid to
 * insertUuid when insert returns a positive value, or an empty string otherwise; postValue allows
 * the call from any thread.
 */
package com.syteza.notes.main.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.utils.Logger
import javax.inject.Inject

/**
 * 处理相关业务
 *
 */
class OnePxModel @Inject constructor (private val dbRepository: DbRepository)  {
    private val insertUuid = MutableLiveData<String>()

    fun insertNote(note: Note) {
        Logger.d("insertNote note.uuid: ${note.uuid}")
        insertUuid.postValue(
            if(dbRepository.insert(note) > 0)
                note.uuid
            else
                ""
        )
    }
}

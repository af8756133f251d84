/*
 * Inserts a note on Dispatchers.IO inside viewModelScope, so the work is cancelled when the
 * ViewModel is cleared. insertUuid receives the note's uuid when insert returns a positive value
 * and an empty string otherwise; postValue is used because the coroutine is off the main thread.
 */
package com.syteza.notes.main.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.utils.Logger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 处理相关业务
 *
 */
class OnePxViewModel @Inject constructor (private val dbRepository: DbRepository) : ViewModel() {
    val insertUuid = MutableLiveData<String>()

    fun insertNote(note: Note) {
        Logger.d("insertNote note.uuid: ${note.uuid}")
        viewModelScope.launch(Dispatchers.IO) {
            insertUuid.postValue(
                if(dbRepository.insert(note) > 0)
                    note.uuid
                else
                    ""
            )
        }
    }
}

/*
 * Looks up one note by its numeric id through DbRepository on viewModelScope and posts it to
 * noteInfoLD, so observers get the loaded note once the coroutine finishes; the id is passed to
 * the repository as a string.
 */
package com.syteza.notes.main.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import javax.inject.Inject
import kotlinx.coroutines.launch

class ShareViewModel @Inject constructor(private val dbRepository: DbRepository) : ViewModel() {

    val noteInfoLD = MutableLiveData<Note>()

    fun queryNoteById(id: Long) {
        viewModelScope.launch {
            val note = dbRepository.getById(id.toString())
            noteInfoLD.postValue(note)
        }
    }

}

/*
 * Runs note inserts, queries and deletes through DbRepository in viewModelScope and hands results
 * to observers through LiveData. Query and delete also send the widget's notes-changed broadcast.
 * That broadcast is sent as soon as the coroutine is launched, not after the database work
 * finishes.
 */
package com.syteza.notes.main.edit

import android.content.Context
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.main.utils.ApplicationContext
import com.syteza.notes.main.utils.MainDataUtils
import com.syteza.notes.main.widget.widget.NotesListWidgetDeal
import com.syteza.notes.utils.Logger

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EditViewModel @Inject constructor(
    private val dbRepository: DbRepository
) :
    ViewModel() {
    /**
     * Observers get the note back after the insert, either with its new id set or with its uuid
     * cleared.
     */
    val insertNote = MutableLiveData<Note>()
    val allNotesLD = MutableLiveData<List<Note>>()


    /**
     * 插入新记录
     * @param note 笔记
     */
    fun insertNote(note: Note) {
        Logger.d("insertNote note.uuid: ${note.uuid}")
        viewModelScope.launch(Dispatchers.IO) {
            val id = dbRepository.insert(note)
            // A non-positive id is treated as a failed insert.
            if (id > 0) {
                note.id = id
            } else {
                note.uuid = ""
            }
            insertNote.postValue(note)
        }
    }

    /**
     * 查询所有笔记
     */
    fun queryAllNote() {
        Logger.d("queryAllNote...")
        // Runs on the scope's default dispatcher rather than IO; the result arrives through
        // postValue.
        viewModelScope.launch {
            allNotesLD.postValue(MainDataUtils.getAllNotesInfo(dbRepository))
        }

        NotesListWidgetDeal.sendNotesChangedBroadcast(ApplicationContext.context)
    }

    /**
     * 根据Id删除笔记
     *
     * @param ids 笔记id列表
     * @param context 用于发送广播的上下文
     */
    fun deleteNoteByIds(ids: List<Long>, context: Context) {
        viewModelScope.launch(Dispatchers.IO) {
            // An empty list skips both the delete and the permission-restricted list-update
            // broadcast. The widget broadcast below is still sent.
            if (ids.isNotEmpty()) {
                dbRepository.deleteByIds(ids)
                context.sendBroadcast(
                    Intent("com.syteza.notes.UPDATE_LIST"),
                    "com.syteza.notes.broadcast_PERMISSION"
                )
            }
        }

        NotesListWidgetDeal.sendNotesChangedBroadcast(ApplicationContext.context)
    }
}

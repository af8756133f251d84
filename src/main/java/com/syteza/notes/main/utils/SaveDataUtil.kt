/*
 * Saves the note being edited and returns false only when the body is too long; otherwise it
 * returns true. Unchanged content returns early. Changed content is converted from spans to JSON.
 * An emptied note is deleted, and any other note is inserted or updated in the database. After a
 * successful write it broadcasts list refreshes, clears the editor's changed flag and triggers an
 * automatic sync.
 */
package com.syteza.notes.main.utils

import android.content.Intent
import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.main.R
import com.syteza.notes.main.converter.ConvertSpan2Json
import com.syteza.notes.main.ui.edit.spans.TodoSpan
import com.syteza.notes.main.widget.NoteTitleText
import com.syteza.notes.main.widget.NotesEditText
import com.syteza.notes.sync.cloud.IDataSync
import com.syteza.notes.utils.Logger

fun saveEditTextData(mEditor: NotesEditText, mTitleEditor: NoteTitleText, moldNoteInfo: Note?,
                     isLoadingData: Boolean, isAvailableMode: Boolean, dataSync: IDataSync,
                     dbRepository: DbRepository) : Boolean {
    val editText = mEditor
    val context = editText.context
    // With no existing note, a fresh Note(true) is filled in, and whether it is inserted or
    // updated depends on its id at the check below.
    val newNoteInfo = moldNoteInfo ?: Note(true)
    // The limit applies to the length after Utils.replaceBlank; at 20000 or more the user sees a
    // toast and nothing is saved.
    if (Utils.replaceBlank(editText.getText().toString()).length >= 20000) {
        Utils.showToast(context, context.resources.getString(R.string.note_too_long))
        return false
    }
    if (!editText.isDataChanged()) {
        return true;
    }
    //Just for logical judge
    val todoSpans = editText.getText().getSpans(0, editText.getText().length, TodoSpan::class.java)
    Logger.v("saveData todoSpans size =" + todoSpans.size)

    if (editText.getText().length == 0
        || (editText.getText().toString().trim { it <= ' ' }.isEmpty()
                && todoSpans.isEmpty())) {
        //Content change to empty (from non empty)
        if (mTitleEditor.getText().toString().trim { it <= ' ' }.isNotEmpty()) {
            editText.setText(mTitleEditor.getText())
        }
    }
    val convert2Json = ConvertSpan2Json(mEditor, mTitleEditor)
    convert2Json.convert(false)

    if (!convert2Json.containsImage() && !convert2Json.containsTodoSpan() && editText.getText().toString().trim { it <= ' ' }.isEmpty()) {
        //Content is empty, don't need save to db.
        if (newNoteInfo.id != -1L && isAvailableMode
            && !isLoadingData) {
            dbRepository.deleteById(newNoteInfo.id.toString())
            newNoteInfo.id = -1L

            dataSync.autoSync()
        }
        return true
    }
    dataSync.doNotesUpdateModifyTimeError(newNoteInfo)
    convert2Json.updateNoteInfo(newNoteInfo)


    // An id of -1 marks a note not yet in the database; storing the returned row id makes the next
    // save an update instead of a second insert.
    if (newNoteInfo.id == -1L) {
        val rowId = dbRepository.insert(newNoteInfo)
        newNoteInfo.id = rowId
    } else {
        dbRepository.update(newNoteInfo)
    }

    // Tell the list to scroll to the top and refresh
    context.sendBroadcast(Intent("com.syteza.notes.SCROLL_LIST_TO_HEAD"), "com.syteza.notes.broadcast_PERMISSION")
    val intent = Intent("com.syteza.notes.UPDATE_LIST")
    context.sendBroadcast(intent, "com.syteza.notes.broadcast_PERMISSION")
    // Clearing the flag only after the write makes the next call return early until the user edits
    // again.
    editText.setDataChanged(false)

    dataSync.autoSync()

    return true;
}

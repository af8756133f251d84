/*
 * Watches a note's body and title editors. After an edit, once the message queue is idle, it
 * converts the content to JSON off the UI thread and asks MainActivity to save and refresh that
 * note. Each edit records the current note UUID, then removes and re-posts the matching idle
 * handler. The UUID is checked again on the UI thread after conversion, so results for a note the
 * editor has since switched away from are dropped.
 */
package com.syteza.notes.main.widget

import android.os.MessageQueue
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import com.syteza.notes.main.converter.ConvertSpan2Json
import com.syteza.notes.main.home.MainActivity
import com.syteza.notes.main.utils.ContextHelper
import com.syteza.notes.main.utils.CoroutinesHelper
import com.syteza.notes.main.utils.NoteTaskExecutor
import java.lang.ref.WeakReference

open class RichEditTextContentObserver constructor(editText: NotesEditText, title: NoteTitleText)
    : RichContentChange {

    /**
     * Weak references keep the observer from holding the views; once they are collected, the idle
     * callbacks do nothing.
     */
    private var contentReference: WeakReference<NotesEditText>
    private var titleReference: WeakReference<NoteTitleText>
    /**
     * UUID of the note shown at the latest edit, or empty if the editor was already gone.
     */
    var saveTimeNoteUUD = ""
    private val contentIdleHandler: MessageQueue.IdleHandler
    private val titleIdleHandler: MessageQueue.IdleHandler

    init {
        contentReference = WeakReference(editText)
        titleReference = WeakReference(title)
        title.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                afterTitleTextChanged(title)
            }
        })
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                afterContentTextChanged()
            }

        })

        contentIdleHandler = NoteTaskExecutor.getIdleHandler {
            val editText = contentReference.get()
            if (editText != null) {
                onContentChanged(editText, false)
            }
        }
        // Title edits also act on the body editor but pass titleChanged=true, so they proceed even
        // when the body's changed flag is false.
        titleIdleHandler = NoteTaskExecutor.getIdleHandler {
            val editText = contentReference.get()
            if (editText != null) {
                onContentChanged(editText, true)
            }
        }
    }

    override fun onContentChanged(editText: NotesEditText, titleChanged: Boolean) {
        // Runs only if something changed and the editor still shows the note the edit was recorded
        // for.
        if ((titleChanged || editText.isDataChanged()) &&
            TextUtils.equals(editText.noteInfoUUID, saveTimeNoteUUD)) {
            val activity = ContextHelper.getActivityFromView(editText)
            val title = titleReference.get()
            if (activity is MainActivity && title != null) {
                // UUID and id are captured now because later edits overwrite saveTimeNoteUUD while
                // the conversion runs in the background.
                val noteUUID = saveTimeNoteUUD
                val noteID = editText.getNoteID()
                CoroutinesHelper.launch {
                    val convert2Json = ConvertSpan2Json(editText, title)
                    convert2Json.convert(false)
                    CoroutinesHelper.launchUIThread {
                        editText.hideMagnifier(editText)
                        // Posting defers the save until queued UI work has run, and the UUID is
                        // compared again in case the note switched during conversion.
                        editText.post {
                            if (TextUtils.equals(editText.noteInfoUUID, noteUUID)) {
                                activity.saveDataWhenIdle()
                                activity.refreshNote(noteUUID, convert2Json, noteID)
                            }
                        }
                    }
                }

            }
        }
    }

    override fun onTitleChanged(title: Editable) {

    }

    private fun afterContentTextChanged() {
        // Recording the UUID before re-posting ensures the idle callback compares against the note
        // that was actually edited.
        saveTimeNoteUUD = contentReference.get()?.noteInfoUUID ?: ""
        NoteTaskExecutor.removeIdleHandler(contentIdleHandler)
        NoteTaskExecutor.postWhenQueueIdle(contentIdleHandler)
    }

    private fun afterTitleTextChanged(title: NoteTitleText) {
        saveTimeNoteUUD = contentReference.get()?.noteInfoUUID ?: ""
        NoteTaskExecutor.removeIdleHandler(titleIdleHandler)
        NoteTaskExecutor.postWhenQueueIdle(titleIdleHandler)
    }
}

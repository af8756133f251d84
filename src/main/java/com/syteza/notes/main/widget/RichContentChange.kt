/*
 * Callback for body and title edits whose methods both default to doing nothing.
 */
package com.syteza.notes.main.widget

import android.text.Editable

interface RichContentChange {
    fun onContentChanged(editText: NotesEditText, titleChanged: Boolean){

    }

    fun onTitleChanged(title: Editable){

    }
}

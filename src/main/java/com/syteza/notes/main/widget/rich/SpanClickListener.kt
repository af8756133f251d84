/*
 * Declares one click handler receiving a NotesEditText; both click span bases implement it.
 */
package com.syteza.notes.main.widget.rich

import com.syteza.notes.main.widget.NotesEditText

/**
 * 点击事件监听
 */
interface SpanClickListener {
    fun onClick(notesEditText: NotesEditText)
}

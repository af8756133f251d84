/*
 * Declares one long-click handler receiving a NotesEditText; both click span bases implement it.
 */
package com.syteza.notes.main.widget.rich

import com.syteza.notes.main.widget.NotesEditText

/**
 * 长按事件监听
 */
interface SpanOnLongClickListener {
    fun onLongClick(editText: NotesEditText)
}

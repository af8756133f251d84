package com.syteza.notes.main.widget.rich

import com.syteza.notes.main.ui.edit.spans.TodoSpan

interface TodoSpanClickListener {
    fun onClick(span: TodoSpan)
}

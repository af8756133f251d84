/*
 * Copies an EditText's selection bounds once, ordered so that start is never after end, even for a
 * backwards selection. With no cursor both are -1, which Paragraph.matchParagraph checks for.
 */
package com.syteza.notes.main.ui.edit.paragraph;

import android.widget.EditText;

/**
 * An EditText's selection, taken once, with start never after end.
 */
public class Selection {
    private final int start;
    private final int end;

    public Selection(EditText editText) {
        int a = editText.getSelectionStart();
        int b = editText.getSelectionEnd();
        start = Math.min(a, b);
        end = Math.max(a, b);
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }

    public boolean isEmpty() {
        return start == end;
    }
}

package com.syteza.notes.main.ui.edit.paragraph;

import android.text.SpannableStringBuilder;
import android.widget.EditText;

/**
 * One paragraph of a text: start..end, end past its line break (the last paragraph has none).
 */
public class Paragraph {
    private final CharSequence text;
    private final int index;
    private final int start;
    private final int end;
    private final boolean last;

    public Paragraph(CharSequence text, int index, int start, int end, boolean last) {
        this.text = text;
        this.index = index;
        this.start = start;
        this.end = end;
        this.last = last;
    }

    public int start() {
        return start;
    }

    public int end() {
        return end;
    }

    public int length() {
        return end - start;
    }

    public boolean isFirst() {
        return index == 0;
    }

    public boolean isLast() {
        return last;
    }

    /** No text besides the line break. */
    public boolean isEmpty() {
        return start == end || (end - start == 1 && text.charAt(start) == '\n');
    }

    /**
     * Puts line breaks around src so that it stands on a paragraph of its own where the selection
     * is (the rule of the older editor's addNewlinesAroundSpan). No cursor (start < 0) means the end.
     */
    public static SpannableStringBuilder matchParagraph(EditText editText, SpannableStringBuilder src,
                                                        Selection selection, boolean isAtTail) {
        ParagraphLayout layout = new ParagraphLayout(editText.getText());
        int start = selection.start() < 0 ? editText.length() : selection.start();
        int end = selection.start() < 0 ? editText.length() : selection.end();
        Paragraph startParagraph = layout.getParagraphForOffset(start);
        Paragraph endParagraph = layout.getParagraphForOffset(end);
        if (startParagraph.isEmpty() ? (startParagraph.isFirst() && !isAtTail)
                : (startParagraph.isFirst() || startParagraph.start() != start)) {
            src.insert(0, "\n");
        }
        if (endParagraph.isLast() || end != endParagraph.end() - 1) {
            src.append("\n");
        }
        return src;
    }
}

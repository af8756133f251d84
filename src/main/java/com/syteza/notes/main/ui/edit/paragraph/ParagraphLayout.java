/*
 * Splits a text into Paragraph objects at each line break and keeps their start offsets, which map
 * a character offset to its paragraph. Every paragraph but the last ends just after its line
 * break. The last one runs to the end of the text and may be empty, so there is always at least
 * one paragraph, even for null or empty text.
 */
package com.syteza.notes.main.ui.edit.paragraph;

import java.util.ArrayList;

/**
 * A text cut into paragraphs at its line breaks; a "line" here is a paragraph's index.
 */
public class ParagraphLayout {
    private final ArrayList<Paragraph> paragraphs = new ArrayList<>();
    private final int[] starts;

    public ParagraphLayout(CharSequence text) {
        CharSequence t = text == null ? "" : text;
        int start = 0;
        for (int i = 0; i < t.length(); i++) {
            if (t.charAt(i) == '\n') {
                paragraphs.add(new Paragraph(t, paragraphs.size(), start, i + 1, false));
                start = i + 1;
            }
        }
        // For "ab\n" this adds [0,3) in the loop, then an empty last paragraph [3,3) here.
        paragraphs.add(new Paragraph(t, paragraphs.size(), start, t.length(), true));
        starts = new int[paragraphs.size()];
        for (int i = 0; i < starts.length; i++) {
            starts[i] = paragraphs.get(i).start();
        }
    }

    public ArrayList<Paragraph> getParagraphs() {
        return paragraphs;
    }

    public int getLineForOffset(int offset) {
        int line = 0;
        while (line + 1 < starts.length && starts[line + 1] <= offset) {
            line++;
        }
        return line;
    }

    public Paragraph getParagraph(int line) {
        // Out-of-range lines are clamped to the first or last paragraph.
        return paragraphs.get(Math.min(Math.max(line, 0), paragraphs.size() - 1));
    }

    public Paragraph getParagraphForOffset(int offset) {
        return getParagraph(getLineForOffset(offset));
    }
}

/*
 * Checks how ParagraphLayout splits text into paragraphs, each ending just after its line break,
 * with an empty last paragraph when the text ends in one. Also checks how Paragraph.matchParagraph
 * adds line breaks around an inserted voice clip character, depending on where the cursor stands.
 */
package com.syteza.notes.main.ui.edit.paragraph;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A note body's paragraphs, and the line breaks a voice clip gets to stand on a paragraph of its own. */
@RunWith(RobolectricTestRunner.class)
public class ParagraphTest {

    @Test
    public void paragraphsEndPastTheirLineBreak() {
        // milk\n\neggs\n splits into milk\n (0 to 5), an empty \n (5 to 6), eggs\n (6 to 11) and
        // an empty last paragraph at 11: four in all.
        ParagraphLayout layout = new ParagraphLayout("milk\n\neggs\n");
        assertEquals(4, layout.getParagraphs().size());
        // Offset 5 is the second line break, so it falls in paragraph 1.
        assertEquals(1, layout.getLineForOffset(5));
        assertTrue(layout.getParagraph(1).isEmpty());
        Paragraph eggs = layout.getParagraphForOffset(8);
        assertEquals(6, eggs.start());
        // End 11 lies past the line break at offset 10.
        assertEquals(11, eggs.end());
        assertTrue(layout.getParagraph(3).isLast() && layout.getParagraph(3).isEmpty());
    }

    @Test
    public void aClipInsertedMidParagraphGetsLineBreaksOnBothSides() {
        EditText body = new EditText(Robolectric.buildActivity(Activity.class).setup().get());
        body.setText("milk\neggs");
        // Offset 7 is inside eggs, so the clip needs a break before and after it.
        body.setSelection(7);
        SpannableStringBuilder clip = Paragraph.matchParagraph(body, new SpannableStringBuilder("\ufffc"), new Selection(body), true);
        // The clip comes back wrapped as break, clip, break.
        assertEquals("\n\ufffc\n", clip.toString());

        body.setSelection(5); // start of "eggs"
        assertEquals("\ufffc\n", Paragraph.matchParagraph(body, new SpannableStringBuilder("\ufffc"), new Selection(body), true).toString());
    }
}

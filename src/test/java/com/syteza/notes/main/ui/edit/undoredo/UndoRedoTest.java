/*
 * Checks CommandExecutor with NoteCommand snapshots. Each command records an edit text, which
 * field it is, a copy of its text and two cursor offsets. Undo restores the text and the first
 * offset; redo restores the text after the edit and the second offset. The second test shows that
 * the history keeps only the last ten steps.
 */
package com.syteza.notes.main.ui.edit.undoredo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.SpannableStringBuilder;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Undo and redo of typed text, as the title watcher records each edit. */
@RunWith(RobolectricTestRunner.class)
public class UndoRedoTest {

    @Test
    public void undoRestoresTheTextBeforeAndRedoTheTextAfter() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText title = new EditText(activity);
        CommandExecutor executor = new CommandExecutor();
        int[] changes = {0};
        // Counts callback calls; the final assert expects three over execute, undo and redo.
        executor.setTextChangedInfo(() -> changes[0]++);

        title.setText("Shop");
        // Snapshot of Shop with cursor 4 before the edit and 10 after it; the two appends that
        // follow are what undo removes.
        executor.executeCommand(new NoteCommand(title, NoteCommand.EDITTEXT_TITLE, new SpannableStringBuilder(title.getText()), 4, 10));
        title.append("ping");
        title.append(" list");

        executor.undoLastCommand();
        assertEquals("Shop", title.getText().toString());
        assertEquals(4, title.getSelectionStart());
        // The undo-or-redo flag is clear again once undo has returned.
        assertFalse(executor.isUndoOrRedo);
        assertTrue(executor.isRedoable());

        executor.redoLastUndoedCommand();
        assertEquals("Shopping list", title.getText().toString());
        assertEquals(10, title.getSelectionStart());
        assertEquals(3, changes[0]);
    }

    @Test
    public void onlyTheLastTenStepsCanBeUndone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText body = new EditText(activity);
        CommandExecutor executor = new CommandExecutor();
        // Twelve commands, each snapshotting the text before one letter, a through l, is appended.
        for (int i = 0; i < 12; i++) {
            executor.executeCommand(new NoteCommand(body, NoteCommand.EDITTEXT_CONTENT, new SpannableStringBuilder(body.getText()), i, i + 1));
            body.append(String.valueOf((char) ('a' + i)));
        }
        // Of twelve undos only ten take effect: commands 2 to 11 are kept, and the oldest of them
        // snapshotted ab, so the text stops there.
        for (int i = 0; i < 12; i++) {
            executor.undoLastCommand();
        }
        assertEquals("ab", body.getText().toString());
        assertFalse(executor.isUndoable());
    }
}

/*
 * Records one edit to an EditText: the text before the edit and the cursor positions before and
 * after it. Undo snapshots the current text into now and then restores old, and redo reapplies
 * that snapshot. Redo therefore does nothing until undo has run once.
 */
package com.syteza.notes.main.ui.edit.undoredo;

import android.text.Spannable;
import android.text.SpannableString;
import android.widget.EditText;

import com.syteza.notes.utils.Logger;

public class NoteCommand {
    private static final String TAG = "NoteCommand";
    public static final String EDITTEXT_TITLE = "edittext_title";
    public static final String EDITTEXT_CONTENT = "edittext_content";

    /**
     * Replaced by updateEditText, so undo and redo act on the most recently bound editor.
     */
    private EditText editor;
    private Spannable old;
    private Spannable now;
    private int before;
    private int after;
    private String type;


    public NoteCommand(EditText editor, String type, Spannable old, int before, int after) {
        this.editor = editor;
        this.old = old;
        this.before = before;
        this.after = after;
        this.type = type;
    }

    public void redo() {
        try {
            // now stays null until the first undo.
            if (now != null) {
                editor.setText(now);
                // If after is beyond the restored text's length, setSelection throws; the catch
                // below logs it.
                editor.setSelection(after);
                if (!editor.hasFocus()) {
                    editor.requestFocus();
                }
            }
        } catch (Exception e) {
            Logger.e("redo error!!! " + e.getMessage());
        }
    }

    public void undo() {
        try {
            // Copied into a SpannableString so that later typing does not alter the snapshot.
            now = new SpannableString(editor.getText());
            editor.setText(old);
            editor.setSelection(before);
            if (!editor.hasFocus()) {
                editor.requestFocus();
            }
        } catch (Exception e) {
            Logger.e("undo error!!! " + e.getMessage());
        }
    }

    public void updateEditText(EditText editor, String type) {
        this.editor = editor;
        this.type = type;
    }

    /**
     * To get EditTextNmae.
     *
     * @return the name of EditText
     */
    public String getType() {
        return this.type;
    }
}

/*
 * Keeps edit history in a CommandStack capped at UNDO_BUFFER_SIZE entries: new commands are
 * pushed, undo and redo move the latest command between the stack's undo and redo lists, and each
 * of these three calls then notifies the TextChangedInfo listener if one is set. The public
 * isUndoOrRedo flag is true only while an undo or redo call runs.
 */
package com.syteza.notes.main.ui.edit.undoredo;

import android.util.Log;
import android.widget.EditText;

public class CommandExecutor {
    private static final String TAG = "CommandExecutor";
    public boolean isUndoOrRedo;
    private CommandStack commandStack;
    /**
     * With a limit of 10, the eleventh push drops the oldest undo entry.
     */
    public static final int UNDO_BUFFER_SIZE = 10;
    private TextChangedInfo info;

    public void setTextChangedInfo(TextChangedInfo info) {
        this.info = info;
    }

    public CommandExecutor() {
        commandStack = new CommandStack(UNDO_BUFFER_SIZE);
    }

    public void reset() {
        isUndoOrRedo = false;
        info = null;
        commandStack.clear();
    }

    /**
     * Rebinds every stored command of the matching type, in both lists, to the given editor.
     */
    public void updateEditText(EditText editor, String type) {
        for (NoteCommand command : commandStack.getCommandsUndoStack()) {
            if (command.getType().equals(type)) {
                command.updateEditText(editor, type);
            }
        }

        for (NoteCommand command : commandStack.getCommandsRedoStack()) {
            if (command.getType().equals(type)) {
                command.updateEditText(editor, type);
            }
        }
    }

    /**
     * Pushing clears the redo list, so redo is unavailable after any new edit.
     */
    public void executeCommand(NoteCommand command) {
        commandStack.push(command);
        notifyTextChanged();
    }

    private void notifyTextChanged() {
        if (info != null) {
            info.textChanged();
        }
    }

    /**
     * The listener is notified even when there is nothing to undo.
     */
    public void undoLastCommand() {
        isUndoOrRedo = true;
        NoteCommand command = commandStack.getLastCommand();
        if (command != null) {
            command.undo();
        }
        notifyTextChanged();
        isUndoOrRedo = false;
    }

    public void redoLastUndoedCommand() {
        isUndoOrRedo = true;
        NoteCommand command = commandStack.recoverLastGettedCommand();
        Log.d(TAG,"redo cmd " + command);
        if (command != null) {
            command.redo();
        }
        notifyTextChanged();
        isUndoOrRedo = false;
    }

    public boolean isUndoable() {
        return commandStack.isUndoable();
    }

    public boolean isRedoable() {
        return commandStack.isRedoable();
    }

    /**
     * Must be the last call, because later calls that use the stack will throw on the null
     * reference.
     */
    public void destroy() {
        commandStack.clear();
        commandStack = null;
    }
}

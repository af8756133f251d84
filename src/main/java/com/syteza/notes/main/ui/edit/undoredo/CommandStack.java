package com.syteza.notes.main.ui.edit.undoredo;

import java.util.Deque;
import java.util.LinkedList;

/**
 * CommandStack is used to contain the redoList and undoList
 */
public class CommandStack {
    private int maxUndoSize;
    private final Deque<NoteCommand> undoList;
    private final Deque<NoteCommand> redoList;

    CommandStack(int maxUndoSize) {
        this.maxUndoSize = maxUndoSize;
        undoList = new LinkedList<NoteCommand>();
        redoList = new LinkedList<NoteCommand>();
    }

    /**
     * get undoList of the CommandStack
     * @return undoList
     */
    public Deque<NoteCommand> getCommandsUndoStack() {
        return undoList;
    }

    /**
     * get redoList of the CommandStack
     * @return redoList
     */
    public Deque<NoteCommand> getCommandsRedoStack() {
        return redoList;
    }

    /**
     * whether commands in undoList
     * @return isremain
     */
    public boolean isUndoable() {
        return undoList.size() > 0;
    }

    /**
     * whether is item can redo
     * @return isremain
     */
    public boolean isRedoable() {
        return redoList.size() > 0;
    }

    /**
     * push command to CommandStack
     * @param command undo or redo command
     */
    public void push(NoteCommand command) {
        // A new edit drops the redo history, so an undone branch cannot come back.
        if (redoList.size() > 0) {
            redoList.clear();
        }
        undoList.add(command);
        fitUndoListMaxSize();
    }

    /**
     * when undorList size > maxUndoSize
     *     remove the first item
     */
    public void fitUndoListMaxSize() {
        // Only one item goes per call, which is enough because push adds one at a time: with a
        // size of 10, the 11th push drops the oldest.
        if (undoList.size() > maxUndoSize) {
            undoList.pollFirst();
        }
    }

    /**
     * get the last command
     * @return command
     */
    public NoteCommand getLastCommand() {
        // Moves the newest command to the redo list. Undo and redo together never hold more than
        // maxUndoSize, since push clears redo and these moves only shift items.
        if (!(undoList.size() > 0)) {
            return null;
        }
        NoteCommand cmd = undoList.getLast();
        redoList.add(cmd);
        undoList.remove(cmd);
        return cmd;
    }

    /**
     * get the recover Last Gotted Command
     * @return command
     */
    public NoteCommand recoverLastGettedCommand() {
        if (!(redoList.size() > 0)) {
            return null;
        }
        // Moves it back without a size check; the combined bound above keeps undoList within
        // maxUndoSize.
        NoteCommand cmd = redoList.getLast();
        undoList.add(cmd);
        redoList.remove(cmd);
        return cmd;
    }

    /**
     * clear redoList and undoList
     */
    public void clear() {
        redoList.clear();
        undoList.clear();
    }
}

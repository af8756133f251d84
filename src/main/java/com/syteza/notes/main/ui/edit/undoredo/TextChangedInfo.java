/*
 * Callback the executor invokes after each push, undo and redo.
 */
package com.syteza.notes.main.ui.edit.undoredo;

public interface TextChangedInfo {
      void textChanged();
}

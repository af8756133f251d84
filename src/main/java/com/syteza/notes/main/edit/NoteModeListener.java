/*
 * Callback for each mode change that NoteModeManager accepts; it takes no arguments, so the
 * listener reads the new mode back from the manager.
 */
package com.syteza.notes.main.edit;

public interface NoteModeListener {
    void onNoteModeChanged();
}

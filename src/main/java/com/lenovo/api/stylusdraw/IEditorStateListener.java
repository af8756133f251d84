/*
 * Callbacks notified when the editor's part or its content changes.
 */
package com.lenovo.api.stylusdraw;

public interface IEditorStateListener {
    void partChanged();

    void contentChanged();
}

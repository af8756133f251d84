/*
 * Base EditText for note fields that holds an executor and a mode manager set from outside, and
 * forwards mode reads and writes to that manager. Without a manager, getMode reports
 * EditMode.DEFAULT and setMode does nothing, so subclasses can call both before the fields are
 * wired up.
 */
package com.syteza.notes.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import executor.NoteExecutor;

import mode.EditMode;
import mode.NoteModeManager;

public abstract class BaseEditText extends EditText {
    private NoteExecutor executor;
    private NoteModeManager noteModeManager;


    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    /**
     * Null until setExecutor is called.
     */
    public NoteExecutor getExecutor() {
        return executor;
    }

    public EditMode getMode() {
        if (noteModeManager != null) {
            return noteModeManager.getMode();
        }
        return EditMode.DEFAULT;
    }

    public void setExecutor(NoteExecutor executor) {
        this.executor = executor;
    }

    public void setMode(EditMode mode) {
        if (noteModeManager != null) {
            noteModeManager.setMode(mode);
        }
    }

    public void setNoteModeManager(NoteModeManager noteModeManager) {
        this.noteModeManager = noteModeManager;
    }


}

/*
 * Tracks the current and previous editor mode so callers can ask which transition just happened.
 */
package com.syteza.notes.main.edit;

/**
 * Holds the editor's mode and the one before it, and tells the listener of each change.
 * T_MODE holds until setCanChangeMode(true) lets the next change through.
 */
public class NoteModeManager {
    private NoteMode mMode = NoteMode.SHOW;
    private NoteMode mLastMode = NoteMode.SHOW;
    private boolean mCanChangeMode = true;
    private boolean mStylusPenType;
    private NoteModeListener mListener;

    public NoteMode getMode() {
        return mMode;
    }

    public void setMode(NoteMode mode) {
        // While the lock is on, the call is dropped completely: neither mode changes and the
        // listener is not called.
        if (!mCanChangeMode) {
            return;
        }
        // A repeated mode still shifts into the last mode and still notifies the listener; for
        // example, PEN then EDIT then EDIT leaves isPenToEdit() false.
        mLastMode = mMode;
        mMode = mode;
        // Example: after setMode(T_MODE) the lock is on and setMode(PEN) is ignored. After
        // setCanChangeMode(true), setMode(PEN) gives last mode T_MODE and mode PEN, so
        // isTModeToPen() and isExitTMode() are both true.
        mCanChangeMode = mode != NoteMode.T_MODE;
        if (mListener != null) {
            mListener.onNoteModeChanged();
        }
    }

    public void setCanChangeMode(boolean canChangeMode) {
        mCanChangeMode = canChangeMode;
    }

    public boolean getStylusPenType() {
        return mStylusPenType;
    }

    public void setStylusPenType(boolean stylusPenType) {
        mStylusPenType = stylusPenType;
    }

    public boolean isPenToEdit() {
        return mLastMode == NoteMode.PEN && mMode == NoteMode.EDIT;
    }

    public boolean isExitTMode() {
        return mLastMode == NoteMode.T_MODE && mMode != NoteMode.T_MODE;
    }

    public boolean isTModeToPen() {
        return mLastMode == NoteMode.T_MODE && mMode == NoteMode.PEN;
    }

    public void setNoteModeListener(NoteModeListener listener) {
        mListener = listener;
    }
}

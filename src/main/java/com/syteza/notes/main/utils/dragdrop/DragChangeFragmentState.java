/*
 * Holds one process-wide flag that changeNoteWithDrag sets, actionDragEnded and
 * restoreChangedFragment both clear, and changedFragment() reads.
 */
package com.syteza.notes.main.utils.dragdrop;

public class DragChangeFragmentState {
    private static boolean changedFragment = false;

    public static boolean changedFragment() {
        return changedFragment;
    }
    public static void actionDragEnded() {
        changedFragment = false;
    }
    public static void changeNoteWithDrag() {
        changedFragment = true;
    }
    public static void restoreChangedFragment() {
        changedFragment = false;
    }
}

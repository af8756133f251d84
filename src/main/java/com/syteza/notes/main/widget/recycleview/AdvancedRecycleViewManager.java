/*
 * Holds a single static edit state shared by every AdvancedRecycleView; it starts as null and
 * changes only through setCurrentState.
 */
package com.syteza.notes.main.widget.recycleview;

public class AdvancedRecycleViewManager {

    public enum AdvanceRecycleViewState {
        EDITOPEN,
        EDITCLOSE,
        SWIPEDOPEN
    }

    private static AdvanceRecycleViewState mCurrentState;

    public static AdvanceRecycleViewState getCurrentStat() {
        return mCurrentState;
    }

    public static void setCurrentState(AdvanceRecycleViewState state) {
        mCurrentState = state;
    }

}

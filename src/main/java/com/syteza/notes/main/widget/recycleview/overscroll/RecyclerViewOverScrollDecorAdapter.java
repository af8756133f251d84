package com.syteza.notes.main.widget.recycleview.overscroll;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells the over-scroll effect whether the list is at its top or bottom.
 */
public class RecyclerViewOverScrollDecorAdapter {
    private final RecyclerView mRecyclerView;

    public RecyclerViewOverScrollDecorAdapter(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public RecyclerView getView() {
        return mRecyclerView;
    }

    public boolean isInAbsoluteStart() {
        return !mRecyclerView.canScrollVertically(-1);
    }

    public boolean isInAbsoluteEnd() {
        return !mRecyclerView.canScrollVertically(1);
    }
}

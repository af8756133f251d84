/*
 * Adds a 1 dp gap below each item in a vertical list, or to its right otherwise, except for the
 * adapter's last item.
 */
package com.syteza.notes.main.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between the rows (or columns) of the note list: a small gap after each item but the
 * last.
 */
public class MyDecoration extends RecyclerView.ItemDecoration {
    private final int mOrientation;
    private final int mGap;

    public MyDecoration(Context context, int orientation) {
        mOrientation = orientation;
        // Truncated to whole pixels: density 2.75 gives 2 px, and a density below 1 gives 0.
        mGap = (int) (context.getResources().getDisplayMetrics().density * 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // A view with no adapter position (-1) still gets the gap, unless the adapter is empty.
        boolean last = adapter != null && position == adapter.getItemCount() - 1;
        if (last) {
            outRect.set(0, 0, 0, 0);
        } else if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, mGap);
        } else {
            outRect.set(0, 0, mGap, 0);
        }
    }
}

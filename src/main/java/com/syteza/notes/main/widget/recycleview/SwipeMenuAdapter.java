package com.syteza.notes.main.widget.recycleview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * An adapter whose rows have swipe menus made by the creator, and an edit mode in which each row
 * shows a check box (slideOpen) and rows can be checked.
 */
public abstract class SwipeMenuAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected SwipeMenuCreator mSwipeMenuCreator;
    protected OnSwipeMenuItemClickListener mSwipeMenuItemClickListener;

    public void setSwipeMenuCreator(SwipeMenuCreator creator) {
        mSwipeMenuCreator = creator;
    }

    public void setSwipeMenuItemClickListener(OnSwipeMenuItemClickListener listener) {
        mSwipeMenuItemClickListener = listener;
    }

    /** Shows the rows' check boxes. */
    public abstract void slideOpen();

    /** Hides the rows' check boxes. */
    public abstract void slideClose();

    /** The data positions of the checked rows. */
    public abstract ArrayList<Integer> getCheckItem();

    /** The adapter position of a data position, past any header rows. */
    public abstract int getPosWithHeader(int position);
}

/*
 * Turns a list of colour resource ids into round swatch views for a grid. getResourcesId builds
 * the list from an array resource, freshSelectColor marks a position and redraws every cell, and
 * getView paints each swatch, with a ring on the marked position. mLastSelectColor is only stored
 * and read back by callers; drawing ignores it.
 */
package com.syteza.notes.main.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour grid's cells: one round swatch per colour resource id. The selected colour shows a
 * ring; -1 selects none.
 */
public class ColorAdpter extends BaseAdapter {
    private final Context mContext;
    private final List<Integer> mColorIds;
    /**
     * Position of the ringed swatch; -1 matches no position, so no ring is drawn.
     */
    private int mSelectColor = -1;
    private int mLastSelectColor = -1;

    public ColorAdpter(Context context, List<Integer> colorIds) {
        mContext = context;
        mColorIds = colorIds;
    }

    /**
     * The colour resource ids an array resource lists, in order.
     */
    public static List<Integer> getResourcesId(Context context, int arrayId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // An entry that is not a resource reference yields 0.
            ids.add(array.getResourceId(i, 0));
        }
        // The typed array is recycled only after all ids are copied out.
        array.recycle();
        return ids;
    }

    public void freshSelectColor(int position) {
        mSelectColor = position;
        notifyDataSetChanged();
    }

    public void setmLastSelectColor(int position) {
        mLastSelectColor = position;
    }

    public int getLastSelectColor() {
        return mLastSelectColor;
    }

    @Override
    public int getCount() {
        return mColorIds.size();
    }

    @Override
    public Object getItem(int position) {
        return mColorIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : new View(mContext);
        float density = mContext.getResources().getDisplayMetrics().density;
        // Cells are 32 dp square: at density 2.75 that is 88 px, and the 3 dp ring becomes 8 px
        // after truncation.
        int size = (int) (32 * density);
        view.setLayoutParams(new AbsListView.LayoutParams(size, size));
        // A new drawable is built on each call, so a recycled view never keeps the ring of its
        // previous position.
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        swatch.setColor(mContext.getColor(mColorIds.get(position)));
        if (position == mSelectColor) {
            swatch.setStroke((int) (3 * density), 0xFF3C8CFF);
        }
        view.setBackground(swatch);
        view.setSelected(position == mSelectColor);
        return view;
    }
}

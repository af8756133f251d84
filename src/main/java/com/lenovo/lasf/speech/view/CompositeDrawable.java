/*
 * Keeps two lists. mDrawables receives every bounds change. mShowDrawables is what draw paints, in
 * list order. showDrawables stores the caller's list itself, so later edits to it show up in the
 * next draw. A shown child that was never registered gets no bounds from here.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public class CompositeDrawable extends BitmapDrawable {
    /**
     * Duplicates are refused by contains, which compares with equals.
     */
    private List<Drawable> mDrawables = new ArrayList<Drawable>();
    private List<Drawable> mShowDrawables = new ArrayList<Drawable>();

    public CompositeDrawable(Context context, Resources resources) {
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // A child registered after the last bounds change gets no bounds until the next change, so
        // register children before setBounds.
        for (Drawable drawable : mDrawables) {
            drawable.setBounds(bounds);
        }
    }
    
    public void addDrawable(Drawable drawable) {
        if (!mDrawables.contains(drawable)) {
            mDrawables.add(drawable);
        }
    }
    
    public void showDrawables(List<Drawable> list) {
        // null is accepted; draw then paints no children.
        mShowDrawables = list;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (mShowDrawables != null) {
            for (Drawable drawable : mShowDrawables) {
                drawable.draw(canvas);
            }
        }
    }
}

package com.syteza.notes.main.widget.rich;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

/**
 * A drawable in the leading margin of a paragraph (the to-do checkbox), drawn on its first line,
 * centred on that line, with pad pixels between it and the text. The drawn bounds are kept in
 * mLeft, mTop, mRight for touch tests.
 */
public class ZuiDrawableSpan implements LeadingMarginSpan {
    private Drawable mDefaultDrawable;
    private final int mPad;
    protected int mLeft;
    protected int mTop;
    protected int mRight;
    protected int mDrawableWidth;
    protected int mDrawableHeight;

    public ZuiDrawableSpan(Drawable drawable, int pad) {
        mPad = pad;
        setDefaultDrawable(drawable);
    }

    public void setDefaultDrawable(Drawable drawable) {
        mDefaultDrawable = drawable;
        mDrawableWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
        mDrawableHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();
    }

    public Drawable getDrawable() {
        return mDefaultDrawable;
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return mDrawableWidth + mPad;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
                                  CharSequence text, int start, int end, boolean first, Layout layout) {
        if (mDefaultDrawable == null || !(text instanceof Spanned)
                || ((Spanned) text).getSpanStart(this) != start) {
            return;
        }
        mLeft = dir > 0 ? x : x - mDrawableWidth;
        mRight = mLeft + mDrawableWidth;
        mTop = top + (bottom - top - mDrawableHeight) / 2;
        mDefaultDrawable.setBounds(mLeft, mTop, mRight, mTop + mDrawableHeight);
        mDefaultDrawable.draw(c);
    }
}

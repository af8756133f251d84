/*
 * Draws a centered row of mCount dots. The dot at mPosition gets a fixed opaque color, and the
 * rest get mNormalColor, which defaults to a translucent version of that color. setCount
 * remeasures and redraws because the row's width depends on the count; setPosition and
 * setNormalColor only redraw.
 */
package com.syteza.notes.main.ui.guide.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The guide pages' dots: one per page, the current one filled.
 */
public class CircleIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private int mCount;
    private int mPosition;
    private int mNormalColor = 0x663C8CFF;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // 3dp radius and 8dp gap; at density 2 that is 6px and 16px.
        mRadius = 3 * density;
        mGap = 8 * density;
    }

    public void setCount(int count) {
        mCount = count;
        requestLayout();
        invalidate();
    }

    public void setPosition(int position) {
        mPosition = position;
        invalidate();
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setNormalColor(int colorRes) {
        mNormalColor = getContext().getColor(colorRes);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is count diameters plus count-1 gaps. At density 2, four dots give 4*12 + 3*16 =
        // 96px plus padding; zero dots give only the padding.
        int width = (int) (mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float total = mCount * 2 * mRadius + Math.max(0, mCount - 1) * mGap;
        // Starts at the first dot's center so the row is centered in the full view width; padding
        // is not counted here.
        float x = (getWidth() - total) / 2 + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mCount; i++) {
            // A position outside 0..count-1 leaves every dot in the normal color.
            mPaint.setColor(i == mPosition ? 0xFF3C8CFF : mNormalColor);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}

/*
 * An image view whose measured width is capped at the maximum passed to its constructor.
 */
package com.syteza.notes.main.widget;

import android.content.Context;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 可限制宽度的图像视图。
 * 测量时宽度取父布局给出的宽度与 mWidth 中的较小值，并以 EXACTLY 模式测量，高度按原规格测量。
 */
public class ResizableImageView extends AppCompatImageView {
    private int mWidth;

    public ResizableImageView(Context context, int maxWidth) {
        super(context);
        mWidth = maxWidth;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int measureSpecWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Example: if the parent offers 800 and mWidth is 600, the width becomes exactly 600; if
        // the parent offers 400, it becomes exactly 400.
        final int maxWidth = Math.min(measureSpecWidth, mWidth);
        final int width = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        super.onMeasure(width, heightMeasureSpec);
    }
}

package com.syteza.notes.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The pen colour grid; it remembers the position of the colour in use.
 */
public class ColorGridView extends GridView {
    private int mCurrentPosition = -1;

    public ColorGridView(Context context) {
        super(context);
    }

    public ColorGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentPosition(int position) {
        mCurrentPosition = position;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }
}

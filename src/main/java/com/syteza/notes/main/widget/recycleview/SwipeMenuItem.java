package com.syteza.notes.main.widget.recycleview;

/**
 * One button of a row's swipe menu: its text and width in pixels.
 */
public class SwipeMenuItem {
    private final CharSequence mText;
    private final int mWidth;

    public SwipeMenuItem(CharSequence text, int width) {
        mText = text;
        mWidth = width;
    }

    public CharSequence getText() {
        return mText;
    }

    public int getWidth() {
        return mWidth;
    }
}

/*
 * At creation, registers itself on the decor view's layout observer. After each layout pass it
 * compares the root view's height with the bottom of the visible frame to decide whether a
 * keyboard covers the window. The listener hears only when that state flips, with the height when
 * shown and 0 when hidden. destroy removes the registration, which otherwise keeps this object and
 * its listener reachable from the view tree.
 */
package com.syteza.notes.main.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the activity's window and reports when the soft keyboard shows or hides, with its height.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyboardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View mContentView;
    private KeyboardListener mKeyboardListener;
    /**
     * Starts false, so a keyboard already up at the first layout is reported.
     */
    private boolean mShowing;

    public static KeyboardChangeListener create(Activity activity) {
        return new KeyboardChangeListener(activity);
    }

    private KeyboardChangeListener(Activity activity) {
        mContentView = activity.getWindow().getDecorView();
        mContentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyboardListener(KeyboardListener listener) {
        mKeyboardListener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        mContentView.getWindowVisibleDisplayFrame(visible);
        int rootHeight = mContentView.getRootView().getHeight();
        // With a 2400px root and a visible bottom of 1500px this is 900px, which is over 2400/5 =
        // 480, so it counts as shown.
        int keyboardHeight = rootHeight - visible.bottom;
        // Anything under a fifth of the window is a navigation or status bar, not a keyboard.
        boolean showing = keyboardHeight > rootHeight / 5;
        // Repeated layouts in the same state send nothing.
        if (showing != mShowing) {
            mShowing = showing;
            if (mKeyboardListener != null) {
                mKeyboardListener.onKeyboardChange(showing, showing ? keyboardHeight : 0);
            }
        }
    }

    public void destroy() {
        mKeyboardListener = null;
        mContentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}

package com.syteza.notes.main.widget.recycleview.slideedit;

import android.animation.ValueAnimator;

/**
 * Runs the edit-mode slide of a list row and remembers where it ended: STATE_CLOSE (the check box
 * hidden) or STATE_OPEN (shown).
 */
public class SlideAnimationHelper {
    public static final int STATE_CLOSE = 1;
    public static final int STATE_OPEN = 2;

    private int mState = STATE_CLOSE;

    public int getState() {
        return mState;
    }

    public void openAnimation(long duration, ValueAnimator.AnimatorUpdateListener listener) {
        mState = STATE_OPEN;
        start(duration, listener);
    }

    public void closeAnimation(long duration, ValueAnimator.AnimatorUpdateListener listener) {
        mState = STATE_CLOSE;
        start(duration, listener);
    }

    private void start(long duration, ValueAnimator.AnimatorUpdateListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(listener);
        animator.start();
    }
}

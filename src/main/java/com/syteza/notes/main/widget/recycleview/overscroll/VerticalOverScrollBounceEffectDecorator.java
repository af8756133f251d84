/*
 * Works on the view's translationY through its own touch listener: moves change it while the
 * adapter reports the list at its top or bottom, and a release animates it back. mLastY carries
 * the previous finger y between events and is NaN between gestures.
 */
package com.syteza.notes.main.widget.recycleview.overscroll;

import android.view.MotionEvent;
import android.view.View;

/**
 * Pulling the list past its top or bottom moves it with the finger (at a third of the distance);
 * on release it springs back.
 */
public class VerticalOverScrollBounceEffectDecorator implements IOverScrollDecor, View.OnTouchListener {
    private static final float DRAG_RATIO = 1 / 3f;
    private static final long BOUNCE_DURATION = 200;
    private final RecyclerViewOverScrollDecorAdapter mAdapter;
    private float mLastY = Float.NaN;

    public VerticalOverScrollBounceEffectDecorator(RecyclerViewOverScrollDecorAdapter adapter) {
        mAdapter = adapter;
        // Attaching in the constructor replaces any touch listener the list already had.
        attach();
    }

    @Override
    public void attach() {
        mAdapter.getView().setOnTouchListener(this);
        // The platform edge glow is turned off so it does not show alongside this effect.
        mAdapter.getView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void detach() {
        mAdapter.getView().setOnTouchListener(null);
        mAdapter.getView().setTranslationY(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // With no recorded position, this move only records y and passes the event on.
                if (Float.isNaN(mLastY)) {
                    mLastY = event.getY();
                    return false;
                }
                // Example: a finger moving 90 px down grows the translation by 30 px.
                float dy = (event.getY() - mLastY) * DRAG_RATIO;
                mLastY = event.getY();
                float translation = v.getTranslationY() + dy;
                // A positive translation is kept only at the top and a negative one only at the
                // bottom; returning true then keeps the list from scrolling as well.
                boolean pullingDown = translation > 0 && mAdapter.isInAbsoluteStart();
                boolean pullingUp = translation < 0 && mAdapter.isInAbsoluteEnd();
                if (pullingDown || pullingUp) {
                    v.setTranslationY(translation);
                    return true;
                }
                // Otherwise the offset is dropped and the event is passed on, so the list scrolls
                // normally.
                if (v.getTranslationY() != 0) {
                    v.setTranslationY(0);
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = Float.NaN;
                if (v.getTranslationY() != 0) {
                    v.animate().translationY(0).setDuration(BOUNCE_DURATION).start();
                    return true;
                }
                return false;
            default:
                // Other actions, including down, record y as the starting point for the next move.
                mLastY = event.getY();
                return false;
        }
    }
}

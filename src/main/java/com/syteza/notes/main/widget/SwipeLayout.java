/*
 * Turns a horizontal drag on a row into a horizontal scroll of the whole layout, clamped between 0
 * and the menu's measured width. onInterceptTouchEvent and startSwipe decide whether a gesture
 * belongs to the row or to its children, onTouchEvent follows the finger, and open, close and
 * smoothScrollTo animate to the end positions. A static weak reference shared by all instances
 * records the open row, so closeOpened or a touch on another row can close it.
 */
package com.syteza.notes.main.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;

/**
 * A list row that slides left to show its menu (the delete button). The first child is the row's
 * content and fills the width; the second child is the menu, laid out just past the end of the
 * content. A swipe past half the menu width opens it, a shorter one springs back. Only one row is
 * open at a time: touching another row closes it.
 */
public class SwipeLayout extends FrameLayout {
    private static final long ANIM_DURATION = 200;
    /**
     * Weak, so a row dropped from the view tree can still be collected while it is recorded here.
     */
    private static WeakReference<SwipeLayout> sOpened;

    private final int mTouchSlop;
    private boolean mSwipeEnabled = true;
    /**
     * Set once a drag is judged horizontal; reset on each down and on release.
     */
    private boolean mSwiping;
    private float mDownX;
    private float mDownY;
    /**
     * Scroll offset at touch down, so a drag that starts on an open row continues from its open
     * position.
     */
    private int mDownScroll;
    private ValueAnimator mAnimator;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Closes the row left open, if any.
     */
    public static void closeOpened() {
        SwipeLayout opened = sOpened == null ? null : sOpened.get();
        if (opened != null) {
            opened.close();
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
        if (!enabled) {
            scrollTo(0, 0);
        }
    }

    public boolean isOpen() {
        // True only when fully open; offsets in the middle of an animation count as closed.
        return getMenuWidth() > 0 && getScrollX() == getMenuWidth();
    }

    public void open() {
        smoothScrollTo(getMenuWidth());
        // The row is recorded at once, before the animation ends.
        sOpened = new WeakReference<>(this);
    }

    public void close() {
        smoothScrollTo(0);
        // Clears the record only when it points at this row, so closing one row does not forget a
        // different open one.
        if (sOpened != null && sOpened.get() == this) {
            sOpened = null;
        }
    }

    private int getMenuWidth() {
        View menu = getChildCount() > 1 ? getChildAt(1) : null;
        // A missing or GONE menu gives width 0, which disables swiping in startSwipe.
        return menu == null || menu.getVisibility() == GONE ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (getChildCount() > 0) {
            getChildAt(0).layout(0, 0, width, height);
        }
        if (getChildCount() > 1) {
            View menu = getChildAt(1);
            // The menu sits just right of the visible area: with width 1080 and a 240 px menu it
            // spans 1080 to 1320 and is fully shown at scroll 240.
            menu.layout(width, 0, width + menu.getMeasuredWidth(), height);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScroll = getScrollX();
                mSwiping = false;
                SwipeLayout opened = sOpened == null ? null : sOpened.get();
                // Returning true intercepts the whole gesture, so this row's children get no tap
                // while the other row closes.
                if (opened != null && opened != this) {
                    opened.close();
                    return true;
                }
                // A tap on the content of the open row closes it; the menu itself stays tappable.
                if (isOpen() && ev.getX() < getWidth() - getMenuWidth()) {
                    close();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Returning true on a move takes the rest of the gesture away from the children.
                return startSwipe(ev);
            default:
                break;
        }
        return false;
    }

    private boolean startSwipe(MotionEvent ev) {
        if (!mSwipeEnabled || getMenuWidth() == 0) {
            return false;
        }
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        // Horizontal movement must pass the touch slop and exceed the vertical movement; the
        // parent is then told not to intercept, so the list does not scroll during the swipe.
        if (!mSwiping && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mSwiping = true;
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
        }
        return mSwiping;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScroll = getScrollX();
                // Claiming the down keeps later moves coming here when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || startSwipe(ev)) {
                    // Example: a down at x 500 with scroll 0 and the finger now at 380 give 120,
                    // which is then clamped to the range 0 to menu width.
                    int x = (int) (mDownScroll + mDownX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    // With a 240 px menu, a release past 120 opens the row, otherwise it springs
                    // back.
                    if (getScrollX() > getMenuWidth() / 2) {
                        open();
                    } else {
                        close();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void smoothScrollTo(int x) {
        if (mAnimator != null) {
            // Cancelling any running animation stops two animators from scrolling at once.
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(getScrollX(), x);
        mAnimator.setDuration(ANIM_DURATION);
        mAnimator.addUpdateListener(a -> scrollTo((int) a.getAnimatedValue(), 0));
        mAnimator.start();
    }
}

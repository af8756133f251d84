/*
 * Gives a single RecyclerView child a rubber-band effect: once the list can scroll no further in
 * the direction of a steep drag, this layout takes over the gesture, shifts its content by a
 * fraction of the drag and springs back on release. onInterceptTouchEvent records the down point
 * and decides when to take the gesture. onTouchEvent turns the drag into scrollTo offsets and
 * starts the Scroller on release. computeScroll then steps that Scroller each frame until it
 * finishes. downX and downY are shared by the intercept and touch handlers.
 */
package com.syteza.notes.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import com.syteza.notes.utils.Logger;


public class OverScrollLayout extends LinearLayout {
    private Scroller scroller;
    /**
     * Smallest movement in pixels that counts as a drag on this device.
     */
    private int touchSlop;
    private int downX;
    private int downY;

    private View content;
    private boolean canOverScroll = true;

    public OverScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public OverScrollLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.scroller = new Scroller(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Exactly one child is required; it is kept as content for the scroll-limit checks in
        // onInterceptTouchEvent.
        if (getChildCount() != 1) {
            throw new RuntimeException(OverScrollLayout.class.getSimpleName() + " have and only have one child");
        }
        View child = getChildAt(0);
        this.content = child;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                downY = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!canOverScroll) {
                    return false;
                }
                if (content instanceof RecyclerView) {
                    float dX = ev.getX() - downX;
                    float dY = ev.getY() - downY;
                    // Angle of the drag from the horizontal. A drag of 10 px across and 30 px down
                    // gives atan(3), about 71.6 degrees, which passes. A drag with no horizontal
                    // part gives 90 degrees, while no movement at all gives NaN, which fails the
                    // test.
                    float degree = (float) Math.toDegrees(Math.atan(Math.abs(dY / dX)));
                    if (degree > 60) {
                        if (ev.getY() - downY > touchSlop &&
                                !content.canScrollVertically(-1)) {
                            Logger.d("recyclerview scroll to top");
                            // Resetting downY makes onTouchEvent measure from the point of
                            // takeover, so the content starts at no offset instead of jumping by
                            // the slop already travelled.
                            downY = (int) ev.getY();
                            return true;
                        }
                        if (ev.getY() - downY < -touchSlop &&
                                !content.canScrollVertically(1)) {
                            Logger.d("recyclerView scroll to bottom");
                            downY = (int) ev.getY();
                            return true;
                        }
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // The offset is 40 percent of the drag and negative when pulling down: dragging
                // 100 px down gives scrollTo(0, -40), showing the content 40 px lower.
                int scroll = (int) ((downY - event.getY()) * 0.4f);
                scrollTo(0, scroll);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int startY = getScrollY();
                int dy = 0 - startY;
                // Springs back to 0 over |scrollY| milliseconds, so 40 ms from -40; computeScroll
                // applies each step.
                scroller.startScroll(0, startY, 0, dy, Math.abs(startY));
                break;
            default:
                break;
        }
        postInvalidate();
        // Claims every event so the rest of the gesture keeps arriving here.
        return true;
    }

    public void setCanOverScroll(boolean canScroll) {
        // When false, onInterceptTouchEvent never takes a move, so the child scrolls normally.
        canOverScroll = canScroll;
    }
}

package com.syteza.notes.main.widget.rich;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import androidx.core.widget.NestedScrollView;

/**
 * The editor's scroll view. Once the note is in pen mode, touches that land on the current drawing
 * view are left to it (a stylus always, a finger when finger painting is on) instead of scrolling.
 */
public class RichScrollView extends NestedScrollView {
    private View mCustomView;
    private boolean mTouchGraffiti;
    private boolean mToPen;
    private boolean mOrientationChanged;
    private final Rect mRect = new Rect();
    private int mCurrentScrollY;

    public RichScrollView(Context context) {
        super(context);
    }

    public RichScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomView(View customView) {
        mCustomView = customView;
    }

    public View getCustomView() {
        return mCustomView;
    }

    public void setTouchGraffiti(boolean touchGraffiti) {
        mTouchGraffiti = touchGraffiti;
    }

    /** The scroll position the drawing view last asked for. */
    public void setCurrentScrollY(int currentScrollY) {
        mCurrentScrollY = currentScrollY;
    }

    public void setToPen(boolean toPen) {
        mToPen = toPen;
    }

    public void setOrientationChanged(boolean orientationChanged) {
        mOrientationChanged = orientationChanged;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isDrawingTouch(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    private boolean isDrawingTouch(MotionEvent ev) {
        if (!mToPen || mCustomView == null || mCustomView.getVisibility() != VISIBLE) {
            return false;
        }
        boolean stylus = ev.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS;
        if (!stylus && !mTouchGraffiti) {
            return false;
        }
        mCustomView.getHitRect(mRect);
        try {
            offsetDescendantRectToMyCoords((View) mCustomView.getParent(), mRect);
        } catch (IllegalArgumentException | ClassCastException e) {
            return false; // the drawing view is not inside this scroll view
        }
        return mRect.contains((int) ev.getX(), (int) ev.getY() + getScrollY());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mOrientationChanged) {
            // The content height changed with the width: keep the scroll inside the new range.
            mOrientationChanged = false;
            View child = getChildCount() > 0 ? getChildAt(0) : null;
            int max = child == null ? 0 : Math.max(0, child.getHeight() - getHeight());
            if (getScrollY() > max) {
                scrollTo(0, max);
            }
        }
    }
}

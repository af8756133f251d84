/*
 * A LinearLayout that takes every touch gesture away from its children: onInterceptTouchEvent
 * always returns true, so child views never receive touch events and the container's own
 * onTouchEvent handles them instead.
 */
package com.syteza.notes.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class PreviewContainer extends LinearLayout {
    public PreviewContainer(Context context) {
        super(context);
    }

    public PreviewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PreviewContainer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 拦截所有子控件的触摸事件
        return true;
    }
}

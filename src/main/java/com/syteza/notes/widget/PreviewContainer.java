/*
 * A LinearLayout that always intercepts touches, so its children display content but never receive
 * touch events; every event goes to the container's own onTouchEvent.
 */
package com.syteza.notes.widget;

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

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}

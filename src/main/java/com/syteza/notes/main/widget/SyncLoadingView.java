/*
 * A ProgressBar used as a sync spinner: startAnimation makes it visible and stopAnimation sets it
 * GONE, so a stopped spinner frees its layout space instead of leaving a blank gap.
 */
package com.syteza.notes.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class SyncLoadingView extends ProgressBar {

    public SyncLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SyncLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncLoadingView(Context context) {
        super(context);
    }

    public void startAnimation() {
        setVisibility(View.VISIBLE);
    }

    public void stopAnimation() {
        setVisibility(View.GONE);
    }

}

/*
 * Wraps a ProgressBar whose start and stop calls only switch visibility: startAnimation shows it,
 * and stopAnimation sets GONE, which also frees its layout space instead of merely hiding it.
 */
package com.syteza.notes.settings.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class SyncLoadingView extends ProgressBar {

    public SyncLoadingView(Context context) {
        super(context);
    }

    public SyncLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SyncLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void startAnimation() {
        setVisibility(View.VISIBLE);
    }

    public void stopAnimation() {
        setVisibility(View.GONE);
    }

}

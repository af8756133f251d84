/*
 * Centers the microphone bitmap at its intrinsic size inside the bounds, the same way
 * ErrorDrawable does. draw clips the caller's canvas without saving or restoring it, so the clip
 * stays in force for whatever the caller draws next, until the caller restores.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lenovo.lasf.R;

public class MicDarkDrawable extends BitmapDrawable {
    private Drawable mMic;
    Context mContext;

    public MicDarkDrawable(Context context, Resources resources) {
        mMic = (BitmapDrawable) resources.getDrawable(R.drawable.lasf_lite_center_recording_mic);
        mContext = context;
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mMic.setBounds((bounds.width() - mMic.getIntrinsicWidth()) / 2, (bounds.height() - mMic.getIntrinsicHeight()) / 2, (bounds.width() + mMic.getIntrinsicWidth()) / 2,
                (bounds.height() + mMic.getIntrinsicHeight()) / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.clipRect(getBounds());
        mMic.draw(canvas);

    }

}

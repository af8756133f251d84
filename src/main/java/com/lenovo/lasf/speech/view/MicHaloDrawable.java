/*
 * Draws a microphone bitmap centred in this drawable's bounds. onBoundsChange recomputes the mic's
 * rectangle whenever bounds are set, and draw paints the base bitmap drawable and then the mic,
 * clipped to the bounds.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lenovo.lasf.R;

public class MicHaloDrawable extends BitmapDrawable {
    private Drawable mMic;
    Context mContext;

    public MicHaloDrawable(Context context, Resources res) {
        super();
        mMic = (BitmapDrawable) res.getDrawable(R.drawable.lasf_lite_center_before_recording_mic);
        mContext = context;
    }

    @Override
    //drawable设置bounds才出初始位置
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Centres the mic at its intrinsic size, measured from (0,0) using only the bounds' width
        // and height; for 300x300 bounds and a 100x100 mic the rectangle is (100,100)-(200,200).
        mMic.setBounds((bounds.width() - mMic.getIntrinsicWidth()) / 2, (bounds.height() - mMic.getIntrinsicHeight()) / 2
                , (bounds.width() + mMic.getIntrinsicWidth()) / 2, (bounds.height() + mMic.getIntrinsicHeight()) / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.clipRect(getBounds());
        mMic.draw(canvas);
    }
}

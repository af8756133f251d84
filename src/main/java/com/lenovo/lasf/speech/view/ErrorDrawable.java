/*
 * Centers a bitmap resource at its intrinsic size inside the bounds and draws it clipped to them.
 * The canvas state is saved and restored around the clip, so later siblings draw unclipped.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lenovo.lasf.R;

public class ErrorDrawable extends BitmapDrawable {
    private Drawable errorDrawable;
    Context mContext;

    public ErrorDrawable(Context context, Resources resources) {
        errorDrawable = (BitmapDrawable) resources.getDrawable(R.drawable.lasf_lite_center_error);
        mContext = context;
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The position is worked out from width and height alone, which fits the (0, 0, w, h)
        // bounds AnimationView gives. For example, bounds of 400x300 and an icon of 100x80 give
        // (150, 110, 250, 190).
        errorDrawable.setBounds((bounds.width() - errorDrawable.getIntrinsicWidth()) / 2,
                (bounds.height() - errorDrawable.getIntrinsicHeight()) / 2, (bounds.width() + errorDrawable.getIntrinsicWidth()) / 2,
                (bounds.height() + errorDrawable.getIntrinsicHeight()) / 2);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int saveCount = canvas.save();
        canvas.clipRect(getBounds());
        errorDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }
}

/*
 * Draws the loading tip text centered horizontally, starting halfway down its bounds and clipped
 * to them. It has no bitmap of its own; onBoundsChange only passes the bounds to super. The paint
 * and the layout are rebuilt on every draw.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.lenovo.lasf.R;
import com.lenovo.lasf.util.ScreenDensity;

public class LoadingDrawable extends BitmapDrawable {

    Context mContext;

    public LoadingDrawable(Context context, Resources resources) {
        mContext = context;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Saved before the clip, so the restore below undoes it.
        canvas.save();
        canvas.clipRect(getBounds());
        // 默认位置水平居中， 垂直向下移动1/2
        canvas.translate(0, getBounds().height() * 1 / 2);
        TextPaint mTPaint = new TextPaint();
        mTPaint.setAntiAlias(true);
        mTPaint.setStrokeWidth(6);
        mTPaint.setTextSize(ScreenDensity.dp2px(mContext, 15));
        mTPaint.setColor(Color.parseColor("#1A1A1A"));
        // The layout width is bounds.right, which equals the width only when left is 0, as in the
        // bounds AnimationView gives.
        StaticLayout sl = new StaticLayout(mContext.getResources().getString(R.string.tips_loading), mTPaint, getBounds().right,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        sl.draw(canvas);
        canvas.restore();
    }
}

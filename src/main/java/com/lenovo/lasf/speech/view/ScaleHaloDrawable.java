/*
 * Draws an opaque filled circle whose radius follows a scale set by the caller and paints a
 * MicDarkDrawable over it, passing this drawable's bounds on to it. setScaleXY sets the radius as
 * a multiple of 44 dp without requesting a redraw, while reset returns it to 44 dp and asks for a
 * redraw.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.lenovo.lasf.util.ScreenDensity;

public class ScaleHaloDrawable extends BitmapDrawable {
    private BitmapDrawable mMic;
    private Paint mPaint;
    private Context mContext;

    /**
     * Radius in dp; for example setScaleXY(0.5f) shrinks it to 22 dp.
     */
    float mScaleSize = 44;
    public ScaleHaloDrawable(Context context, Resources res) {
        super();
        mMic = new MicDarkDrawable(context,res);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#A5D260"));
    }
    public void setScaleXY(float scaleSize){
        mScaleSize = scaleSize*44;
    }

    //drawable设置bounds才出初始位置
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mMic.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int saveCount = canvas.save();
        canvas.clipRect(getBounds());
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawCircle(getBounds().width()/2,getBounds().height()/2,ScreenDensity.dp2px(mContext,mScaleSize),mPaint);
        mMic.draw(canvas);
        // Restoring to the saved count also drops the clip, so later drawing isn't limited to
        // these bounds.
        canvas.restoreToCount(saveCount);
    }
    void reset(){
        mScaleSize=44;
        invalidateSelf();
    }
}

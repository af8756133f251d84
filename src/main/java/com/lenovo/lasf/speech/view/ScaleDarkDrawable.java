/*
 * Draws a translucent filled circle whose radius follows a scale set by the caller, with
 * MicHaloDrawable's centred microphone on top; both are sized from this drawable's bounds.
 * setScaleXY sets the radius as a multiple of 44 dp without requesting a redraw, while reset
 * returns it to 44 dp and invalidates.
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

public class ScaleDarkDrawable extends BitmapDrawable {
    private MicHaloDrawable mMic;
    private Paint mPaint;
    private Context mContext;

    /**
     * Circle radius in dp; 44 matches scale 1, so setScaleXY(1.5f) gives 66 dp.
     */
    float mScaleSize = 44;
    public ScaleDarkDrawable(Context context,Resources res) {
        super();
        mMic = new MicHaloDrawable(context,res);
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#50A5D260"));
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
        // Restores to the saved count so the clip doesn't carry into later drawing.
        canvas.restoreToCount(saveCount);
    }
    void reset(){
        mScaleSize=44;
        invalidateSelf();
    }
}

/*
 * Draws an expanding, fading stroked ring as a ping effect. ping() runs one cycle and autoPing()
 * runs cycles back to back; each builds a fresh AnimationSet that draw samples at the current
 * animation time to scale the canvas and set the paint alpha. The isAnimEnd flag is shared by all
 * of them: it blocks a new cycle while one runs and tells draw whether to paint. stopAutoPing sets
 * the flag and drops the listener, which ends the loop. Setting bounds starts the automatic loop.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;

import com.lenovo.lasf.util.ScreenDensity;

public class PingDrawable extends BitmapDrawable {
    private Paint mPaint;
    /**
     * True when no cycle is running; draw paints nothing while it is true.
     */
    boolean isAnimEnd = true;
    private AnimationSet mAnimationSet;
    Context mContext;
    public PingDrawable(Context context,Resources res) {
        super();
        mContext = context;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(ScreenDensity.dp2px(mContext, 1.2f));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.parseColor("#B4DD80"));
    }
    /**
     * Marks the cycle ended and removes the listener, so the set's end no longer triggers autoPing
     * and draw stops painting at once.
     */
    public void stopAutoPing(){
        isAnimEnd=true;
        mAnimationSet.setAnimationListener(null);
    }
    public void ping(){
        // Ignored while a cycle is running, so repeated calls don't restart the animation.
        if (!isAnimEnd)return;
        isAnimEnd = false;
        mAnimationSet = new AnimationSet(mContext, null);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2.7f, 1.0f, 2.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Initialised with the bounds size so the relative 0.5 pivots resolve to the bounds'
        // centre, the same point the ring is drawn around.
        sa.initialize(getBounds().width(), getBounds().height(), getBounds().width(), getBounds().height());
        sa.setInterpolator(new AccelerateInterpolator());
        sa.setDuration(1000L);
        // One cycle: after a 600 ms wait the ring grows from 1x to 2.7x over 1000 ms (44 dp radius
        // to about 119 dp). It fades in from 600 to 1100 ms and out from 1100 to 1600 ms, and the
        // set multiplies the two alpha values together.
        sa.setStartOffset(600L);
        sa.setRepeatMode(Animation.RESTART);
        mAnimationSet.addAnimation(sa);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(500L);
        aa.setStartOffset(600L);
        aa.setRepeatMode(Animation.RESTART);
        mAnimationSet.addAnimation(aa);

        AlphaAnimation aa2 = new AlphaAnimation(1,0);
        aa2.setDuration(500L);
        aa2.setStartOffset(1100L);
        aa2.setRepeatMode(Animation.RESTART);
        mAnimationSet.addAnimation(aa2);
        mAnimationSet.startNow();
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // One-shot cycle: only clears the flag and starts no follow-up.
                isAnimEnd=true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    void autoPing(){
        if (!isAnimEnd)return;
        isAnimEnd = false;
        mAnimationSet = new AnimationSet(mContext, null);
        ScaleAnimation sa = new ScaleAnimation(1.0f, 2.7f, 1.0f, 2.7f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        sa.initialize(getBounds().width(), getBounds().height(), getBounds().width(), getBounds().height());
        sa.setInterpolator(new AccelerateInterpolator());
        sa.setDuration(1000L);
        sa.setStartOffset(600L);
        sa.setRepeatMode(Animation.RESTART);
        mAnimationSet.addAnimation(sa);
        AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(500L);
        aa.setStartOffset(600L);
        aa.setRepeatMode(Animation.RESTART);
        mAnimationSet.addAnimation(aa);

        AlphaAnimation aa2 = new AlphaAnimation(1,0);
        aa2.setDuration(500L);
        aa2.setStartOffset(1100L);
        aa2.setRepeatMode(Animation.RESTART);
        mAnimationSet.addAnimation(aa2);
        mAnimationSet.startNow();
        mAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The check keeps a cycle stopped by stopAutoPing from restarting. Otherwise it
                // clears the flag so that the guard in autoPing lets the next cycle start.
                if (!isAnimEnd){
                    isAnimEnd=true;
                    autoPing();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
    //drawable设置bounds才出初始位置
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Every bounds change tries to start the loop; if a cycle is already running the guard
        // makes this a no-op.
        autoPing();

    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!isAnimEnd){
            canvas.save();
            canvas.clipRect(getBounds());

            Transformation t = new Transformation();
            if (mAnimationSet!=null){
                // The set's matrix scales about the centre, so concatenating it enlarges the
                // fixed-radius circle drawn below.
                mAnimationSet.getTransformation(AnimationUtils.currentAnimationTimeMillis(),t);
                Matrix matrix = t.getMatrix();
                canvas.concat(matrix);
            }
            // With no set, t stays at identity with alpha 1, so the ring is drawn fully opaque and
            // unscaled.
            mPaint.setAlpha((int) (t.getAlpha()*255));
            canvas.drawCircle(getBounds().width()/2,getBounds().height()/2, ScreenDensity.dp2px(mContext,44),mPaint);
            canvas.restore();
        }

    }
}

/*
 * Draws a still microphone bitmap with a halo bitmap spinning around it, both centred in the
 * bounds. onBoundsChange positions both pictures and creates and starts the rotation, so it must
 * run before draw. draw samples the rotation at the current animation time and applies it only to
 * the halo.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

import com.lenovo.lasf.R;

public class RotatingDrawable extends BitmapDrawable {
    private Drawable mRotating;
    private Drawable mMic;
    private RotateAnimation mRotateAnimation;
    public RotatingDrawable(Context context,Resources res) {
        super();
        mRotating = (BitmapDrawable) res.getDrawable(R.drawable.lasf_lite_center_halo_rotate);
        mMic = (BitmapDrawable) res.getDrawable(R.drawable.lasf_lite_center_recognizing_mic);
    }

    //drawable设置bounds才出初始位置
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        int mWidth = bounds.width();
        int mHeight = bounds.height();
        final int mRotatingHeight = mRotating.getMinimumHeight();
        final int mRotatingWidth = mRotating.getMinimumWidth();
        // Centres the halo at its minimum size; with 200 px wide bounds and a 120 px halo, its
        // left and right edges fall at 40 and 160.
        mRotating.setBounds((mWidth - mRotatingWidth) /2,(mHeight - mRotatingHeight) /2
                ,(mWidth + mRotatingWidth) /2 , (mHeight + mRotatingHeight) /2 );

        final int mMicHeight = mMic.getMinimumHeight();
        final int mMicWidth = mMic.getMinimumWidth();
        mMic.setBounds((mWidth - mMicWidth) /2,(mHeight - mMicHeight) /2
                ,(mWidth + mMicWidth) /2 , (mHeight + mMicHeight) /2 );

        // Turns from 360 to 0 degrees, so the halo spins counter-clockwise, one turn per 800 ms,
        // forever. Once initialised with the bounds size it pivots on the bounds' centre, and each
        // bounds change replaces it and restarts from 360.
        mRotateAnimation =
                new RotateAnimation(360.0f,0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f) {
                };
        mRotateAnimation.initialize(mWidth,mHeight,mWidth,mHeight);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(800L);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.startNow();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.save();
        canvas.clipRect(getBounds());
        Transformation t = new Transformation();
        mRotateAnimation.getTransformation(AnimationUtils.currentAnimationTimeMillis(),t);
        Matrix matrix = t.getMatrix();
        canvas.save();
        // The mic is drawn before the rotation matrix is concatenated, so it stays still.
        mMic.draw(canvas);
        canvas.restore();
        // Only the halo, drawn after this concat, is rotated; the outer restore undoes both the
        // clip and the rotation.
        canvas.concat(matrix);
        mRotating.draw(canvas);

        canvas.restore();
    }
}

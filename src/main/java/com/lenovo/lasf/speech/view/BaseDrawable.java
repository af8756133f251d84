/*
 * Creates its own five children and passes every bounds change on to them. draw paints the
 * children chosen by the show flags, and during recording beginOfSpeech chooses between the halo
 * circle and the dark circle. The two-argument setScaleSize stores that choice and sends the scale
 * only to the circle that will be drawn. ping goes straight to the ping child.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Composite with a fixed set of children. The three mShow flags select what draw() paints, and
 * each show method leaves exactly one of them true.
 */
public class BaseDrawable extends BitmapDrawable {
    private ScaleHaloDrawable mScaleHaloDrawable;
    private ScaleDarkDrawable mScaleDarkDrawable;
    private Drawable mRotatingDrawable;
    private ErrorDrawable mErrorDrawable;
    private PingDrawable mPingDrawable;
    
    boolean mShowRecording = false;
    boolean mShowRecognizing = false;
    boolean mShowError = false;
    
    /**
     * Written only by the two-argument setScaleSize; true makes recording draw the halo circle
     * instead of the dark one.
     */
    boolean beginOfSpeech = false;

    public BaseDrawable(Context context, Resources resources) {
        mScaleHaloDrawable = new ScaleHaloDrawable(context, resources);
        mScaleDarkDrawable = new ScaleDarkDrawable(context, resources);
        mRotatingDrawable = new RotatingDrawable(context, resources);
        mErrorDrawable = new ErrorDrawable(context, resources);
        mPingDrawable = new PingDrawable(context, resources);
    }
    
    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRotatingDrawable.setBounds(bounds);
        mPingDrawable.setBounds(bounds);
        mScaleHaloDrawable.setBounds(bounds);
        mScaleDarkDrawable.setBounds(bounds);
        mErrorDrawable.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // While recording, the circle is drawn first and the ping over it.
        if (mShowRecording) {
            if (beginOfSpeech) {
                mScaleHaloDrawable.draw(canvas);
            } else {
                mScaleDarkDrawable.draw(canvas);
            }
            mPingDrawable.draw(canvas);
        }
        if (mShowRecognizing) {
            mRotatingDrawable.draw(canvas);
        }
        if (mShowError) {
            mErrorDrawable.draw(canvas);
        }
    }
    
    public void showRecordingView() {
        clearOthers();
        mShowRecording = true;
    }
    public void showRecognizingView() {
        clearOthers();
        mShowRecognizing = true;
    }
    public void showErrorView() {
        clearOthers();
        mShowError = true;
    }

    /**
     * Every show method calls this first, so at most one flag is true at any time.
     */
    private void clearOthers() {
        mShowRecording = false;
        mShowRecognizing = false;
        mShowError = false;
    }
    /**
     * Updates only the halo circle and leaves beginOfSpeech unchanged.
     */
    public void setScaleSize(float scaleSize) {
        mScaleHaloDrawable.setScaleXY(scaleSize);
    }
    
    public void showBigCircle() {
        
    }

    public void ping() {
        mPingDrawable.ping();
    }
    
    /**
     * The circle that is not chosen keeps its last scale until it is chosen again.
     */
    public void setScaleSize(float scaleHaloSize, boolean beginOfSpeech) {
        this.beginOfSpeech = beginOfSpeech;
        if (beginOfSpeech) {
            mScaleHaloDrawable.setScaleXY(scaleHaloSize);
        } else {
            mScaleDarkDrawable.setScaleXY(scaleHaloSize);
        }
    }
}

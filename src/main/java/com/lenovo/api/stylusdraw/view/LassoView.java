/*
 * A transparent view that captures a freehand lasso gesture, drawing it as a dashed black line
 * into an offscreen bitmap and recording every touch point in a LassoStrokes collection. A touch
 * down notifies any registered listener and creates the bitmap sized to the view on first use;
 * move events extend the path and repaint; up or cancel records the last point and reports
 * completion. Callers can then replace the lasso with a padded rectangle through drawRectangle,
 * shift the drawing with moveCanvas, or wipe everything with clearCanvas. onDraw only copies the
 * buffer bitmap to the screen.
 */
package com.lenovo.api.stylusdraw.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.api.stylusdraw.data.LassoStrokes;
import com.lenovo.api.stylusdraw.touch.LassoStateListener;

public class LassoView extends View {

    private Paint mPaint;
    private LassoStateListener mLassoStateListener;
    private Bitmap mBufferBitmap;
    private Canvas mBufferCanvas;
    private Path path;
    public boolean isDrawingStarts = false;
    private LassoStrokes lassoStrokes;
    /**
     * Pixels added on every side of the bounds given to drawRectangle, so bounds 10,20,110,220
     * become 5,15,115,225.
     */
    private final int PADDING_MARGIN = 5;
    private Rect mRect;
    public boolean isBoxSuccess = false;
    /**
     * Set by moveCanvas and reset by clearCanvas; while true, onDraw draws the buffer offset by 50
     * pixels on both axes.
     */
    private boolean isMove = false;

    public LassoView(Context context) {
        this(context, null);
    }

    public LassoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.TRANSPARENT);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(3);
        mPaint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 5 pixels drawn then 5 skipped, giving the dotted lasso outline.
        mPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 0));
        mPaint.setColor(Color.BLACK);
        path = new Path();
        lassoStrokes = new LassoStrokes();
    }

    public LassoStrokes getLassoStrokes() {
        return lassoStrokes;
    }

    public void addTouchGestureListener(LassoStateListener mTouchGestureListener) {
        this.mLassoStateListener = mTouchGestureListener;
    }

    public void removeListener() {
        mLassoStateListener = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mLassoStateListener != null) {
                    mLassoStateListener.onLassoDraw();
                }
                isDrawingStarts = true;
                if (mBufferBitmap == null) {
                    // Made on the first touch rather than in the constructor because the view size
                    // is only known after layout; later gestures reuse it until clearCanvas
                    // replaces it.
                    mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                    mBufferCanvas = new Canvas(mBufferBitmap);
                }
                path.moveTo(event.getX(), event.getY());
                lassoStrokes.addStrokeXY(event.getX(), event.getY());
                break;

            case MotionEvent.ACTION_MOVE:
                // A move that arrives without a down in this view starts a new contour at the
                // current point instead of joining the previous one.
                if (!isDrawingStarts) {
                    path.moveTo(event.getX(), event.getY());
                }
                path.lineTo(event.getX(), event.getY());
                // The whole accumulated path is drawn onto the buffer again at each move, not just
                // the newest segment.
                mBufferCanvas.drawPath(path, mPaint);
                lassoStrokes.addStrokeXY(event.getX(), event.getY());
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isDrawingStarts = false;
                lassoStrokes.addStrokeXY(event.getX(), event.getY());
                if (mLassoStateListener != null) {
                    mLassoStateListener.lassoDrawFinish();
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps this view receiving the rest of each gesture after
        // ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBufferBitmap == null) {
            return;
        }
        if (isMove) {
            canvas.save();
            canvas.translate(50, 50);// 移动画布坐标系
            canvas.drawBitmap(mBufferBitmap, 0, 0, null);
            canvas.restore();// canvas重置原点
        } else {
            //invalidate()的作用事实上并不是在此之后直接调用onDraw方法
            //而是在等待系统未来的某一时刻回调onDraw方法
            canvas.drawBitmap(mBufferBitmap, 0, 0, null);
        }
    }

    public void moveCanvas() {
        isMove =true;
        invalidate();
    }

    /**
     * 清除画板
     */
    public void clearCanvas() {
        lassoStrokes.clearPoints();
        path.reset();
        isBoxSuccess = false;
        isMove = false;
        if (mBufferBitmap != null) {
            // Pixels are cleared, then the bitmap is recycled and rebuilt at the current view
            // size, so the buffer matches any new layout size.
            mBufferCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (mBufferBitmap.isRecycled() != true) {
                mBufferBitmap.recycle();
                mBufferBitmap = null;
                mBufferBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
                mBufferCanvas = new Canvas(mBufferBitmap);
            }

        }
    }

    public synchronized void drawRectangle(Rect bounds){
        // Wipes the lasso path and points so only the rectangle remains, and resets isBoxSuccess,
        // which is set again below. A buffer must already exist, meaning a touch has happened,
        // since mBufferCanvas is used directly.
        clearCanvas();
        mRect = new Rect(bounds.left-PADDING_MARGIN,bounds.top-PADDING_MARGIN,bounds.right+PADDING_MARGIN,bounds.bottom+PADDING_MARGIN);
        isBoxSuccess = true;
        mBufferCanvas.drawRect(mRect,mPaint);
        invalidate();
    }

}

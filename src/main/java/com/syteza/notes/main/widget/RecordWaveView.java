/*
 * Draws recent amplitude values as vertical bars, spaced 6 px apart and centred on the middle
 * line, onto a SurfaceView. surfaceChanged sizes a ring buffer to one slot per bar.
 * onVolumeChanged and setDataAndShow append values, and draw renders the whole ring from oldest to
 * newest. The buffer, the write index and the static frame count are guarded by the RecordWaveView
 * class lock, which all instances share. surfaceDestroyed stops the run loop, drops the holder so
 * later draw calls return early, and joins any drawing thread.
 */
package com.syteza.notes.main.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.syteza.notes.main.R;
import com.syteza.notes.utils.Logger;

public class RecordWaveView extends SurfaceView implements SurfaceHolder.Callback,Runnable{

    private int mBgColor = Color.TRANSPARENT;

    private Paint mPaintWave;

    private static final Object mViewHolderLock = new Object();
    private SurfaceHolder mViewHolder;

    private boolean mIsDrawing;
    private Canvas mCanvas;
    private Thread mDrawingThread;
    private static final int   TIME_IN_FRAME = 30;
    private static int PICTURE_BUFFER_SIZE = 300;
    //存放振幅的帧集合
    private float[] mBuffer;
    //每个点的宽度
    private static final float WIDTH_PER_POINT = (float) 6.0;
    //高度缩放因子，用此数值乘以取样的pcm值，以显示于view
    private float mHeightFactor;
    //下一个写入值的index
    private int mLastIndex;
    /**
     * Read position while drawing. It starts at the oldest slot and wraps to 0 past the end.
     */
    private int curPos;
    private int axisY;

    private int mWinWidth;
    private int mWinHeight;
    private Surface surface=null;

    public static int mCacheCount = 1000;
    //帧数
    public static int mFrameCount = 0;
    public static int oldFrameCount = 0;

    public RecordWaveView(Context context) {
        super(context);
        initView();
    }

    public RecordWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RecordWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Writes into slot mLastIndex mod mFrameCount and advances the index, so once the ring is full
     * the oldest value is overwritten. Before surfaceChanged sets mFrameCount and mBuffer, the
     * modulo by zero or the null array throws; the exception is caught and the value is dropped.
     */
    public void onVolumeChanged(float value)
    {
        synchronized (RecordWaveView.class) {
            try {
                mBuffer[mLastIndex % mFrameCount] = value;
                mLastIndex++;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Appends all values, then draws once. Null or empty input only logs and draws nothing.
     */
    public void setDataAndShow(float[] arr) {
        if(arr != null && arr.length > 0) {
            for(float f : arr) {
                onVolumeChanged(f);
            }
            draw();
        }else{
            Logger.e("setVolumeData, data is empty!");
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.d("surfaceCreated: ");
        surface=holder.getSurface();
        mViewHolder = holder;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        synchronized (RecordWaveView.class) {
            Logger.d("width[" + width + "], height[" + height + "]");
            mWinWidth = width;
            mWinHeight = height;
            // Example: height 600 gives 600 / 3 / 5000 = 0.04, so a value of 5000 draws a bar from
            // 200 px above to 200 px below the centre, which is two thirds of the height.
            mHeightFactor = mWinHeight / 3.0f / 5000.0f;
            Logger.d("height factor: "+mHeightFactor);
            // Example: width 1080 gives 1080 / 6 = 180 bars. The buffer is reallocated empty here,
            // so earlier values are lost on each size change while mLastIndex keeps counting.
            mFrameCount = (int) (mWinWidth / WIDTH_PER_POINT);
            Logger.e("w[" + mWinWidth + "], h["+ mWinHeight + "], frame count: "+ mFrameCount);
            mBuffer = new float[mFrameCount];
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //surface销毁时释放surface
        mIsDrawing = false;
        if(surface != null){
            Logger.d("surfaceDestroyed(): releasing surface");
            surface.release();
        }
        // With the holder cleared, draw returns early from now on.
        mViewHolder = null;
        clean();
        Logger.i("surface destroyed");
    }

    @Override
    public void run() {
        // Paces frames to at least 30 ms. A pass taking 12 ms sleeps the remaining 18 ms, and a
        // slower pass does not sleep.
        while (mIsDrawing) {
            long starTime = System.currentTimeMillis();
            synchronized (mViewHolderLock) {
                mCanvas = mViewHolder.lockCanvas();
                draw();
                try {
                    mViewHolder.unlockCanvasAndPost(mCanvas);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            int timeThis = (int) (System.currentTimeMillis() - starTime);
            if (timeThis < TIME_IN_FRAME) {
                try {
                    Thread.sleep(TIME_IN_FRAME - timeThis);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void draw() {
        if (mViewHolder == null) {
            Logger.e("mViewHolder is null!");
            return;
        }

        mCanvas = mViewHolder.lockCanvas();
        if (mCanvas == null) {
            Logger.e("error: null canvas");
            return;
        }

        mBgColor = getResources().getColor(R.color.wave_view_bg_color);
        mCanvas.drawColor(mBgColor);

        synchronized (RecordWaveView.class) {
            // Starting at mLastIndex mod mFrameCount puts the oldest value at the left. Example:
            // with 180 slots and mLastIndex 200, curPos is 20. Slots 20..179 and then 0..19 hold
            // indices 20..199, so the newest value lands at x = 179 * 6 = 1074.
            curPos = mLastIndex % mFrameCount;
            axisY = mWinHeight / 2;
            for (int i = 0; i < mFrameCount; i++) {
                drawFrame(i);
            }
        }

        try {
            mViewHolder.unlockCanvasAndPost(mCanvas);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void drawFrame(int frame) {
        float x = frame * WIDTH_PER_POINT;
        try {
            // Each bar spans factY above and below axisY. An exception on one bar is printed and
            // the next bar is still drawn.
            float factY = mBuffer[curPos] * mHeightFactor;
            mCanvas.drawLine(x, axisY - factY, x, axisY + factY, mPaintWave);
        }catch (Exception e){
            e.printStackTrace();
        }
        ++curPos;
        if (curPos >= mFrameCount)
            curPos = 0;
    }

    private void initView() {
        Logger.d("initView");
        initDraw();
        // Registering the callback is what makes surfaceCreated, surfaceChanged and
        // surfaceDestroyed run.
        getHolder().addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setKeepScreenOn(true);
    }

    private void initDraw() {
        mPaintWave = new Paint();
        mPaintWave.setColor(getResources().getColor(R.color.wave_view_wave_color));
        mPaintWave.setStrokeWidth(3);
        mPaintWave.setStyle(Paint.Style.STROKE);
        mPaintWave.setAntiAlias(true);
    }

    private void clean() {
        Logger.d("clean()");
        if (mDrawingThread != null) {
            try {
                mDrawingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                mDrawingThread = null;
            }
        }
    }
}

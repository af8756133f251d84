/*
 * Runs a SurfaceView whose render thread, started in surfaceCreated and joined in
 * surfaceDestroyed, clears the surface, paints the CompositeDrawable and lays mText out below it,
 * on each pass. The show methods replace the list of children the composite paints. setScaleSize
 * and ping forward to the scale and ping children. init must register every child with the
 * composite before onSizeChanged runs, because bounds reach the children only through the
 * composite. mText and mDo are written from the caller's thread and read by the render thread, and
 * mDo is volatile so the loop sees the stop.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lenovo.lasf.util.ScreenDensity;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the shown CompositeDrawable children plus a centered text tip onto its own surface, from a
 * background thread that redraws roughly every 10 ms while mDo is true.
 */
public class AnimationView extends SurfaceView{
    /**
     * Owns the registered children and the list currently shown; the render thread reads it on
     * every pass.
     */
    CompositeDrawable mBaseDrawable;
    private LoadingDrawable mLoadingDrawable;
    private ScaleDarkDrawable mScaleDarkDrawable;
    private ScaleHaloDrawable mScaleHaloDrawable;
    private RotatingDrawable mRotatingDrawable;
    private PingDrawable mPingDrawable;
    private ErrorDrawable mErrorDrawable;

	
	/**
	 * Registered in init; it ties the render thread's lifetime to the surface's lifetime.
	 */
	SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		
		// The running draw loop, kept so surfaceDestroyed can join it; null while there is no
		// surface.
		Thread mRenderThread;

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Ends the render loop after its current pass and waits for it, so the surface is not
			// touched after this returns. surfaceCreated sets mDo true again.
			mDo = false;
			// The field is cleared before the join, so it never points at a thread that has
			// already ended.
			Thread t = mRenderThread;
			mRenderThread = null;
			if (t != null) {
				boolean retry = true;
				// join is retried after an interrupt, so the method never returns while the loop
				// might still lock the canvas.
				while (retry) {
					try {
						t.join();
						retry = false;
					} catch (InterruptedException e) {
					}
				}
			}
		}
		
		@Override
		public void surfaceCreated(final SurfaceHolder holder) {
			// mDo is checked only at the top of the loop, so a pass that has started always
			// finishes and posts before the thread ends.
			final Thread t = new Thread(){
				@Override
				public void run() {
					while(mDo){
						Canvas canvas = null;
						try {
							// lockCanvas can hand back null, for example while the surface is not
							// ready; that pass draws nothing but still sleeps.
							canvas = holder.lockCanvas();
							if (canvas != null) {
								drawC(canvas);
							}
						} finally {
							// Posting in finally keeps the canvas from staying locked if drawC
							// throws.
							if (canvas != null) {
								holder.unlockCanvasAndPost(canvas);
							}
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			// Set before start, because surfaceDestroyed left it false and the new loop would
			// otherwise exit at once.
			mDo = true;
			mRenderThread = t;
			t.start();
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			
		}
	};
	/**
	 * The tip drawn under the animation; setTextTips sets it and the next pass shows it.
	 */
	String mText = "";
	volatile boolean mDo = true;
	public AnimationView(Context context) {
		super(context);
		init(context);
	}
	

	public AnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Paints one frame: the cleared surface, then the shown children, then mText shifted down by
	 * one eighth of the height (800 px high moves it 100 px). Each save is paired with a restore.
	 */
	private void drawC(Canvas canvas) {
	    if (canvas == null) return;
	    
		// The surface is TRANSLUCENT and keeps the last frame's pixels, so CLEAR erases them;
		// without it, each frame would pile onto the one before.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.save();
		mBaseDrawable.draw(canvas);
		
		canvas.save();
		// 水平居中,竖直向下移动8分之一
		canvas.translate(0, mBaseDrawable.getBounds().height() / 8);

        // The paint and the layout are rebuilt on every pass, about every 10 ms. The layout is as
        // wide as the composite bounds, so ALIGN_CENTER centers the text across the whole view.
        TextPaint mTPaint = new TextPaint();
        mTPaint.setAntiAlias(true);
        mTPaint.setStrokeWidth(6);
        mTPaint.setTextSize(ScreenDensity.dp2px(getContext(), 15));
        mTPaint.setColor(Color.parseColor("#1A1A1A"));
        StaticLayout sl = new StaticLayout(mText, mTPaint, mBaseDrawable.getBounds().width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
	    sl.draw(canvas);
	    canvas.restore();
	    
	    canvas.restore();
	}

	/**
	 * No redraw is requested; the render loop picks up the new text on its next pass.
	 */
	public void setTextTips(String tip) {
		mText = tip;
	}
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// CompositeDrawable passes these bounds on to every child registered in init.
		mBaseDrawable.setBounds(0, 0, w, h);
	}
	/**
	 * Drawing on top with a TRANSLUCENT format lets the cleared areas show the layout behind the
	 * surface.
	 */
	private void init(Context context) {
		getHolder().addCallback(surfaceCallback );
		setZOrderOnTop(true);
		mBaseDrawable = new CompositeDrawable(context, getResources());
		mLoadingDrawable = new LoadingDrawable(context, getResources());
		mScaleDarkDrawable = new ScaleDarkDrawable(context, getResources());
		mScaleHaloDrawable = new ScaleHaloDrawable(context, getResources());
		mRotatingDrawable = new RotatingDrawable(context, getResources());
		mPingDrawable = new PingDrawable(context, getResources());
		mErrorDrawable = new ErrorDrawable(context, getResources());
		
		// The order of registration only decides which children receive bounds; the order of
		// drawing comes from each list passed to showDrawables.
		mBaseDrawable.addDrawable(mLoadingDrawable);
		mBaseDrawable.addDrawable(mScaleDarkDrawable);
		mBaseDrawable.addDrawable(mScaleHaloDrawable);
		mBaseDrawable.addDrawable(mRotatingDrawable);
		mBaseDrawable.addDrawable(mPingDrawable);
		mBaseDrawable.addDrawable(mErrorDrawable);
		
		getHolder().setFormat(PixelFormat.TRANSLUCENT);
	}
	
	/**
	 * 显示加载页面
	 */
    public void showLoadingView() {
        // Each show method passes a new list, which replaces the one shown before rather than
        // adding to it.
        List<Drawable> list = new ArrayList<Drawable>();
        list.add(mLoadingDrawable);
        mBaseDrawable.showDrawables(list);
    }
    
    /**
     * 显示录音黑色
     * <pre>
     *     录音页面-大圆-黑色
     * </pre>
     */
    public void showScaleDarkView() {
        List<Drawable> list = new ArrayList<Drawable>();
        // The ping is drawn first, so the dark circle is painted over it.
        list.add(mPingDrawable);
        list.add(mScaleDarkDrawable);
        mBaseDrawable.showDrawables(list);
    }
    
    /**
     * 显示录音页面-大圆
     */
    public void showScaleHaloView() {
        List<Drawable> list = new ArrayList<Drawable>();
        list.add(mPingDrawable);
        list.add(mScaleHaloDrawable);
        mBaseDrawable.showDrawables(list);
    }
    
    /**
     * 显示识别页面
     */
    public void showRecognizingView() {
        List<Drawable> list = new ArrayList<Drawable>();
        list.add(mRotatingDrawable);
        mBaseDrawable.showDrawables(list);
    }
    
    /**
     * 显示错误页面
     */
    public void showErrorView() {
        List<Drawable> list = new ArrayList<Drawable>();
        list.add(mErrorDrawable);
        mBaseDrawable.showDrawables(list);
    }
    
    /**
     * 设置scale值
     * <pre>
     *     范围：1～2.1
     * </pre>
     * @param scaleSize
     */
    public void setScaleSize(float scaleSize) {
        // Both scale children are updated, so switching between the dark and the halo view keeps
        // the same size.
        mScaleDarkDrawable.setScaleXY(scaleSize);
        mScaleHaloDrawable.setScaleXY(scaleSize);
    }
    
    /**
     * 跳动一下大圆
     * <pre>
     *     录音页面调用即可
     * </pre>
     */
    public void ping() {
        mPingDrawable.ping();
    }
}

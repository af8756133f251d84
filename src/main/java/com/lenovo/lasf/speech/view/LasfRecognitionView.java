/*
 * Turns RecognitionListener callbacks into three screens on an AnimationView that is created when
 * first needed, plus a bottom bar: recording with stop and cancel, recognizing with one cancel,
 * and error with repeat and cancel. RMS levels move the circle's scale through a queue that is
 * scheduled and averaged, and loud samples make the circle ping. Results and errors go to
 * OnResultBackListener, and button clicks go to OnBtnClickListener. Setting the view GONE resets
 * the scale and the RMS statistics through clean.
 */
package com.lenovo.lasf.speech.view;

import android.content.Context;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lenovo.lasf.ContactResult;
import com.lenovo.lasf.R;
import com.lenovo.lasf.util.ViewLock;

import java.util.ArrayList;
import java.util.List;

public class LasfRecognitionView extends RelativeLayout implements RecognitionListener, View.OnClickListener{
    
    private static final String TAG = "LasfRecognitionView";
    
    Context mContext;
    
    private RelativeLayout mContainerLayout;
    private RelativeLayout mAnimationViewLayout;
    private LinearLayout mBottomRecordingLayout;
    private RelativeLayout mBottomRecognizingLayout;
    private Button mBottomRecordingBtnStop;
    private Button mBottomRecordingBtnCancle;
    private Button mBottomRecognizingBtnCancle;
    
    OnBtnClickListener mOnBtnClickListener;
    OnResultBackListener mOnResultBackListener;

    private AnimationView mAnimationView;
    private boolean mIsErrorView;
    /**
     * When non-null, replaces the default prompt shown while recording.
     */
    private String mSpeakingTip;
    
    /**
     * Taken from the "lasf_ixid" extra of onReadyForSpeech; Long.MIN_VALUE when that extra is
     * absent.
     */
    private long mIxid;
    
	/**
	 * Running extremes since the last clean. They start at 0, so minRms never rises above 0 and
	 * maxRms never falls below 0.
	 */
	private float minRms;
	private float maxRms;
    
    public LasfRecognitionView(Context context) {
        super(context);
        mContext = context;

        inflate(context, R.layout.sc_speech_view, this);

        mContainerLayout = (RelativeLayout)findViewById(R.id.lasf_lite_bg);
        mAnimationViewLayout = (RelativeLayout)findViewById(R.id.lasf_lite_center_anim_view);
        mBottomRecordingLayout = (LinearLayout)findViewById(R.id.lasf_lite_bottom_two_element_layout);
        mBottomRecognizingLayout = (RelativeLayout)findViewById(R.id.lasf_lite_bottom_one_element_layout);
        mBottomRecordingBtnStop = (Button)findViewById(R.id.lasf_lite_bottom_left);
        mBottomRecordingBtnCancle = (Button)findViewById(R.id.lasf_lite_bottom_right);
        mBottomRecognizingBtnCancle = (Button)findViewById(R.id.lasf_lite_bottom_btncancle);

        bindEvent();

        invalidate();
    }
    
    
    /**
     * Stop notifies the listener and then locks the button for 200 ms. Both cancel buttons hide
     * the view first, even when no listener is set.
     */
    private void bindEvent() {
        mBottomRecordingBtnStop.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                if (mOnBtnClickListener != null) {
                    mOnBtnClickListener.onBtnStopClick();
                    ViewLock.lockView200ms(mBottomRecordingBtnStop);
                }
            }
        });
        mBottomRecordingBtnCancle.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                // hide sets GONE, which reaches onVisibilityChanged and so clean.
                hide();
                if (mOnBtnClickListener != null) {
                    mOnBtnClickListener.onBtnCancelClick();
                    ViewLock.lockView200ms(mBottomRecordingBtnCancle);
                }
            }
        });
        
        mBottomRecognizingBtnCancle.setOnClickListener(new OnClickListener() {
            
            public void onClick(View v) {
                hide();
                if (mOnBtnClickListener != null) {
                    mOnBtnClickListener.onBtnCancelClick();
                    ViewLock.lockView200ms(mBottomRecognizingBtnCancle);
                }
            }
        });
    }
    
	/**
	 * Marks the start of the 400 ms window in which onRmsChanged skips scaling and pinging.
	 */
	private long mOnReadyForSpeechTime;
	@Override
	public void onReadyForSpeech(Bundle params) {
		beginOfSpeech = false;
		mOnReadyForSpeechTime = System.currentTimeMillis();
		// params must be non-null, because getLong is called on it directly.
		mIxid = params.getLong("lasf_ixid", Long.MIN_VALUE);
		showRecordingLayout(mSpeakingTip ==null ? mContext.getResources().getString(R.string.tips_qing_shuo_hua)
		        : mSpeakingTip);
	}

	/**
	 * false until onBeginningOfSpeech. While true, the queued scale updates add 0.3.
	 */
	boolean beginOfSpeech = false;
	@Override
	public void onBeginningOfSpeech() {
		beginOfSpeech = true;
		// 显示大圆
        mAnimationView.showScaleHaloView();
	}
	static protected final int WHAT_START_POINT_ANIM = 0;
    protected static final float MAX_LEVEL = 6553.4F;
	private float lastRms;
	private static final int MAX_RECEIVER_SIZE = 30;
	@Override
	public void onRmsChanged(float rmsdB) {
		// The extremes are updated before the 400 ms check, so early samples still count toward
		// the ping threshold.
		minRms = Math.min(minRms, rmsdB);
		maxRms = Math.max(maxRms, rmsdB);
		if (System.currentTimeMillis() - mOnReadyForSpeechTime < 400) {
			// 开始录音后400毫秒内忽略
			return;
		}
		scheduleScaleUpdates(rmsdB, lastRms, maxRms);
		// The ping threshold is the midpoint of the extremes: with min 0 and max 10, a sample
		// above 5 pings. Samples of exactly 0 never ping.
		float vioceSelfLevel = (minRms + maxRms) / 2;
		if (rmsdB != 0 && rmsdB > vioceSelfLevel) {
			// 跳动一下大圆
			mAnimationView.ping();
		}
		// Not updated during the first 400 ms, so the first interpolation starts from whatever
		// value lastRms held before.
		lastRms = rmsdB;
	}
	/**
	 * Clamps max to MAX_LEVEL and stops while max is 0 or less. It clamps both samples to max and
	 * posts three points at 0, 1/3 and 2/3 of the way from lastRms to rmsdB, scaled to 0..2.1. For
	 * example, last 2, new 8 and max 10 give 0.42, 0.84 and 1.26, posted at 0, 10 and 20 ms.
	 */
	private void scheduleScaleUpdates(float rmsdB, float lastRms, float max) {
	    max = (max > MAX_LEVEL ? MAX_LEVEL : max);
	    if (max <= 0) {
	        return;
	    }

	    if (rmsdB > max) {
	        rmsdB = max;
	    }
	    if (lastRms > max) {
	        lastRms = max;
	    }
	    
	    float delta = rmsdB - lastRms;
	    float scalValue;
	    for (int i = 0; i < 3; i++) {
	        scalValue = (float) ((delta * i / 3 + lastRms) / max * 2.1);

	        final float scalValue1 = scalValue;
	        // Each point goes to the front of the queue, and the queue is trimmed to 30. The
	        // average is multiplied by 1.5 and clamped to the 1..2.1 range that setScaleSize
	        // expects. For example, the queue [0.42, 0.84, 1.26] averages 0.84 and gives 1.26, or
	        // 1.56 once speech has begun.
	        this.postDelayed(new Runnable() {
	            
	            public void run() {
	                mRmsQueue.add(0, scalValue1);
    	            while (mRmsQueue.size() > MAX_RECEIVER_SIZE) {
    	                mRmsQueue.remove(mRmsQueue.size() - 1);
    	            }
    	            float base = 0;
    	            for (Float aFloat : mRmsQueue) {
    	                base += aFloat;
    	            }
    	            // The queue holds at least the value just added, so the division is never by
    	            // zero.
    	            float baseFinal = (base * 1.5f/ mRmsQueue.size());
    
    	            if (beginOfSpeech) {
                        baseFinal = (float) (baseFinal + 0.3);
                    }
    	            baseFinal = Math.max(baseFinal, 1f);
    	            baseFinal = Math.min(baseFinal, 2.1f);
                    mAnimationView.setScaleSize(baseFinal);
	            }
	        }, i * 10);
	    }
    }
	/**
	 * Newest value first, at most MAX_RECEIVER_SIZE entries; emptied by clean.
	 */
	List<Float> mRmsQueue = new ArrayList<Float>();

	@Override
	public void onBufferReceived(byte[] buffer) {

	}

	@Override
	public void onEndOfSpeech() {
		showRecognizingLayout(mContext.getResources().getString(R.string.tips_shi_bie_zhong));
	}

	@Override
	public void onError(int error) {
	    // The listener hears the error code before the error screen, and ContactResult supplies
	    // its message.
	    if (mOnResultBackListener != null) mOnResultBackListener.onErrorBack(error);
	    ContactResult contactResult = ContactResult.parseResult(error);
	    // showErrorLayout and showRecognizingLayout use mAnimationView without creating it, so
	    // show or onReadyForSpeech must have run first.
	    showErrorLayout(contactResult.getErrorMessage());
	}

	@Override
	public void onResults(Bundle results) {
	    if (mOnResultBackListener != null) mOnResultBackListener.onResultBack(results);
	}

	@Override
	public void onPartialResults(Bundle partialResults) {

	}

	@Override
	public void onEvent(int eventType, Bundle params) {

	}
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
	    // Only GONE resets the state; INVISIBLE leaves the queue and the extremes as they are.
	    if (visibility == GONE) {
	        clean();
	    }
	    super.onVisibilityChanged(changedView, visibility);
	}

	@Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	 }
	   
	public void setOnBtnClickListener(OnBtnClickListener l) {
        mOnBtnClickListener = l;
    }
	
	public void setOnResultBackListener(OnResultBackListener l) {
	    mOnResultBackListener = l;
	}

    /**
     * Same stop behaviour as the stop button, but it locks this whole view.
     */
    @Override
    public void onClick(View v) {
        if (mOnBtnClickListener != null) {
            mOnBtnClickListener.onBtnStopClick();
            ViewLock.lockView200ms(this);
        }
    }
    /**
     * The loading screen uses the single-cancel bar and clears any earlier tip.
     */
    public void show() {
        if (mAnimationView == null) {
            mAnimationView = new AnimationView(getContext());
            mAnimationViewLayout.addView(mAnimationView);
        }
        mAnimationView.showLoadingView();
        mAnimationView.setTextTips("");

        mBottomRecordingLayout.setVisibility(View.GONE);
        mBottomRecognizingLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Starts on the dark circle with ping; onBeginningOfSpeech later switches to the halo. The
     * left button reads speak_over here and repeat on the error screen.
     */
    void showRecordingLayout(String tips) {
        if (mAnimationView == null) {
            mAnimationView = new AnimationView(getContext());
            mAnimationViewLayout.addView(mAnimationView);
        }
        
        mAnimationView.showScaleDarkView();
        mAnimationView.setTextTips(tips);
        
        mBottomRecordingBtnStop.setText(R.string.speak_over);
        

        mContainerLayout.setVisibility(View.VISIBLE);
        mIsErrorView = false;
        
        mBottomRecordingLayout.setVisibility(View.VISIBLE);
        mBottomRecognizingLayout.setVisibility(View.GONE);
    }
    void showRecognizingLayout(String tips) {
        mAnimationView.showRecognizingView();
        mAnimationView.setTextTips(tips);

        mIsErrorView = false;
        mContainerLayout.setVisibility(View.VISIBLE);
        
        mBottomRecordingLayout.setVisibility(View.GONE);
        mBottomRecognizingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reuses the two-button bar with the left button renamed repeat. mIsErrorView lets callers
     * tell a retry click from a stop click.
     */
    void showErrorLayout(String tips) {
        mAnimationView.showErrorView();
        mAnimationView.setTextTips(tips);
        
        mIsErrorView = true;
        mBottomRecordingBtnStop.setText(R.string.repeat);
        
        mContainerLayout.setVisibility(View.VISIBLE);

        mBottomRecordingLayout.setVisibility(View.VISIBLE);
        mBottomRecognizingLayout.setVisibility(View.GONE);
    }
    
    public void hide() {
        LasfRecognitionView.this.setVisibility(View.GONE);
    }
    
    public boolean isErrorView() {
        return mIsErrorView;
    }
    
    public long getIxid() {
        return mIxid;
    }

    public void clean() {
        // mAnimationView is only created by show or showRecordingLayout, so it may still be null.
        if (mAnimationView != null) {
            mAnimationView.setScaleSize(1f);
        }
        // Clearing the queue and the extremes means the next session's averages and ping threshold
        // start fresh.
        mRmsQueue.clear();
        minRms = 0;
        maxRms = 0;
    }

    public void setSpeakingTip(String tip) {
        mSpeakingTip = tip;
    }
    
}

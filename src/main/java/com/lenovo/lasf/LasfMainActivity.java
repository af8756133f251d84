/*
 * Shows a recognition screen, runs one speech recognition session against the recognizer service
 * in this package, and returns the recognized results to the caller through setResult. onCreate
 * reads the caller's intent and settles a domain, then writes it back into that same intent and
 * starts listening with it. The recognition view is both the recognizer's listener and the source
 * of button and result callbacks. Losing focus, stopping or pressing back cancels the recognizer
 * once and finishes the activity.
 */
package com.lenovo.lasf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.lenovo.lasf.speech.LenovoSTT;
import com.lenovo.lasf.speech.view.LasfRecognitionView;
import com.lenovo.lasf.speech.view.OnBtnClickListener;
import com.lenovo.lasf.speech.view.OnResultBackListener;

/**
 * 语音识别界面，进行录音和语音识别
 */
public class LasfMainActivity extends Activity {
	private static final String TAG = "LasfMainActivity";
	/**
	 * Set by cancleSpeechAndFinish so that cancel and finish run only once, even though onStop,
	 * focus loss and back press can all fire during a single exit.
	 */
	boolean isCalledCancle = false;
	private String mCallingPackage;
	private String mDomain;
	private String mPrompt;
	private String mAction;
	private Intent mSpeechIntent;
	private LasfRecognitionView mRecognitionView;
	private SpeechRecognizer mSpeechRecognizer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isCalledCancle = false;
		mSpeechIntent = getIntent();
		mCallingPackage = mSpeechIntent.getStringExtra("calling_package");
		mDomain = mSpeechIntent.getStringExtra("speech_domain");
		mPrompt = mSpeechIntent.getStringExtra(RecognizerIntent.EXTRA_PROMPT);
		mAction = mSpeechIntent.getAction();

		// 未指定domain且调用方为应用商店搜索时，默认使用app
		if (mDomain == null
				&& "com.lenovo.leos.appstore.ui.SearchAppResults"
						.equals(mCallingPackage)) {
			mDomain = "app";
		}

		// 根据Action确定domain
		if ("com.lenovo.lasf.action.RECOGNIZE_SPEECH_APP"
				.equalsIgnoreCase(mAction)) {
			mDomain = "app";
		} else if ("com.lenovo.lasf.action.RECOGNIZE_SPEECH_VOD"
				.equalsIgnoreCase(mAction)) {
			mDomain = "vod";
		} else if ("com.lenovo.lasf.action.RECOGNIZE_SPEECH_WAS"
				.equalsIgnoreCase(mAction)) {
			mDomain = "was";
		}

		// Written back into the intent that startListening later receives, so the recognizer sees
		// the chosen domain. The action checks run after the calling-package default, so a
		// matching action overrides it; with no match, the extra keeps the caller's value, or
		// null.
		mSpeechIntent.putExtra("speech_domain", mDomain);

		mRecognitionView = new LasfRecognitionView(this);
		mRecognitionView.setSpeakingTip(mPrompt);
		setContentView(mRecognitionView);

		// Bound explicitly to the LenovoSTT service in this package rather than to the system's
		// default recognizer.
		mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this,
				new ComponentName(this, LenovoSTT.class));
		mSpeechRecognizer.setRecognitionListener(mRecognitionView);

		mRecognitionView.setOnBtnClickListener(new OnBtnClickListener() {

			@Override
			public void onBtnStopClick() {
				// In the error view, the stop button restarts: it clears the view and starts a new
				// session with the same intent. Otherwise it ends audio capture so the recognizer
				// can deliver results.
				if (mRecognitionView.isErrorView()) {
					mRecognitionView.clean();
					startRecognizing();
				} else {
					mSpeechRecognizer.stopListening();
				}
			}

			@Override
			public void onBtnCancelClick() {
				mSpeechRecognizer.cancel();
				finish();
			}
		});
		mRecognitionView.setOnResultBackListener(new OnResultBackListener() {

			@Override
			public void onResultBack(Bundle results) {
				// The results bundle becomes the extras of the returned intent, delivered with
				// RESULT_OK.
				Intent intent = new Intent();
				intent.putExtras(results);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void onErrorBack(int error) {
			}
		});

		startRecognizing();
	}

	void startRecognizing() {
		mSpeechRecognizer.startListening(mSpeechIntent);
		mRecognitionView.show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		cancleSpeechAndFinish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Losing window focus ends the session the same way as leaving the screen.
		if (!hasFocus) {
			cancleSpeechAndFinish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mSpeechRecognizer) {
			// Releases the recognizer's service connection; the null check covers a destroy that
			// arrives before onCreate assigned it.
			mSpeechRecognizer.destroy();
		}
	}

	@Override
	public void onBackPressed() {
		cancleSpeechAndFinish();
	}

	private void cancleSpeechAndFinish() {
		// Runs only once per activity; later calls find isCalledCancle set and do nothing.
		if (null != mSpeechRecognizer && !isCalledCancle) {
			mSpeechRecognizer.cancel();
			isCalledCancle = true;
			finish();
		}
	}
}

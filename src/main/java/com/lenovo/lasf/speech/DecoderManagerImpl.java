/*
 * Sends one recognition session out to a set of decoders chosen by name, and passes their
 * callbacks back to a single listener. The constructor indexes the supported decoders by name.
 * open() selects the ones listed in the config, opens each one and registers itself as their
 * listener, so it must run before anything else. Start, stop, finish, audio and abort calls are
 * forwarded only to selected decoders whose status is 1. An AsrLog created in open() records start
 * and end times, then reports them with the engine logs on a background thread and is cleared.
 */
package com.lenovo.lasf.speech;

import android.os.Handler;
import android.os.Looper;

import com.lenovo.lasf.http.LasfHttpClient;
import com.lenovo.lasf.http.LasfHttpException;
import com.lenovo.lasf.http.LasfHttpRequest;
import com.lenovo.lasf.http.LasfHttpRequestAsrLog;
import com.lenovo.lasf.speech.model.EngineLog;
import com.lenovo.lasf.util.APNTool;
import com.lenovo.lasf.util.LasfFactory;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.SPUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

public class DecoderManagerImpl implements DecoderManager, DecoderListener {
	private static final String TAG = "DecoderManagerImpl";

	/**
	 * Decoders chosen for the current session, filled by open() and emptied by close(). It is a
	 * concurrent queue so the forwarding loops can iterate while another thread changes it, and it
	 * is also the monitor held while the queue is cleared or rebuilt.
	 */
	private ConcurrentLinkedQueue<Decoder> mUsingDecoders = new ConcurrentLinkedQueue<Decoder>();;
	/**
	 * Every decoder given to the constructor, keyed by getDecoderName(); a later decoder with the
	 * same name replaces an earlier one.
	 */
	private Map<String, Decoder> mSupportDecoders = new HashMap<String, Decoder>();;

	private DecoderListener mListener;
	/**
	 * Per-session log record. It is non-null from open() until a final result, an abort report or
	 * an error from every decoder sends it and sets it back to null.
	 */
	private AsrLog mAsrLog;

	private final Object LOCK = new Object();
	/**
	 * Counts onError calls since open(); the error goes to the listener only when this count
	 * equals the number of selected decoders. E.g. with two decoders the first error is held back
	 * and the second is reported.
	 */
	int errorDecoders = 0;

	private boolean isCloseBefore = false;

	private Handler mMainThreadHandler;

	public DecoderManagerImpl(Decoder... decoders) {

		// Abort and error reports are posted here, so they and the listener's onError run on the
		// main thread.
		mMainThreadHandler = new Handler(Looper.getMainLooper());

		for (Decoder decoder : decoders) {
			mSupportDecoders.put(decoder.getDecoderName(), decoder);
		}
	}

	@Override
	public void open(Config config) throws LasfException {
		Log.i(TAG, " DecoderManagerImpl open ");

		isCloseBefore = false;

		mAsrLog = new AsrLog();

		Log.d(TAG, " DecoderManagerImpl isOpened() " + isOpened());

		isOpened();

		synchronized (mUsingDecoders) {
			mUsingDecoders.clear();

			// The order of useDecoders sets the order in which every later loop drives the
			// decoders.
			for (String decoderName : config.basic.useDecoders) {
				Decoder decoder = mSupportDecoders.get(decoderName);

				Log.d(TAG, " mUsingDecoders.add " + decoderName);
				mUsingDecoders.add(decoder);
			}
		}

		// Decoders are opened after selection is complete and outside the lock; the listener is
		// registered only after each open() returns.
		for (Decoder decoder : mUsingDecoders) {
			decoder.open(config);
			decoder.setDecoderListener(this);
		}

		// Reset last so the failure count starts again at zero for each session.
		errorDecoders = 0;
	}

	@Override
	public void startRecognize() throws LasfException {

		Log.i(TAG, " DecoderManagerImpl startRecognize ");

		isCloseBefore = false;

		// mAsrLog is null before open() or after the session's log was sent, so times are only
		// recorded for a log that is still pending.
		if (mAsrLog != null) {
			mAsrLog.bos = System.currentTimeMillis();
		}

		for (Decoder decoder : mUsingDecoders) {
			if (1 == decoder.getStatus()) {
				decoder.startRecognize();
			}
		}
	}

	@Override
	public void stopRecognize() throws LasfException {
		Log.i(TAG, " DecoderManagerImpl stopRecognize ");

		// eos is stamped here or in speechFinish(); if neither runs, asrlog() fills it in when
		// sending.
		if (mAsrLog != null) {
			mAsrLog.eos = System.currentTimeMillis();
		}

		for (Decoder decoder : mUsingDecoders) {
			if (1 == decoder.getStatus()) {
				decoder.stopRecognize();
			}
		}
	}

	@Override
	public void speechFinish() throws LasfException {
		Log.i(TAG, " DecoderManagerImpl speechFinish ");

		if (mAsrLog != null) {
			mAsrLog.eos = System.currentTimeMillis();
		}
		
		for (Decoder decoder : mUsingDecoders) {
			if (1 == decoder.getStatus()) {
				decoder.speechFinish();
			}

		}
	}

	@Override
	public void processData(byte[] buffer, int offset, int size) throws LasfException {
		Log.d(TAG, " DecoderManagerImpl processData " + Thread.currentThread().getName());
		for (Decoder decoder : mUsingDecoders) {
			if (1 == decoder.getStatus()) {
				decoder.processData(buffer, offset, size);
			}

		}
	}

	@Override
	public void processSpeexData(byte[] buffer, int offset, int size) throws LasfException {
		for (Decoder decoder : mUsingDecoders) {
			if (1 == decoder.getStatus()) {
				decoder.processSpeexData(buffer, offset, size);
			}
		}
	}

	@Override
	public void abortRecognize() throws LasfException {

		Log.d(TAG, " DecoderManagerImpl abortRecognize ");

		// The abort report is posted before the decoders are aborted, and both happen under LOCK,
		// which onError also holds when it decides whether to post its own report.
		synchronized (LOCK) {

			Log.d(TAG, "abortRecognize: start : ");
			mMainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mAsrLog != null) {
						// After a VAD error the abort report is skipped and mAsrLog is kept.
						if (!LenovoSpeechRecognizer.getInstance().isVadErrorOccurred()){
							Log.d(TAG, "run: mAsrLog " + mAsrLog);
							mAsrLog.asrlog("abort");
							mAsrLog = null;
						}
						
					}
				}
			});

			for (Decoder decoder : mUsingDecoders) {
				if (1 == decoder.getStatus()) {
					decoder.abortRecognize();

				}
			}
		}
	}

	@Override
	public void close() throws LasfException {

		Log.i(TAG, " DecoderManagerImpl close ");
		Log.d(TAG, "close");
		isCloseBefore = true;

		for (Decoder decoder : mUsingDecoders) {
			if (1 == decoder.getStatus()) {
				decoder.close();
			}
		}

		// After a VAD error the selected decoders are kept instead of being cleared, so they are
		// still in place afterwards.
		if (!LenovoSpeechRecognizer.getInstance().isVadErrorOccurred()){
			synchronized (mUsingDecoders) {
				mUsingDecoders.clear();
			}
		}

	}

	@Override
	public boolean isOpened() {
		Log.d(TAG, " DecoderManagerImpl isOpened ");
		// a decoder counts as opened while its status is 1
		boolean isOpened = false;
		synchronized (mUsingDecoders) {
			for (Decoder decoder : mUsingDecoders) {
				// With |= the result is true if any selected decoder has status 1; an empty queue
				// gives false.
				isOpened |= decoder.getStatus() == 1;
			}
		}
		return isOpened;
	}

	@Override
	public void setDecoderListener(DecoderListener listener) {
		this.mListener = listener;
	}

	@Override
	public String getDecoderName() {
		throw new IllegalAccessError("getDecoderName() fail");
	}

	@Override
	public void onResult(DecoderResult result, boolean isLastResult) {
		Log.d(TAG, " DecoderManagerImpl =onResult " + result);
		// Only the final result sends the log as success; partial and non-final results pass
		// through without logging.
		if (isLastResult) {

			if (mAsrLog != null) {
				mAsrLog.asrlog("success");
				mAsrLog = null;
			}
		}
		// mListener must already be set through setDecoderListener(), or this call fails.
		mListener.onResult(result, isLastResult);
	}

	@Override
	public void onPartialResult(DecoderResult result, boolean isLastResult) {
		mListener.onPartialResult(result, isLastResult);
	}

	@Override
	public void onError(final int error) {
		Log.i(TAG, " DecoderManagerImpl = onError " + error);

		// The size is read before counting, so decoders added or cleared later change the
		// threshold for later errors.
		int size = mUsingDecoders.size();
		errorDecoders++;

		synchronized (LOCK) {
			if (size == errorDecoders) {
				mMainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mAsrLog != null) {
							// error code 10000 is logged as a timeout
							String stat = (10000 == error) ? "timeout" : "failed";
							mAsrLog.asrlog(stat);
							mAsrLog = null;
						}
						// The error report resets isCloseBefore before the listener is told.
						isCloseBefore = false;
						mListener.onError(error);
					}
				});
			}
		}
	}

	class AsrLog {

		public long bos;
		public long eos;

		void asrlog(String stat) {

			// If no stop or finish stamped an end time, the time of sending is used as the end.
			if (0 == eos)
				eos = System.currentTimeMillis();

			final LasfHttpClient client = LasfFactory.getLasfHttpClient();
			// The uid falls back to Long.MIN_VALUE when none is saved.
			final long uid = SPUtil.getLong(LasfConstant.KEY_UID, Long.MIN_VALUE);

			List<EngineLog> engineLogs = new ArrayList<EngineLog>();
			// Engine logs come from the decoders selected at the moment of sending; a decoder
			// returning null adds nothing.
			for (Decoder decoder : mUsingDecoders) {
				EngineLog engineLog = decoder.getEngineLog();
				if (engineLog != null) {
					engineLogs.add(engineLog);
				}
			}

			final String nw = APNTool.getNetWorkTypeLable(LenovoSTT.sContext);
			Log.w(TAG, "asrlog: stat : " + stat);
			final LasfHttpRequest request = new LasfHttpRequestAsrLog(uid, bos, eos, nw, stat, engineLogs);
			// The HTTP call runs on its own thread; its outcome and any LasfHttpException are only
			// logged.
			new Thread() {
				public void run() {
					try {

						boolean successful = client.asrLog(request).successful();

						Log.i(TAG, "asrlog status:" + successful);
					} catch (LasfHttpException e) {
						Log.w(TAG, "asrLog error: " + e.getMessage());
					}
				}
			}.start();
		}
	}

	@Override
	public EngineLog getEngineLog() {
		return null;
	}

	@Override
	public int getStatus() {
		// Returns 0, so this manager never reports status 1 itself.
		return 0;
	}
}

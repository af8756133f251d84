/*
 * Runs one speech-recognition session by linking a microphone manager, a set of voice-activity
 * callbacks and a decoder manager, and passing their events on to one listener. start waits for an
 * earlier session to release the microphone and decoder, opens the decoder and wraps the caller's
 * listener in a tracking proxy. A background thread then attaches an input stream and starts
 * listening. Audio and speech-boundary callbacks feed the decoder, and decoder results flow back
 * to the listener. A final result, an error or an explicit cancel tears the session down through
 * cancel. mControlRunning, guarded by mControlMutex, lets stop or cancel halt the start thread
 * between its steps.
 */
package com.lenovo.lasf.speech;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;

import com.lenovo.lasf.track.MethodTrackLog;
import com.lenovo.lasf.util.BlueUtil;
import com.lenovo.lasf.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecognitionControllerImpl implements RecognitionController {
    MicrophoneManager microphoneManager;
    DecoderManager decoderManager;
    private static final String TAG = "RecogControllerImpl";
    private Config mConfig;
    Thread mControlThread;
    /**
     * Set to true under the mutex just before the start thread runs, and cleared by stop and
     * cancel. The start thread checks it before and after startListening.
     */
    boolean mControlRunning = false;
    Object mControlMutex = new Object();

    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the tracking proxy built in start; cancel sets it to null, which is why most callbacks
     * copy it into a local before testing it.
     */
    private RecognitionControllerListener recognitionControllerListener;
    MicrophoneListener microphoneListener = new MicrophoneListener() {
        @Override
        public void onRmsChanged(final float rmsdB) {
            Log.d(TAG, " microphoneListener onRmsChanged " + recognitionControllerListener);
            // Copying into a local means a cancel on another thread that clears the field between
            // the null check and the call cannot cause a NullPointerException.
            RecognitionControllerListener current = recognitionControllerListener;
            if (current != null) {
                current.rmsChanged(rmsdB);
            }
        }

        @Override
        public void onReadyForSpeech() {
            Log.d(TAG, " microphoneListener onReadyForSpeech " + recognitionControllerListener);
            RecognitionControllerListener current = recognitionControllerListener;
            if (current != null) {
                current.readyForSpeech();
            }
        }

        @Override
        public void onPcmBufferReceived(byte[] buffer, int offset, int length) {
            RecognitionControllerListener current = recognitionControllerListener;
            if (current != null) {
                current.bufferReceived(buffer, offset, length);
            }

        }

        @Override
        public void onMicrophoneError(int errorcode) {
            Log.d(TAG, " microphoneListener onMicrophoneError " + recognitionControllerListener);

            RecognitionControllerListener current = recognitionControllerListener;
            if (current != null) {
                current.error(errorcode);
            }
            // The error is reported first, because cancel nulls the listener field and would drop
            // any later report.
            cancel(null);
        }

        @Override
        public void onEndOfStream() {
            Log.d(TAG, " microphoneListener onEndOfStream " + recognitionControllerListener);
        }
    };

    VadListener vadListener = new VadListener() {

        @Override
        public void onVadError(int errorcode) {
            Log.d(TAG, " vadListener onVadError ");
            // The listener is captured before cancel, since cancel sets the field to null and the
            // error would otherwise never be delivered.
            RecognitionControllerListener listener = recognitionControllerListener;
            cancel(null);
            if (listener != null) {
                listener.error(errorcode);
            }
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, " vadListener onBeginningOfSpeech ");
            if (recognitionControllerListener != null) {
                recognitionControllerListener.beginningOfSpeech();
            }
        }

        @Override
        public void onBeginPieceOfData() throws LasfException {
            Log.d(TAG, " vadListener onBeginPieceOfData ");
            // Each piece of data is bracketed by startRecognize here and stopRecognize in
            // onEndPieceOfData, with processData or processSpeexData calls in between.
            decoderManager.startRecognize();
        }

        @Override
        public void onSpeexBufferReceived(byte[] buffer, int length, int mode) throws LasfException {
            Log.d(TAG, " vadListener onSpeexBufferReceived ");
            decoderManager.processSpeexData(buffer, length, mode);
        }

        @Override
        public void onAudioBufferReceived(byte[] buffer, int length, int mode) throws LasfException {
            Log.d(TAG, " vadListener onAudioBufferReceived ");
            decoderManager.processData(buffer, length, mode);
        }

        @Override
        public void onEndPieceOfData() throws LasfException {
            Log.d(TAG, " vadListener onEndPieceOfData ");
            decoderManager.stopRecognize();
        }

        @Override
        public void onEndOfSpeech() throws LasfException {
            Log.d(TAG, " vadListener onEndOfSpeech ");

            // The microphone is stopped first, then the decoder is told speech is finished. Any
            // Throwable from either is logged and swallowed, so the listener still gets
            // endOfSpeech and the stream is still closed.
            try {
                Log.d(TAG, " Thread  " + Thread.currentThread().getName());
                microphoneManager.stopListening();
                decoderManager.speechFinish();
            } catch (Throwable e) {
                Log.d(TAG, " vadListener onEndOfSpeech  e : " + e);
            }

            if (recognitionControllerListener != null) {
                recognitionControllerListener.endOfSpeech();
            }

            if (microphoneManager.getInputResource() != null) {
                try {
                    microphoneManager.getInputResource().close();
                } catch (IOException e) {
                    Log.d(TAG, " vadListener IOException " + e);
                    e.printStackTrace();
                }
            }
        }
    };
    DecoderListener decoderListener = new DecoderListener() {
        @Override
        public void onPartialResult(DecoderResult result, boolean last) {
            Bundle bdl = result.toBundle();
            bdl.getStringArrayList("results_recognition");

            // taskId is read from the config stored by start and sent as a string; if the intent
            // has no such extra, the value is "-1".
            bdl.putString("taskId", String.valueOf(mConfig.getConfigIntent().getLongExtra("taskId", -1)));
            // A last result is delivered through results and ends the session through cancel;
            // anything else goes out as partialResults and the session continues.
            if (last == true) {
                if (recognitionControllerListener != null) {
                    recognitionControllerListener.results(bdl);
                }
                cancel(null);
            } else {
                if (recognitionControllerListener != null) {
                    recognitionControllerListener.partialResults(bdl);
                }
            }
            try {
                if (true == last && microphoneManager.getInputResource() != null) {
                    microphoneManager.getInputResource().close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onResult(DecoderResult result, boolean last) {
            Log.d(TAG, " decoderListener onResult " + result + "=" + last);
            Bundle bdl = result.toBundle();
            ArrayList<String> list = bdl.getStringArrayList("results_recognition");
            // This expects a non-empty results_recognition list; a missing or empty list throws
            // here, before any listener is called.
            String topResult = list.get(0);
            Log.d(TAG, " result_list " + list);
            // phone-call results are only recommended when the NLP confidence is high enough
            if (topResult != null && topResult.contains("打电话")) {
                // Defaults to false and becomes true only when the first entry of result.object in
                // the nlp_result_origin JSON has cm above 50. For example, cm 51 gives true, while
                // cm 50 or a missing cm (optInt returns 0) stays false. A parse failure is caught
                // and also leaves it false.
                bdl.putBoolean("isRecommend", false);
                String nlp = bdl.getString("nlp_result_origin");
                try {
                    JSONObject obj = new JSONObject(nlp);
                    JSONObject resultObj = obj.optJSONObject("result");
                    if (resultObj != null) {
                        JSONArray array = resultObj.optJSONArray("object");
                        if (array != null) {
                            JSONObject arrayObj = array.optJSONObject(0);
                            if (arrayObj != null) {
                                int cmValue = arrayObj.optInt("cm");
                                Log.d(TAG, "cm : " + cmValue);
                                if (cmValue > 50) {
                                    bdl.putBoolean("isRecommend", true);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Results without the checked keyword are always marked as recommended.
                bdl.putBoolean("isRecommend", true);
            }

            // Only the log uses the result's own config; the bundle gets taskId from mConfig, the
            // config of the current session.
            Log.d(TAG, " return taskId " + result.getConfig().getConfigIntent().getLongExtra("taskId", -1));
            bdl.putString("taskId", String.valueOf(mConfig.getConfigIntent().getLongExtra("taskId", -1)));
            if (last == true) {
                if (recognitionControllerListener != null) {
                    recognitionControllerListener.results(bdl);
                }
                cancel(null);
            } else {
                if (recognitionControllerListener != null) {
                    recognitionControllerListener.partialResults(bdl);
                }
            }
            try {
                if (true == last && microphoneManager.getInputResource() != null) {
                    microphoneManager.getInputResource().close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        }

        @Override
        public void onError(int error) {
            Log.d(TAG, " decoderListener onError " + error);
            if (recognitionControllerListener != null) {
                recognitionControllerListener.error(error);
            }

            // The session is cancelled after the error is reported, then the input stream is
            // closed if one is still set.
            cancel(null);
            // if read, close it.
            try {
                InputStream iss = microphoneManager.getInputResource();
                if (null != iss) {
                    iss.close();
                }
            } catch (Exception ex) {
                Log.e(TAG, "IO error: ", ex);
            }


        }
    };

    /**
     * Only stores the two managers; no session state exists until start runs.
     */
    public RecognitionControllerImpl(MicrophoneManager microphoneManager, DecoderManager decoderManager) {
        this.microphoneManager = microphoneManager;
        this.decoderManager = decoderManager;
    }

    @Override
    public void sendVoiceData(byte[] data, int offset, int length) {
        microphoneManager.sendVoiceData(data, offset, length);
    }

    @Override
    public void init() {
    }

    /**
     * These controller-level callbacks mirror vadListener, but they catch decoder exceptions and
     * print them instead of throwing.
     */
    @Override
    public void onVadError(int errorcode) {
        Log.d(TAG, " vadListener onVadError ");
        RecognitionControllerListener listener = recognitionControllerListener;
        cancel(null);
        if (listener != null) {
            listener.error(errorcode);
        }
    }


    @Override
    public void onBeginningOfSpeech() {
        Log.d(TAG, " vadListener onBeginningOfSpeech ");
        try {
            decoderManager.startRecognize();
        } catch (LasfException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBeginPieceOfData() {
        Log.d(TAG, " vadListener onBeginPieceOfData ");
    }

    @Override
    public void onSpeexBufferReceived(byte[] buffer, int length, int mode) {
        Log.d(TAG, " vadListener onSpeexBufferReceived ");
        try {
            decoderManager.processSpeexData(buffer, length, mode);
        } catch (LasfException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAudioBufferReceived(byte[] buffer, int length, int mode) {
        Log.d(TAG, " vadListener onAudioBufferReceived ");
        try {
            decoderManager.processData(buffer, length, mode);
        } catch (LasfException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndPieceOfData() {
        Log.d(TAG, " vadListener onEndPieceOfData ");
        try {
            decoderManager.stopRecognize();
        } catch (LasfException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEndOfSpeech() {
        Log.d(TAG, " vadListener2 onEndOfSpeech ");
        try {
            if (microphoneManager != null) {
                microphoneManager.stopListening();
            }
            decoderManager.speechFinish();
        } catch (Throwable e) {
            Log.d(TAG, " adListener onEndOfSpeech e : " + e);
        }

        if (recognitionControllerListener != null) {
            recognitionControllerListener.endOfSpeech();
        }
        if (microphoneManager.getInputResource() != null) {
            try {
                microphoneManager.getInputResource().close();
            } catch (IOException e) {
                Log.d(TAG, " vadListener IOException " + e);
                e.printStackTrace();
            }
        }
        Log.d(TAG, " vadListener onEndOfSpeech  the  end ");
    }

    @Override
    public void start(final Config config, final RecognitionControllerListener listener) {
        Log.d(TAG, " start ");
        try {
            config.printInfo();
            // wait up to 3s for the previous session to release microphone and decoder
            long end = System.currentTimeMillis() + 3000;
            while (microphoneManager.isRunning() || decoderManager.isOpened()) {

                if (System.currentTimeMillis() < end) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                listener.error(SpeechRecognizer.ERROR_RECOGNIZER_BUSY);
                return;

            }

            // Stored before the decoder opens, so decoder callbacks can read taskId from it.
            mConfig = config;
            decoderManager.setDecoderListener(decoderListener);
            decoderManager.open(config);
            MethodTrackLog<RecognitionControllerListener> mth =
                    new MethodTrackLog<RecognitionControllerListener>(
                            listener);
            recognitionControllerListener = mth.createProxy(RecognitionControllerListener.class);
        } catch (Exception  e) {
            Log.d(TAG, "" + e.getMessage());
            // A LasfException passes on its own error code; any other exception is reported as the
            // fixed code 19999.
            listener.error(e instanceof LasfException ? ((LasfException) e).getErrorCode() : 19999);
            return;
        }

        // Stream setup and startListening run on this thread, so start returns once the decoder is
        // open and the thread has been launched.
        mControlThread = new Thread("Recognition controller start thread") {
            @Override
            public void run() {
                try {
                    Log.d(TAG, " mControlThread  enter into controller Thread ");
                    Log.w(TAG, "enter into controller Thread");
                    Intent in = config.getConfigIntent();
                    try {
                        // The input stream is chosen from Bluetooth availability and the
                        // audio_troubleshooting extra (default false). Any failure is wrapped in a
                        // LasfException with code 3, which the catch below reports and follows
                        // with cancel.
                        microphoneManager.setInputResource(MicrophoneInputStream.make(BlueUtil.isBluetoothAvaliable(),
                                in.getBooleanExtra("audio_troubleshooting", false)));
                    } catch (Exception e) {
                        throw new LasfException("can't set inputstream for MicrophoneManager", e, 3);
                    }


                    microphoneManager.setMicphoneListener(microphoneListener);


                    // If stop or cancel cleared the flag during setup, cancel runs again here to
                    // release the stream and decoder that this thread has just set up.
                    if (!mControlRunning) {
                        cancel(null);
                        return;
                    }
                    microphoneManager.startListening();
                    if (!mControlRunning) {
                        cancel(null);
                        return;
                    }
                } catch (LasfException e) {
                    // The LasfException branch reports and then cancels, while the generic branch
                    // cancels first and then reports 19999. Both report to the caller's listener,
                    // which cancel does not clear.
                    listener.error(e.getErrorCode());
                    cancel(null);
                } catch (Exception  ex) {
                    cancel(null);
                    listener.error(19999);
                }
            }
        };
        // The flag is raised under the mutex before the thread starts, so the thread's first check
        // sees true unless stop or cancel has run since.
        synchronized (mControlMutex) {
            mControlRunning = true;

            mControlThread.start();
        }
        Log.d(TAG, "start finished");
    }

    @Override
    public void stop(RecognitionControllerListener listener) {
        Log.d(TAG, " RecognitionControllerImpl stop ");
        microphoneManager.stopListening();
        synchronized (mControlMutex) {
            try {
                if (mControlThread != null) {
                    // Dropping the reference does not interrupt the thread; the thread only stops
                    // by seeing mControlRunning false.
                    mControlThread = null;
                }
                mControlRunning = false;
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        }
    }


    @Override
    public void cancel(RecognitionControllerListener listener) {
        Log.d(TAG, " RecognitionControllerImpl cancel ");
        synchronized (mControlMutex) {
            try {
                if (mControlThread != null) {
                    mControlThread = null;
                }
                mControlRunning = false;
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
            }
        }
        recognitionControllerListener=null;
        try {
            decoderManager.abortRecognize();
        } catch (LasfException e) {
            e.printStackTrace();
        }
        try {
            decoderManager.close();
        } catch (LasfException e) {
            e.printStackTrace();
        }
        microphoneManager.stopListening();
        if (microphoneManager.getInputResource() != null) {
            try {
                microphoneManager.getInputResource().close();
                // The reference is cleared only after a successful close; an IOException is
                // swallowed and leaves the stream set.
                microphoneManager.setInputResource(null);
            } catch (IOException e) {
            }
        }
    }

    @Override
    public void unInit() {
        try {
            if (microphoneManager != null)
                microphoneManager.quitThread();
        } catch (Exception e) {
            Log.w(TAG, "unInit except");
        }
    }
}

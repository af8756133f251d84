/*
 * Offers the same recognition pipeline as an in-process singleton called directly by the app, with
 * an interface shaped like the platform SpeechRecognizer. Calls must come in order: init builds
 * the microphone manager, the Cmd and Iat decoders, the decoder manager and the controller;
 * setRecognitionListener supplies the RecognitionListener; only then may startListening,
 * stopListening or cancel run, and destroy uninitialises the controller. Audio loops through the
 * controller, the callback wrapper and the VoiceActivationDetector, whose VadListener calls come
 * back here and are forwarded to the controller. Results reach the app through the wrapper, which
 * calls the RecognitionListener directly.
 */
package com.lenovo.lasf.speech;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;

import com.lenovo.lasf.speech.db.LasfDBHelper;
import com.lenovo.lasf.track.MethodTrackLog;
import com.lenovo.lasf.util.Arrays;
import com.lenovo.lasf.util.EventsTool;
import com.lenovo.lasf.util.LasfFactory;
import com.lenovo.lasf.util.Log;
import com.lenovo.speech.vad.VoiceActivationDetector;

/**
 * 以实例方式调用的语音识别器，接口仿照android.speech.SpeechRecognizer
 */
public class LenovoSpeechRecognizer implements VadListener {

    private final static String TAG = "LenovoSpeechRecognizer";

    private RecognitionController recognitionController;
    private Config mConfig;

    private LasfServiceRecognitionControllerListener controllerListener;

    private ActivityManager mActivityManager;

    private boolean isOneShot;

    /**
     * Each wrapper captures the listener current when it is built, so replacing it mid-session
     * does not redirect the running session.
     */
    private RecognitionListener recognitionListener;
    /**
     * Set by init; startListening reads the package name from it and getClientPkgVer uses its
     * PackageManager.
     */
    private Context mContext;

    /**
     * Vad是否发生错误，根据目前的逻辑，在每一次beginningOfSpeech开始时重置此标志
     */
    private boolean isVadErrorOccurred = false;


    public void init(Context context) {
        Log.i(TAG, "onCreate");
        // Must run before any other call, since startListening, stopListening and cancel all use
        // the controller created here.
        LenovoSpeechRecognizer.this.mContext = context;

        LasfDBHelper.initDB(context);

        isVadErrorOccurred = false;

        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Wiring goes bottom-up: the microphone manager and both decoders first, then the decoder
        // manager over the decoders, then the controller over the microphone and decoder managers.
        MicrophoneManager microphoneManager = new MethodTrackLog<MicrophoneManager>(new MicrophoneManagerImpl()).createProxy(MicrophoneManager.class);
        Decoder decoderCmd = new MethodTrackLog<Decoder>(new LasfWebCmdDecoderImpl(context)).createProxy(Decoder.class);
        Decoder decoderIat = new MethodTrackLog<Decoder>(new LasfWebIatDecoderImpl(context)).createProxy(Decoder.class);

        DecoderManager decoderManager = new MethodTrackLog<DecoderManager>(new DecoderManagerImpl(decoderCmd, decoderIat)).createProxy(DecoderManager.class);
        recognitionController = new MethodTrackLog<RecognitionController>(new RecognitionControllerImpl(microphoneManager, decoderManager)).createProxy(RecognitionController.class);

        Log.i(TAG, "onCreate finished");
    }

    public void startListening(Intent intent) {
        try {
            Log.i(TAG, "onStartListening(...)");//voice call per time

            isVadErrorOccurred = false;

            mConfig = null;

            // get client package
            String clientPkg = null;
            // Taken from the context passed to init, so every session reports the embedding app's
            // own package.
            if (mContext != null) {
                clientPkg = mContext.getApplicationInfo().packageName;
            }
            if (clientPkg == null) {
                clientPkg = "unknown";
            }
            // client version
            String clientVer = getClientPkgVer(clientPkg);

            // track event of client usage.
            String label = "" + clientPkg;
            EventsTool.trackEvent("task", label, "", 1);

            mConfig = new Config(intent);
            // Values already carried by the intent's Config take precedence; the derived package
            // and version only fill fields left null.
            if (mConfig.lasfWeb.clientPkg == null) {
                mConfig.lasfWeb.clientPkg = clientPkg;
                Log.d(TAG, "Request from " + mConfig.lasfWeb.clientPkg);
            } else {
                Log.d(TAG, "Already know from " + mConfig.lasfWeb.clientPkg);
            }
            if (mConfig.lasfWeb.clientPkgVer == null) {
                mConfig.lasfWeb.clientPkgVer = clientVer;
            }
            Log.d(TAG, "Version: " + mConfig.lasfWeb.clientPkgVer);

            // Continuous mode is set through a static LasfFactory setter, not stored on this
            // instance.
            LasfFactory.setContinuousRecognition(mConfig.basic.isContinuousRecognition);
            Log.d(TAG, "recognitionController  start");
            controllerListener = new LasfServiceRecognitionControllerListener(mConfig, recognitionListener);
            // The VAD is configured and opened before the controller starts, so this recognizer is
            // already its listener when the first buffers arrive.
            VoiceActivationDetector vad = VoiceActivationDetector.getInstance();
            vad.setVadListener(this);
            vad.setCheckBegin(true);
            vad.open(true, mConfig);
            recognitionController.start(mConfig, controllerListener);
        } catch (LasfException e) {
            // Start failures go to onError: a LasfException gives its own code and any other
            // exception gives 19999. An exception thrown by onError itself is not caught here.
            recognitionListener.onError(e.getErrorCode());
            Log.w(TAG, "onStartListening error: " + e.getMessage());
        } catch (Exception e) {
            recognitionListener.onError(19999);
            Log.w(TAG, "onStartListening error: " + e.getMessage());
        }
    }

    /**
     * 获取调用客户端版本
     */
    private String getClientPkgVer(String clientPkg) {
        String version = "unknown";
        if (clientPkg != null) {
            PackageManager pkgMgr = mContext.getPackageManager();
            try {
                PackageInfo pkgInfo = pkgMgr.getPackageInfo(clientPkg, PackageManager.GET_ACTIVITIES);
                version = pkgInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    public void stopListening() {
        Log.i(TAG, "onStopListening(...)");
        // The stop wrapper has fresh flags, so it sends endOfSpeech only for a beginning it
        // delivered itself.
        recognitionController.stop(new LasfServiceRecognitionControllerListener(mConfig, recognitionListener));
    }

    public void setRecognitionListener(RecognitionListener recognitionListener) {
        this.recognitionListener = recognitionListener;
    }

    /**
     * Clears the VAD error flag, which onVadError set, before forwarding.
     */
    public void onBeginningOfSpeech() {
        Log.d(TAG, "onBeginningOfSpeech");

        isVadErrorOccurred = false;

        if (recognitionController != null) {
            recognitionController.onBeginningOfSpeech();
        }
    }

    public void onBeginPieceOfData() {
        isVadErrorOccurred = false;
        Log.d(TAG, "onBeginPieceOfData");
        if (recognitionController != null) {
            recognitionController.onBeginPieceOfData();
        }
    }

    public void onSpeexBufferReceived(byte[] data, int begin, int end) {
        if (recognitionController != null) {
            recognitionController.onSpeexBufferReceived(data, begin, end);
        }
    }

    public void onAudioBufferReceived(byte[] data, int begin, int end) {
        if (recognitionController != null) {
            recognitionController.onAudioBufferReceived(data, begin, end);
        }
    }

    /**
     * Leaves the VAD error flag untouched, unlike the other begin and end events.
     */
    public void onEndPieceOfData() {
        Log.d(TAG, "onEndPieceOfData");
        if (recognitionController != null) {
            recognitionController.onEndPieceOfData();
        }
    }

    public void onEndOfSpeech() {
        Log.d(TAG, "onEndOfSpeech");

        isVadErrorOccurred = false;

        if (recognitionController != null) {
            recognitionController.onEndOfSpeech();
        }
    }

    public void onVadError(int vadError) {
        Log.d(TAG, "onVadError");
        isVadErrorOccurred = true;

        if (recognitionController != null) {
            recognitionController.onVadError(vadError);
        }
    }

    public void cancel() {
        Log.i(TAG, "onCancel(...)");
        // The fresh wrapper only records the cancel event; the VAD is closed before the controller
        // cancels.
        LasfServiceRecognitionControllerListener wrapper = new LasfServiceRecognitionControllerListener(mConfig, recognitionListener);
        wrapper.cancel();
        VoiceActivationDetector.getInstance().close();
        recognitionController.cancel(wrapper);// cancel recognize func.
    }

    public void setIsOneShot(boolean isOneShot) {
        this.isOneShot = isOneShot;
    }

    public boolean isOneShot() {
        return isOneShot;
    }


    /**
     * Follows the same bookkeeping as the service wrapper but calls the RecognitionListener. Only
     * beginningOfSpeech and endOfSpeech catch exceptions. An exception from onError or onResults
     * therefore reaches the controller and skips that method's tracking event.
     */
    static class LasfServiceRecognitionControllerListener implements RecognitionControllerListener {

        private final Config config;

        private final RecognitionListener listener;

        private boolean called_beginningOfSpeech;

        private boolean called_endOfSpeech;

        public LasfServiceRecognitionControllerListener(Config config, RecognitionListener listener) {
            this.config = config;
            this.listener = listener;
        }

        @Override
        public void beginningOfSpeech() {
            Log.d(TAG, "LasfServiceRecognitionControllerListener callback beginningOfSpeech()");
            try {
                called_beginningOfSpeech = true;
                listener.onBeginningOfSpeech();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bufferReceived(byte[] buffer, int begin, int end) {
            Log.d(TAG, "LasfServiceRecognitionControllerListener callback bufferReceived()");
            byte[] data = buffer;
            // For example, a 4096-byte buffer with end 1280 becomes a copy cut to 1280 bytes, and
            // begin is passed unchanged; an array of exactly end bytes is written without copying.
            if (buffer.length != end) {
//              使用较少长度buffer
                data = Arrays.copyOf(buffer, end);
            }
            // The VAD takes whole arrays and calls back the VadListener methods of the recognizer.
            VoiceActivationDetector.getInstance().write(data, begin, end);

        }

        @Override
        public void endOfSpeech() {
            Log.d(TAG, "LasfServiceRecognitionControllerListener callback endOfSpeech()");
            try {
                called_endOfSpeech = true;
                listener.onEndOfSpeech();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void error(int error) {
            Log.d(TAG, "callback error(" + error + ")", new Exception("error-" + error));

            // Runs first so the app hears end of speech before the terminal onError.
            checkCallbackStatus();
            listener.onError(error);

            // track event of error.
            String label = "error-" + error;
            EventsTool.trackEvent("speech", label, "", 1);
        }

        @Override
        public void partialResults(Bundle partialResults) {
            listener.onPartialResults(partialResults);

        }

        @Override
        public void readyForSpeech() {
            Log.d(TAG, "callback readyForSpeech()");

            // Always sends an empty Bundle.
            listener.onReadyForSpeech(new Bundle());
        }

        @Override
        public void results(Bundle results) {
            Log.d(TAG, "callback results(" + results + ")");

            checkCallbackStatus();
            listener.onResults(results);

            // track event of notifying the result.
            String engineType = results.getString("engine_fullname");
            // A Bundle without engine_fullname yields the label success-null.
            String label = "success-" + engineType;
            EventsTool.trackEvent("speech", label, "" + engineType, 1);
        }

        @Override
        public void rmsChanged(float rmsdB) {
            Log.d(TAG, "callback rmsChanged");

            listener.onRmsChanged(rmsdB);
        }

        @Override
        public void cancel() {
            // Records a tracking event only; the RecognitionListener receives nothing.
            Log.d(TAG, "callback cancel");
            // track event of cancel.
            EventsTool.trackEvent("speech", "cancel", "", 1);
        }

        /**
         * 检查callback的状态
         */
        private void checkCallbackStatus() {
            Log.d(TAG, "callback checkCallbackStatus");

            // Example: onBeginningOfSpeech was delivered, then results arrive without an end.
            // onEndOfSpeech is sent first and sets its flag, so a later error on this wrapper adds
            // nothing.
            if (called_beginningOfSpeech && !called_endOfSpeech) {
                endOfSpeech();
            }
        }
    }

    /**
     * Releases controller resources but leaves recognitionController and the singleton in place;
     * unInit failures are logged and swallowed.
     */
    public void destroy() {
        try {
            if (recognitionController != null) {
                recognitionController.unInit();
            }
        } catch (Exception e) {
            Log.w(TAG, "unInit rc except, " + e.getMessage());
        }
    }

    /**
     * True only between an onVadError and the next event that clears it.
     */
    public boolean isVadErrorOccurred() {
        return isVadErrorOccurred;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches InstanceHolder, and JVM
     * class initialisation makes that happen once.
     */
    private static class InstanceHolder {
        public static LenovoSpeechRecognizer instance = new LenovoSpeechRecognizer();
    }

    /**
     * Private so that getInstance is the only way to obtain a recognizer.
     */
    private LenovoSpeechRecognizer() {
    }

    public static LenovoSpeechRecognizer getInstance() {
        return InstanceHolder.instance;
    }
}

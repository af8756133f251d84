/*
 * Runs as an Android RecognitionService and turns each client listening session into a recognition
 * run. The components are built once in onCreate: a microphone manager, the Cmd and Iat decoders
 * under a decoder manager, and a recognition controller over these, each used through
 * MethodTrackLog.createProxy. onStartListening builds a Config from the intent, opens the
 * singleton VoiceActivationDetector with this service as its listener, and starts the controller
 * with a per-session callback wrapper. Audio runs in a loop: the controller hands buffers to the
 * wrapper, the wrapper writes them to the VAD, and the VAD's VadListener calls land here and go
 * back to the controller.
 */
package com.lenovo.lasf.speech;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.speech.RecognitionService;

import com.lenovo.lasf.speech.db.LasfDBHelper;
import com.lenovo.lasf.track.MethodTrackLog;
import com.lenovo.lasf.util.Arrays;
import com.lenovo.lasf.util.EventsTool;
import com.lenovo.lasf.util.LasfFactory;
import com.lenovo.lasf.util.Log;
import com.lenovo.speech.vad.VoiceActivationDetector;

@Deprecated
public class LenovoSTT extends RecognitionService implements VadListener {
    protected final static String TAG = "LasfService";

    /**
     * Application context published in onCreate for code without a service reference; it stays
     * null until the service has been created.
     */
    public static Context sContext;

    private RecognitionController recognitionController;
    private Config mConfig;

    /**
     * Set to the running service in onCreate and not cleared in onDestroy. So getInstance returns
     * null before the first onCreate and keeps returning the last instance afterwards.
     */
    private static LenovoSTT instance;

    /**
     * Wrapper for the most recently started session; onStopListening and onCancel build their own
     * wrappers instead of reusing it.
     */
    private LasfServiceRecognitionControllerListener controllerListener;

    private ActivityManager mActivityManager;
    
    /**
     * Vad是否发生错误，根据目前的逻辑，在每一次beginningOfSpeech开始时重置此标志
     */
    private boolean isVadErrorOccurred = false;

    public static LenovoSTT getInstance() {
        return instance;
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
        // unInit failures are logged and swallowed so that super.onDestroy still runs.
        try {
            if (recognitionController != null) {
                recognitionController.unInit();
            }
        } catch (Exception e) {
            Log.w(TAG, "unInit rc except, " + e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.setLogLevel(Log.logLevel);
        Log.i(TAG, "onCreate");
        instance = this;
        LenovoSTT.sContext = getApplicationContext();

        LasfDBHelper.initDB(this);

        isVadErrorOccurred = false;

        mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Wiring goes bottom-up: the microphone manager and both decoders first, then the decoder
        // manager over the two decoders, then the controller over the microphone and decoder
        // managers.
        MicrophoneManager microphoneManager = new MethodTrackLog<MicrophoneManager>(new MicrophoneManagerImpl()).createProxy(MicrophoneManager.class);

        Decoder decoderCmd = new MethodTrackLog<Decoder>(new LasfWebCmdDecoderImpl(this)).createProxy(Decoder.class);
        Decoder decoderIat = new MethodTrackLog<Decoder>(new LasfWebIatDecoderImpl(this)).createProxy(Decoder.class);
        DecoderManager decoderManager = new MethodTrackLog<DecoderManager>(new DecoderManagerImpl(decoderCmd, decoderIat)).createProxy(DecoderManager.class);

        recognitionController = new MethodTrackLog<RecognitionController>(new RecognitionControllerImpl(microphoneManager, decoderManager)).createProxy(RecognitionController.class);

        Log.i(TAG, "onCreate finished");
    }

    /**
     * The flag set here stays true until a session start, onBeginningOfSpeech, onBeginPieceOfData
     * or onEndOfSpeech clears it; the code is passed on to the controller unchanged.
     */
    public void onVadError(int vadError) {
        Log.d(TAG, "onVadError");
        isVadErrorOccurred = true;

        if (recognitionController != null) {
            recognitionController.onVadError(vadError);
        }
    }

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

    public void sendVoiceData(byte[] data, int begin, int end) {

    }

    /**
     * Speex-encoded and raw audio arrive from the VAD through separate controller entry points;
     * begin and end bound the valid bytes of data.
     */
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
     * Unlike the other begin and end events, this one leaves the VAD error flag untouched.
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

    @Override
    protected void onStartListening(Intent intent, Callback listener) {
        // Any failure from here on, including Config parsing, VAD open or controller start, is
        // reported to the client through listener.error. A LasfException supplies its own code,
        // any other exception yields 19999, and a RemoteException raised while reporting is
        // dropped.
        try {
            Log.i(TAG, "onStartListening(...)");//voice call per time

            isVadErrorOccurred = false;

            // Cleared first so that if Config construction throws, later stop or cancel calls see
            // null rather than the previous session's config.
            mConfig = null;

            // get client package
            String clientPkg = null;
            // Callback.getCallingUid exists from API 28; below it the caller stays unknown.
            String[] callerPkgs = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                    ? getPackageManager().getPackagesForUid(listener.getCallingUid()) : null;
            // Only the first package of the uid is used. A uid shared by several packages
            // therefore reports one of them, and a null or empty lookup falls back to unknown.
            if (callerPkgs != null && callerPkgs.length > 0) {
                clientPkg = callerPkgs[0];
            }
            if (clientPkg == null) {
                clientPkg = "unknown";
            }
            // client version
            String clientVer = getClientPkgVer(clientPkg);

            // track event of client usage.
            String label = "" + clientPkg;
            // Counts one task event per session, labelled with the caller package.
            EventsTool.trackEvent("task", label, "", 1);

            mConfig = new Config(intent);
            // Values already carried by the intent's Config take precedence; the caller-derived
            // package and version only fill fields left null.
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
            // session's objects.
            LasfFactory.setContinuousRecognition(mConfig.basic.isContinuousRecognition);
            Log.d(TAG, "recognitionController  start");
            controllerListener = new LasfServiceRecognitionControllerListener(mConfig, listener);
            // The VAD is configured and opened before the controller starts, so this service is
            // already its listener when the first buffers come through bufferReceived.
            VoiceActivationDetector vad = VoiceActivationDetector.getInstance();
            vad.setVadListener(this);
            vad.setCheckBegin(true);
            vad.open(true, mConfig);
            recognitionController.start(mConfig, controllerListener);
        } catch (LasfException e) {
            try {
                listener.error(e.getErrorCode());
            } catch (RemoteException e1) {
            }
            Log.w(TAG, "onStartListening error: " + e.getMessage());
        } catch (Exception e) {
            try {
                listener.error(19999);
            } catch (RemoteException e1) {
            }
            Log.w(TAG, "onStartListening error: " + e.getMessage());
        }
    }

    /**
     * 获取调用客户端版本
     */
    private String getClientPkgVer(String clientPkg) {
        String version = "unknown";
        if (clientPkg != null) {
            PackageManager pkgMgr = getPackageManager();
            try {
                PackageInfo pkgInfo = pkgMgr.getPackageInfo(clientPkg, PackageManager.GET_ACTIVITIES);
                version = pkgInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    @Override
    protected void onCancel(Callback listener) {
        Log.i(TAG, "onCancel(...)");
        // The fresh wrapper only records the cancel event; the VAD is closed before the controller
        // is told to cancel.
        LasfServiceRecognitionControllerListener wrapper = new LasfServiceRecognitionControllerListener(mConfig, listener);
        wrapper.cancel();
        VoiceActivationDetector.getInstance().close();
        recognitionController.cancel(wrapper);// cancel recognize func.
    }

    @Override
    protected void onStopListening(Callback listener) {
        Log.i(TAG, "onStopListening(...)");
        // This wrapper has fresh flags, so its checkCallbackStatus sends endOfSpeech only for a
        // beginning it delivered itself.
        recognitionController.stop(new LasfServiceRecognitionControllerListener(mConfig, listener));
    }

    /**
     * Adapts controller callbacks to the platform Callback for one session. It remembers whether
     * beginningOfSpeech and endOfSpeech were delivered, so results and error can first close an
     * open speech segment. Exceptions from the client are printed and not rethrown.
     */
    private static class LasfServiceRecognitionControllerListener implements RecognitionControllerListener {

        private final Config config;

        private final Callback target;

        private boolean called_beginningOfSpeech;

        private boolean called_endOfSpeech;

        public LasfServiceRecognitionControllerListener(Config config, Callback target) {
            this.config = config;
            this.target = target;
        }

        @Override
        public void beginningOfSpeech() {
            Log.d(TAG, "LasfServiceRecognitionControllerListener callback beginningOfSpeech()");
            try {
                called_beginningOfSpeech = true;
                target.beginningOfSpeech();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void bufferReceived(byte[] buffer, int begin, int end) {
            Log.d(TAG, "LasfServiceRecognitionControllerListener callback bufferReceived()");
            byte[] data = buffer;

            // For example, a 4096-byte buffer with end 1280 becomes a copy cut to 1280 bytes, and
            // begin is passed unchanged. An array whose length already equals end is written
            // without copying.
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
                target.endOfSpeech();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void error(int error) {
            // The new Exception is passed only so the log carries the stack of whoever reported
            // the error.
            Log.d(TAG, "callback error(" + error + ")", new Exception("error-" + error));
            try {
            	// Must run before target.error so the client hears the end of speech before the
            	// terminal callback.
            	checkCallbackStatus();
                target.error(error);
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // track event of error.
            String label = "error-" + error;
            // For error 3 the label is error-3.
            EventsTool.trackEvent("speech", label, "", 1);
        }

        @Override
        public void partialResults(Bundle partialResults) {
            try {
                target.partialResults(partialResults);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void readyForSpeech() {
            Log.d(TAG, "callback readyForSpeech()");
            try {
                // Always sends an empty Bundle, so no readiness parameters reach the client.
                target.readyForSpeech(new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void results(Bundle results) {
            Log.d(TAG, "callback results(" + results + ")");
            try {
            	checkCallbackStatus();
                target.results(results);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // track event of notifying the result.
            String engineType = results.getString("engine_fullname");
            // A Bundle without engine_fullname gives the label success-null.
            String label = "success-" + engineType;
            EventsTool.trackEvent("speech", label, "" + engineType, 1);
        }

        @Override
        public void rmsChanged(float rmsdB) {
            Log.d(TAG, "callback rmsChanged");
            try {
                target.rmsChanged(rmsdB);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void cancel() {
            // Records a tracking event only; nothing is sent to the client Callback.
            Log.d(TAG, "callback cancel");
			// track event of cancel.
            EventsTool.trackEvent("speech", "cancel", "", 1);
        }

        /** 检查callback的状态 */
        private void checkCallbackStatus() {
        	Log.d(TAG, "callback checkCallbackStatus");

        	// Example: beginningOfSpeech was delivered, endOfSpeech not yet, and then error
        	// arrives. endOfSpeech is sent first and sets its flag, so a later terminal call on
        	// the same wrapper adds nothing.
        	if(called_beginningOfSpeech && !called_endOfSpeech) {
        		endOfSpeech();
        	}
        }
    }

    /**
     * True only between an onVadError and the next event that clears it.
     */
    public boolean isVadErrorOccurred() {
    	return isVadErrorOccurred;
    }
}

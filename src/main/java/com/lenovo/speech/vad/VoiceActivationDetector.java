/*
 * Runs voice activity detection on a background worker thread, using one shared instance. Callers
 * push raw PCM bytes through write into a fixed ring buffer. A HandlerThread reads the buffer back
 * in 3200-byte blocks and passes each block to the listener and to the native detector. It then
 * reports beginning and end of speech, encoded output and errors to the listener. open resets the
 * buffer cursors and posts MSG_OPEN, which builds and configures the native instance and loops in
 * doDetecting until isRunning drops or a terminating event arrives. close and release post
 * MSG_CLOSE, which tears the native instance down after that loop returns.
 */
package com.lenovo.speech.vad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.lenovo.lasf.speech.Config;
import com.lenovo.lasf.speech.LasfException;
import com.lenovo.lasf.speech.VadListener;
import com.lenovo.lasf.util.Log;
import com.lenovo.levoice.libmfe.JNI;
import com.lenovo.levoice.libmfe.TrackMfeJni;

import java.util.Arrays;

/**
 * handleMessage runs on the work thread, so every native call and the whole detection loop happen
 * there, never on the caller's thread.
 */
public class VoiceActivationDetector implements VadManager, Handler.Callback {
    private static final String TAG = "VoiceActivationDetector";
    private static final int MSG_OPEN = 1;
    private static final int MSG_CLOSE = 2;
    private static final int MSG_CANCEL = 3;

    /**
     * The writer and reader share audioBuffer through these two cursors. writeIndex is the next
     * slot to fill and readIndex the next slot to read. Each cursor wraps back to 0 only when it
     * reaches MAX_BUFFER_SIZE.
     */
    private static final int MAX_BUFFER_SIZE = 640000;
    private byte[] audioBuffer = new byte[MAX_BUFFER_SIZE];
    private volatile int writeIndex = 0;
    private volatile int readIndex = 0;

    /**
     * lasf sdk层VadListener
     */
    private VadListener vadListener;
    /**
     * 标识是否运行
     */
    private volatile boolean isRunning;
    private boolean isSpeexType = true;
    /**
     * sdk层调用vad传入的参数
     */
    private boolean mCheckBegin = false; // 是否检测开始
    /**
     * Set by cancel and cleared by open. It only stops processError from calling onVadError;
     * speech and buffer callbacks keep firing.
     */
    private boolean cancelCallback; // cancel开关
    private Config vadConfig;

    /**
     * While set, an end-of-speech event resets the speaking state instead of ending the session.
     * The next start-of-speech event clears it.
     */
    private boolean isRetryVAD = false;

    private TrackMfeJni jniDetector = new JNI();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workHandler;
    private HandlerThread workThread;

    /**
     * Private so the only instance comes from getInstance.
     */
    private VoiceActivationDetector(){

    }

    /**
     * 设置VAD事件监听器
     *
     * @param listener
     */
    @Override
    public void setVadListener(VadListener listener) {
        vadListener = listener;
    }

    /**
     * 设置编码类型
     *
     * @param isSpeex true speex编码类型，否则PCM类型，默认是speex
     */
    @Override
    public void setIsSpeex(boolean isSpeex) {
        isSpeexType = isSpeex;
    }

    @Override
    public void open(boolean checkBegin, Config config) {
        Log.d(TAG, "open");
        // A second open while running is ignored, so an active session keeps its buffer contents
        // and configuration.
        if (isRunning) return;

        vadConfig = config;
        isRunning = true;

        cancelCallback = false;
        // The cursors are reset before MSG_OPEN is posted, so the worker starts on an empty
        // buffer.
        writeIndex = 0;
        readIndex = 0;

        // The thread and handler are created lazily and reused across open and close. release
        // nulls both, so the next open starts fresh ones.
        if (workThread == null) {
            workThread = new HandlerThread("VAD");
            workThread.start();
            Log.i(TAG, "vad work thread started");
        }

        if (workHandler == null) {
            workHandler = new Handler(workThread.getLooper(), this);
            Log.d(TAG, "vad work handler created");
        }

        workHandler.sendMessage(Message.obtain(workHandler, MSG_OPEN));
    }

    /**
     * 检测器状态
     *
     * @return true 正在进行语音检测， false 未进行
     */
    @Override
    public boolean isOpened() {
        return isRunning;
    }

    @Override
    public void write(byte[] buffer, int offset, int size) {
        if (!isRunning) return;

        // Copies byte by byte. For example, offset 10 and size 5 copies buffer[10] through
        // buffer[14].
        for (int i = offset; i < offset + size; i++) {
            byte b = buffer[i];
            // At the end of the buffer, the writer waits, polling every 100 ms, until the reader
            // has wrapped readIndex to 0. Only then does it restart at slot 0. If the session
            // stops during the wait, the remaining bytes are dropped.
            if (writeIndex == MAX_BUFFER_SIZE) {
                while (readIndex != 0) {
                    if (!isRunning) return;
                    Log.d(TAG, "wait for data consumption");
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                writeIndex = 0;
            }
            audioBuffer[writeIndex++] = b;
        }
    }

    @Override
    public void close() {
        Log.d(TAG, "close");
        // Only clears isRunning; doLoop's detection loop sees this on its next check and stops the
        // native detector itself. Because the handler queue is sequential, MSG_CLOSE is handled
        // only after doDetecting has returned.
        if (!isRunning) return;
        isRunning = false;

        workHandler.sendMessage(Message.obtain(workHandler, MSG_CLOSE));
    }

    @Override
    public void release() {
        // quitSafely lets the MSG_CLOSE posted just before it still run before the looper exits.
        isRunning = false;
        if (workHandler != null) {
            workHandler.sendMessage(Message.obtain(workHandler, MSG_CLOSE));
            workHandler = null;
        }

        if (workThread != null) {
            workThread.quitSafely();
            workThread = null;
        }
    }

    @Override
    public void setCheckBegin(boolean checkBegin) {
        mCheckBegin = checkBegin;
    }

    @Override
    public void cancel() {
        cancelCallback = true;
    }

    @Override
    public void retryVAD() {
        isRetryVAD = true;
    }

    /**
     * MSG_OPEN occupies the work thread for the whole session. Any message code other than open or
     * close throws.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_OPEN:
                startVadJni();
                doDetecting();
                break;
            case MSG_CLOSE:
                stopVadJni();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + msg.what);
        }
        return false;
    }

    private void doDetecting() {
        boolean printHeader = true;
        boolean isSpeaking = false;
        byte[] vadOut = null;
        byte[] output = null;
        int pcmBlockSize = 3200;
        int eventType;
        while (isRunning) {
            // Until the first encoded header has been seen, both cursors at zero mean nothing has
            // been written yet, so the loop polls every 5 ms.
            if (printHeader && 0 == writeIndex && 0 == readIndex) try {
                Thread.sleep(5);
                continue;
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
                continue;
            }

            // Waits for a full block. For example, writeIndex 5000 and readIndex 3200 leave 1800
            // bytes, fewer than 3200, so the loop sleeps 50 ms.
            if (writeIndex - readIndex < pcmBlockSize) try {
                Thread.sleep(50);
                continue;
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
                continue;
            }

            if (null == vadOut || vadOut.length != pcmBlockSize)
                vadOut = new byte[pcmBlockSize];

            /*
             * copy out data
             */
            for (int i = 0; i < vadOut.length; ++i) {
                vadOut[i] = audioBuffer[readIndex];
                ++readIndex;
                // After reading the last slot, readIndex wraps to 0, which releases a writer
                // waiting in write. The reader then waits until that writer has reset writeIndex
                // from MAX_BUFFER_SIZE.
                if (readIndex == MAX_BUFFER_SIZE) {
                    readIndex = 0;
                    while (writeIndex == MAX_BUFFER_SIZE) try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            int datalen = vadOut.length;
            // The raw block goes to the listener first, then to the native detector. Any exception
            // skips detection for this block.
            try {
                if (vadListener != null) {
                    vadListener.onAudioBufferReceived(vadOut, 0, datalen);
                }
                jniDetector.mfeSendDataByte(vadOut, datalen);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
                continue;
            }

            // The output buffer holds 100 blocks, which is 320000 bytes for a 3200-byte block. It
            // is reallocated only when too small and otherwise zeroed for reuse.
            if (null == output || output.length < vadOut.length * 100) {
                output = new byte[vadOut.length * 100];
            } else {
                Arrays.fill(output, (byte) 0);//置空缓存
            }
            eventType = jniDetector.mfeDetect();
            Log.v(TAG, "feed data size: " + datalen + ", speaking: " + isSpeaking + ", mfe return: " + eventType);

            /*
             * VAD begin speech event
             */
            if (1 == eventType && !isSpeaking)  {
                if(mCheckBegin){
                    if(isRetryVAD){
                        isRetryVAD =false;
                    }

                    if (vadListener != null) {
                        try {
                            vadListener.onBeginningOfSpeech();
                        } catch (LasfException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
                    isSpeaking = true;
                }
            }

            /*
             * VAD speex encode data
             */
            if (isSpeaking || !mCheckBegin) {
                // Drains encoded data until the native call returns 0 or less. In check-begin mode
                // this happens only after speech has begun; otherwise it happens on every block.
                // The first chunk longer than 4 bytes has its leading four bytes logged once.
                while (true) {
                    int ret = jniDetector.mfeGetCallbackData(output, output.length);
                    if (printHeader && ret > 4) {
                        printHeader = false;
                        Log.d(TAG, "Header: " + output[0] + ", " + output[1] + ", " + output[2] + ", " + output[3] + "; Length: " + ret);
                    }
                    if (ret > 0) {
                        try {
                            if (vadListener != null) vadListener.onSpeexBufferReceived(output, 0, ret);
                        } catch (LasfException e) {
                            Log.e(TAG, e.getMessage());
                        }
                    } else break;
                }//end while
            }

            /*
             * VAD end speech event
             */
            if ((2 == eventType || 5 == eventType || 6 == eventType || 3 == eventType)
                            && isSpeaking && mCheckBegin)  {
                Log.d(TAG, " VadManagerImpl  onEndOfSpeech " + vadListener);
                if(isRetryVAD) {
                    isSpeaking = false;
                    continue;
                } else {
                    try {
                        vadListener.onEndOfSpeech();
                    } catch (LasfException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    break;
                }
            }

            final int MFE_ERROR_SPEECH_TIMEOUT = 6;
            // Event type 2 arriving before any speech in check-begin mode is reported as error
            // code 6 and ends the session.
            if( !isRetryVAD && 2 == eventType && !isSpeaking && mCheckBegin) {
                processError(MFE_ERROR_SPEECH_TIMEOUT);
                break;
            }

            // Reached only when the end-of-speech branch did not handle the event. Any negative or
            // above-2 event in check-begin mode then ends the session with code 6.
            if ((eventType > 2 || eventType < 0) && mCheckBegin) {
                Log.w(TAG, " VadManagerImpl  LasfException d " + eventType + " thead ");
                processError(MFE_ERROR_SPEECH_TIMEOUT);
                break;
            }

            // If close was called during this block, the session ends here. In check-begin mode
            // with no speech yet, error code 6 is reported first.
            if (!isRunning) {
                if (!isSpeaking && mCheckBegin) processError(MFE_ERROR_SPEECH_TIMEOUT);
                break;
            }
        }
        // Clearing the flag makes write reject data and lets a later open start a new session.
        isRunning = false;
        stopVadJni();
    }

    private void processError(int error) {
        // Errors are dropped after cancel until the next open, or when no listener is set.
        if (!cancelCallback && vadListener != null) {
            try{
                vadListener.onVadError(error);
            }catch (LasfException e){
                Log.e(TAG,e.getMessage());
            }

            Log.d(TAG, "vad error: " + error);
        } else {
            Log.d(TAG, "no callback for error %s", error);
        }

    }

    /**
     * Applies fixed native parameters. A common set comes first, then one of two sets chosen by
     * mCheckBegin. It must run after mfeCreateInstance and before mfeInit, as startVadJni orders
     * it.
     */
    private void setVadParam() {
        Log.d(TAG, "setVadParam");
        jniDetector.mfeSetParam(1, 800);
        jniDetector.mfeSetParam(6, 60);
        jniDetector.mfeSetParam(7, 30);
        jniDetector.mfeSetParam(11, 200);
        jniDetector.mfeSetParam(13, 25);
        jniDetector.mfeSetParam(12, 30);

        jniDetector.mfeSetParam(4, 25);
        if (mCheckBegin) {
            Log.i(TAG, " vad mode cmd");
            jniDetector.mfeSetParam(44, 0);
            jniDetector.mfeSetParam(10, 0);
            jniDetector.mfeSetParam(8, 25);
            jniDetector.mfeSetParam(2, 1000);
            jniDetector.mfeSetParam(5, 16);
            jniDetector.mfeSetParam(3, 60);
        } else {
            jniDetector.mfeSetParam(44, 1);
            jniDetector.mfeSetParam(10, 0);
            jniDetector.mfeSetParam(8, 0);
            jniDetector.mfeSetParam(5, 60);
            jniDetector.mfeSetParam(2, 6000);
            jniDetector.mfeSetParam(3, 200);
            jniDetector.mfeSetParam(9,120);
        }

        jniDetector.mfeSetLogLevel(0);
    }

    private void startVadJni() {
        Log.d(TAG, "startVadJni");
        jniDetector.mfeCreateInstance();
        setVadParam();
        // The second mfeInit argument is chosen by the encoding set through setIsSpeex. The 16000
        // matches the 16 kHz input described for write.
        if (isSpeexType) {
            jniDetector.mfeInit(16000, 7);
        } else {
            jniDetector.mfeInit(16000, 5);
        }
        jniDetector.mfeOpen();
        jniDetector.mfeStart();
    }

    private void stopVadJni() {
        Log.d(TAG, "stopVadJni");
        // Tears down in the reverse order of startVadJni.
        jniDetector.mfeStop();
        jniDetector.mfeClose();
        jniDetector.mfeExit();
        jniDetector.mfeDestroyInstance();
    }

    static {
        // Loads the native library when the class is initialized, before any JNI call can happen.
        System.loadLibrary("mfe_v1");
    }

    private static VoiceActivationDetector instance;

    public static VoiceActivationDetector getInstance() {
        // Lazily creates the single instance under the class lock, checking twice so that later
        // calls skip locking.
        if (instance == null) {
            synchronized (VoiceActivationDetector.class) {
                if (instance == null) instance = new VoiceActivationDetector();
            }
        }
        return instance;
    }
}

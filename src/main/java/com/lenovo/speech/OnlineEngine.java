/*
 * A singleton speech engine that streams recorded PCM audio through a voice-activity detector
 * (VAD). The VAD's Speex-encoded output is written into a pipe, and a background worker reads the
 * pipe and posts the audio in packets to the recognition service. start() builds a fresh pipe and
 * queue, opens the VAD, optionally starts the recorder, and launches the worker either at once or,
 * in VAD short scenes, when speech begins. Raw PCM is also copied to a temporary file, which
 * stopRecord turns into a WAV when a path was configured. Runs of all-zero buffers pause and later
 * resume the session. Text-to-speech runs separately on its own HandlerThread. init must run
 * first, because it sets the context, the temp path and the VAD manager that later calls rely on.
 */
package com.lenovo.speech;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lenovo.lasf.speech.LasfException;
import com.lenovo.lasf.speech.LenovoSTT;
import com.lenovo.lasf.speech.VadListener;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.StringUtil;
import com.lenovo.speech.audio.IAudioRecord;
import com.lenovo.speech.audio.PcmRecord;
import com.lenovo.speech.io.LasfPipedInputStream;
import com.lenovo.speech.io.LasfPipedOutputStream;
import com.lenovo.speech.io.StreamQueue;
import com.lenovo.speech.io.SupportInterruptInputStream;
import com.lenovo.speech.net.HttpConnectUtil;
import com.lenovo.speech.net.LasfClient;
import com.lenovo.speech.tts.TTSListener;
import com.lenovo.speech.tts.TextToSpeechImpl;
import com.lenovo.speech.util.AudioUtils;
import com.lenovo.speech.util.FileUtils;
import com.lenovo.speech.util.NetWorkUtils;
import com.lenovo.speech.vad.VadManager;
import com.lenovo.speech.vad.VoiceActivationDetector;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

/**
 * Registered as the recorder's DataListener, so every PCM buffer and volume change from the
 * IAudioRecord arrives in onAudioDataAvailable and onVolumeChanged.
 */
public class OnlineEngine implements IAudioRecord.DataListener {
    /**
     * Error codes delivered through sendErrorMessage to both the recognition and NLU listeners;
     * the numbering skips 1 and 2.
     */
    public static final int ERROR_UNKNOWN = 0;  // 未知错误
    public static final int ERROR_VAD = 3;  // Vad错误
    public static final int ERROR_NETWORK_CLIENT = 4;  // 本地网络错误
    public static final int ERROR_NETWORK_SERVER = 5;  // 服务端错误
    public static final int ERROR_NETWORK_TRAFFIC = 6;  // 网络流量错误
    public static final int ERROR_ASR_BREAKED = 7;  // 异常断开连接
    public static final int ERROR_NO_NETWORK = 8;  // 网络中断
    public static final int ERROR_NETWORK_TIME_OUT = 9;  // 网络超时
    private static final String TAG = "OnlineEngine";
    private Context mContext;
    private RecognitionListener mListener;
    /**
     * TTS state is created by initSpeech; release quits the thread and clears the handler, so the
     * next speak rebuilds it.
     */
    private TextToSpeechImpl mTts;
    private Handler ttsHandler;
    private HandlerThread ttsThread;
    /**
     * Written by speak before the runnable is posted, then read by speakRunnable on the TTS
     * thread.
     */
    private String requestText;
    private int volume;
    private int taskId;

    /**
     * Either supplied through setAudioRecord or created as a PcmRecord on the first startRecord.
     */
    private IAudioRecord mAudioRecord;
    /**
     * Selects mode 1 in getCurrentMode and makes the worker wait 100 ms before reading.
     */
    private boolean mIsFileMode;
    private VolumeListener mVolumeListener;
    private AsrListener mAsrListener;
    /**
     * Counts consecutive all-zero PCM buffers. It stays at 300 while a session is paused for
     * silence, which is how onAudioDataAvailable knows to resume.
     */
    private int mEmptySize = 0;
    /**
     * Replaced on every start; it carries the reader end of the new pipe to the worker that pops
     * it.
     */
    private StreamQueue mStreamQuene;
    /**
     * Volatile because it is read by the recorder callback, the VAD callbacks and the worker
     * thread, and written by start and stop.
     */
    private volatile boolean mIsRunning = false;
    /**
     * Writer end of the session pipe. Closing it in stop gives the worker's reader end-of-stream,
     * which triggers the last packet.
     */
    private OutputStream mWritingStream;

    private VadManager mVadManager;
    private long downTime;
    /**
     * Set by the worker when the stream ends or the engine stops; start resets it for the next
     * session.
     */
    private boolean isLastData = false;

    /**
     * Receives every raw PCM buffer while a WAV path or directory is configured; otherwise null.
     */
    private FileOutputStream mPcmOutputStream;
    private String mTmpPcmFilePath;
    private String mWavFilePath;
    /**
     * Per-session WAV path built from the directory and downTime in startRecord.
     */
    private String mWavFileCompletePath;

    private String mWaveDirPath;
    private VadStateListener mVadStateListener;
    private boolean mSetAudioRecord = false;
    private boolean mEnglishSource = false;
    private boolean mIsShortSpeech = false;
    /**
     * Holds the final text segments of the current long-speech session in modes 0 and 1; start
     * clears it.
     */
    private final StringBuffer mResultBuffer = new StringBuffer();
    /**
     * When true the worker is started by onBeginningOfSpeech instead of by start.
     */
    private boolean mNeedVad = false;
    private boolean mNeedNlu = false;
    private NluResultListener mNluListener;

    /**
     * Set by sendErrorMessage in mode 0 so the worker drops the final onResult once; cleared by
     * stop and by the worker when it consumes it.
     */
    private boolean mFoundError = false;
    /**
     * A single shared instance, so that removeCallbacks in speak can cancel a request that has
     * been posted but has not yet run.
     */
    private final Runnable speakRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // Empty text is only logged; nothing is spoken.
                if (!StringUtil.isEmpty(requestText)) {
                    mTts.speak(requestText, AudioManager.STREAM_MUSIC, volume);
                } else {
                    Log.d(TAG, "speak content is empty: ");
                }
            } catch (Exception e) {
                Log.e(TAG, "speak runnable error: " + e.getMessage());
            }
        }
    };

    /**
     * Private so the only instance comes from getInstance.
     */
    private OnlineEngine() {

    }

    /**
     * Holder idiom: the JVM creates the instance lazily and once, on the first getInstance, under
     * class-initialisation locking.
     */
    private static class InstanceHolder {
        private static final OnlineEngine instance = new OnlineEngine();
    }

    public static OnlineEngine getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 流式录音识别初始化
     *
     * @param context 上下文
     */
    public void init(Context context) {
        Log.i(TAG, "init,  " + context.getPackageName());
        Log.i(TAG, "current version : 1.1.17");

        // Keeps the application context, which outlives the caller's context and is used later by
        // startRecord, the HTTP requests and connectivity checks.
        mContext = context.getApplicationContext();

        // Fixed file name, so each recording overwrites the previous temporary PCM.
        mTmpPcmFilePath = FileUtils.getSafeCacheDir(context).getAbsolutePath() + "/" + "tmp.pcm";

        // The shared VAD is set to emit Speex frames, which arrive in
        // mVadListener.onSpeexBufferReceived and are forwarded to the pipe.
        mVadManager = VoiceActivationDetector.getInstance();
        mVadManager.setIsSpeex(true);
        mVadManager.setVadListener(mVadListener);

        mEmptySize = 0;
        // Resets logging to INFO on every init; setDebugLog can later raise it to VERBOSE.
        com.lenovo.lasf.util.Log.setLogLevel(android.util.Log.INFO);
    }

    /**
     * tts初始化
     */
    public void initSpeech(Context context, int voice, int speed) {
        Log.i(TAG, "initSpeech" + context.getPackageName());
        Log.i(TAG, "speed : " + voice + " pitch : " + speed);
        // Each call builds a new TTS object and applies the voice and speed parameters.
        mTts = new TextToSpeechImpl();
        mTts.init(context);
        mTts.setTtsParameter(voice, speed);
        LenovoSTT.sContext = context;
        // The thread and handler are created only once and are reused across later initSpeech
        // calls until release clears them.
        if (ttsThread == null) {
            ttsThread = new HandlerThread("tts-thread");
            ttsThread.start();
        }
        if (ttsHandler == null)
            ttsHandler = new Handler(ttsThread.getLooper());
    }

    /*
    * tts文本朗读
    *
    * @param text 朗读文本
    * @param volume 朗读音量
    * @param listener 朗读回调
    *
    * */
    public void speak(String text, int volume, TTSListener listener) {
        // Falls back to default parameters 5 and 5 using the context stored by init, so init must
        // have run before the first speak.
        if (ttsHandler == null || mTts == null) {
            Log.i(TAG, "ttsHandler or mTts is empty");
            initSpeech(mContext, 5, 5);
        }
        try {
            // Drops any pending request and stops current playback before swapping text, volume
            // and listener, so only the newest text is spoken.
            ttsHandler.removeCallbacks(speakRunnable);
            mTts.stop();   // stop old task
            requestText = text;
            this.volume = volume;
            mTts.setTTSListener(listener);
            ttsHandler.post(speakRunnable);
            // Marks playback as active immediately, before the posted runnable has run on the TTS
            // thread.
            mTts.setPlaying(true);
        } catch (Exception e) {
            Log.e(TAG, "speak: " + e.getMessage());
        }
    }

    /*
    * 停止tts播报
    *
    * */
    public void stopSpeech() {
        // Any exception, including a call before initSpeech, is logged; the playing flag is
        // cleared only on that failure path.
        try {
            Log.i(TAG, "stopSpeech: ");
            mTts.stop();
        } catch (Exception e) {
            Log.e(TAG, "stopSpeech: ", e);
            if (mTts != null)
                mTts.setPlaying(false);
        }
    }

    /*
    * 开始识别
    *
    * @throw RuntimeException 未设置authKeyLenovo或者authKeySecret
    * */
    public void start() throws RuntimeException {
        // Public start also starts recording; the private start(false) leaves the recorder running
        // for resumes.
        start(true);
    }

    /*
    * 开始录音
    * */
    public void startRecord() {
        Log.i(TAG, "startRecord: ");
        // The default recorder is created only when none was supplied.
        if (mAudioRecord == null) {
            Log.i(TAG, "mAudioRecord == null");
            // default: use PcmRecord
            mAudioRecord = new PcmRecord(true);
        }
        // The listener is attached before start so that the first buffers reach
        // onAudioDataAvailable.
        mAudioRecord.setListener(this);
        mAudioRecord.init(mContext);
        mAudioRecord.start();

        // Names the file after downTime, for example directory "/rec" with downTime 12345 gives
        // "/rec/12345.wav". downTime comes from the latest start, which runs before startRecord in
        // start(true).
        mWavFileCompletePath = TextUtils.isEmpty(mWaveDirPath) ? null : mWaveDirPath  + "/" + downTime + ".wav";
        // PCM capture is enabled when either a fixed file or a directory is configured; with
        // neither, the stream is null.
        mPcmOutputStream = (TextUtils.isEmpty(mWavFilePath)&& TextUtils.isEmpty(mWaveDirPath)) ? null
                : FileUtils.createOutputStream(mTmpPcmFilePath);
    }

    /**
     * autoRecord is false when the session restarts after a silence pause or a socket timeout,
     * because the recorder is still running then.
     */
    private void start(boolean autoRecord) throws RuntimeException {
        Log.i(TAG, "start : " + autoRecord);
        // A second start while running is ignored, so it does not reset the pipe or buffer.
        if (mIsRunning) {
            Log.w(TAG, "start: already running");
            return;
        }
        // Throws before any state changes if credentials are missing.
        checkAuthority();
        mIsRunning = true;
        isLastData = false;
        mResultBuffer.delete(0, mResultBuffer.length());
        downTime = System.currentTimeMillis();
        try {
            // Each session gets a new queue and a 512 KiB pipe. The worker pops the interruptible
            // reader end, while VAD callbacks write into mWritingStream.
            mStreamQuene = new StreamQueue();
            LasfPipedInputStream inputstream = new LasfPipedInputStream(512 * 1024);
            mWritingStream = new LasfPipedOutputStream(inputstream);
            SupportInterruptInputStream mHttpInputStream;
            mHttpInputStream = new SupportInterruptInputStream(inputstream);
            mStreamQuene.offerStream(mHttpInputStream);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The VAD is opened before recording begins, so the first PCM buffers are processed.
        mVadManager.open(true, null);
        if (autoRecord) {
            startRecord();
        }
        // Without VAD gating the worker starts now and blocks on the pipe until Speex data
        // arrives.
        if (!mNeedVad) {
            new Thread(new HttpDataRunnable()).start();
        }
    }

    private void checkAuthority() {
        // Both static credentials set by setAuthority must be non-empty.
        if (TextUtils.isEmpty(HttpConnectUtil.authKeyLenovo) || TextUtils.isEmpty(HttpConnectUtil.authKeySecret))
            throw new RuntimeException("No acme key or secret key!");
    }

    /*
    * 停止语音识别
    * */
    public void stop() {
        stop(true);
    }

    /*
    * 停止录音
    *
    * @return wav文件路径
    * */
    public String stopRecord() {
        // Stops the recorder, closes the PCM file, then converts it to WAV. A fixed file name
        // takes precedence over the per-session path, and null is returned when neither is set.
        Log.i(TAG, "stopRecord: ");
        if (mAudioRecord != null) {
            mAudioRecord.stop();
        }
        FileUtils.closeSilently(mPcmOutputStream);
        if (!TextUtils.isEmpty(mWavFilePath)) {
            AudioUtils.convertPcmToWav(mTmpPcmFilePath, mWavFilePath);
            return mWavFilePath;
        } else if (!TextUtils.isEmpty(mWavFileCompletePath)) {
            AudioUtils.convertPcmToWav(mTmpPcmFilePath, mWavFileCompletePath);
            return mWavFileCompletePath;
        }
        return null;
    }

    /**
     * stop(false) ends only the network session and VAD and leaves the recorder running; the
     * silence auto-stop and the socket-timeout restart use it.
     */
    private void stop(boolean stopRecord) {
        Log.i(TAG, "stop : " + stopRecord);
        // Not running with a nonzero silence count means the engine is paused after an auto-stop
        // while the recorder is still live, so a full stop must still stop the recorder.
        if (!mIsRunning) {
            Log.w(TAG, "stop: already stopped");
            if (stopRecord && mEmptySize != 0 && mAudioRecord != null) {
                mEmptySize = 0;
                stopRecord();
            }
            return;
        }
        // The count is reset only on a full stop. After stop(false) from the silence path it stays
        // at 300, which lets onAudioDataAvailable resume on the next non-silent buffer.
        if (stopRecord) {
            mEmptySize = 0;
        }
        mIsRunning = false;
        mFoundError = false;
        long cost = System.currentTimeMillis() - downTime;
        try {
            // Closing the writer gives the worker end-of-stream, so it sends the remaining bytes
            // as the last packet.
            if (mWritingStream != null) {
                mWritingStream.close();
                mWritingStream = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (mVadManager != null) {
            // Sessions shorter than 1000 ms are cancelled in the VAD before closing; longer ones
            // are only closed.
            if (cost < 1000)
                mVadManager.cancel();
            mVadManager.close();
        }
        if (stopRecord && mAudioRecord != null) {
            stopRecord();
        }
    }

    /*
    * 语音识别资源释放、并且停止流式录音识别
    * */
    public void release() {
        Log.i(TAG, "release");
        // Also covers a session paused for silence, where mIsRunning is false but the recorder is
        // still running.
        if (mIsRunning || mEmptySize != 0) {
            Log.w(TAG, "release: still running, stop first");
            stop();
        }
        if (mVadManager != null) {
            mVadManager.close();
            mVadManager.cancel();
            mVadManager.release();
        }
        if (mStreamQuene != null) {
            mStreamQuene.close();
            mStreamQuene = null;
        }
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        // Quitting the thread and clearing the handler makes the next speak call initSpeech again.
        if (ttsThread != null) {
            ttsThread.quit();
            ttsThread = null;
        }
        ttsHandler = null;
    }

    /*
    * 设置权限信息,外部调用
    * */
    public void setAuthority(String authKeyLenovo, String authKeySecret) {
        // Stored in static fields used by the HTTP layer; checkAuthority reads them on every
        // start.
        HttpConnectUtil.authKeyLenovo = authKeyLenovo;
        HttpConnectUtil.authKeySecret = authKeySecret;
    }

    /*
    * 设置文件存储路径
    *
    * @param dirPath 音频存储文件夹路径
    * @param fileName 音频文件名
    * */
    public void setAudioFilePath(String dirPath, String fileName) {
        android.util.Log.i(TAG, "setAudioFilePath: " + dirPath);
        // An empty directory clears both paths, which disables PCM capture and WAV conversion.
        if (TextUtils.isEmpty(dirPath)) {
            mWaveDirPath = null;
            mWavFilePath = null;
            return;
        }
        final File targetPath = new File(dirPath);
        // Creates the directory and any parents before it is used.
        targetPath.mkdirs();
        mWaveDirPath = dirPath;
        // With an empty file name the earlier mWavFilePath value is kept.
        if (!TextUtils.isEmpty(fileName)) {
            mWavFilePath = new File(dirPath, fileName).getAbsolutePath();
            Log.i(TAG, "setAudioFilePath: mWavFilePath " + mWavFilePath + " mWaveDirPath " + mWaveDirPath);
        }
    }

    /*
    * 文件识别模式
    *
    * @param fileMode true:文件模式 false：非文件模式
    * */
    public void setFileMode(boolean fileMode) {
        mIsFileMode = fileMode;
    }

    /*
    * 获取引擎状态
    *
    * @return 是否在跑流程
    * */
    public boolean isRunning() {
        return mIsRunning;
    }

    /*
    * 设置语音识别日志打印
    * */
    public void setDebugLog(boolean isDebug) {
        if (isDebug)
            com.lenovo.lasf.util.Log.setLogLevel(android.util.Log.VERBOSE);
        else
            com.lenovo.lasf.util.Log.setLogLevel(android.util.Log.INFO);
    }

    /*
    * 传入录音类
    * apk client 将实现IAudioRecord的类通过该方法传入
    * */
    public void setAudioRecord(IAudioRecord audioRecord) {
        // The recorder can only be swapped between sessions; the flag makes getCurrentMode report
        // mode 2 unless file mode is set.
        if (mIsRunning)
            throw new RuntimeException("Cannot setAudioRecord when engine is running");
        mAudioRecord = audioRecord;
        mSetAudioRecord = true;
    }

    /*
    * 英文识别
    * */
    public void setEnglishSource(boolean isEnglish) {
        if (mIsRunning)
            throw new RuntimeException("Cannot setEnglishSource when engine is running");
        mEnglishSource = isEnglish;
    }

    /*
    * 设置语音识别短识别场景
    * */
    public void setShortScene(boolean isVad, boolean needNlu) {
        // Nothing shown ever resets mIsShortSpeech to false. Short speech lowers the packet
        // threshold from 300 to 128 bytes and stops results from accumulating in mResultBuffer;
        // isVad also tells the VAD to detect the start of speech.
        if (mIsRunning)
            throw new RuntimeException("Cannot setShortScene when engine is running");
        mIsShortSpeech = true;
        mNeedVad = isVad;
        mVadManager.setCheckBegin(mNeedVad);
        mNeedNlu = needNlu;
    }

    /*
    * 语音识别过程中刷新音量大小的回调
    *
    * apk client 通过实现VolumeListener接口来实时获取输入音量大小
    *
    * */
    public void setVolumeListener(VolumeListener volumeListener) {
        mVolumeListener = volumeListener;
    }

    /*
    * 语义识别回调
    *
    * apk client 通过实现NluResultListener接口获得最终语义识别结果
    *
    * */
    public void setNluListener(NluResultListener nluListener) {
        mNluListener = nluListener;
    }

    /*
    * 获得设置的NluResultListener接口
    * */
    public NluResultListener getNluListener() {
        return mNluListener;
    }

    /*
    * 设置语音识别回调
    *
    * apk client 通过实现AsrListener接口获得语音识别结果
    * */
    public void setAsrListener(AsrListener asrListener) {
        mAsrListener = asrListener;
    }

    /*
    * 设置语音识别结果回调
    * */
    public void setListener(RecognitionListener listener) {
        mListener = listener;
    }

    /*
    * 设置Vad回调监听
    *
    * */
    public void setVadStateListener(VadStateListener listener) {
        mVadStateListener = listener;
    }

    public Context getContext() {
        return mContext;
    }

    public int getCurrentMode() {
        // File mode wins over a supplied recorder: for example, file mode plus setAudioRecord
        // gives 1, a supplied recorder alone gives 2, and neither gives 0.
        return mIsFileMode ? 1 : (mSetAudioRecord ? 2 : 0);
    }


    private final VadListener mVadListener = new VadListener() {

        @Override
        public void onAudioBufferReceived(byte[] data, int offset, int length) throws LasfException {
        }

        @Override
        public void onBeginningOfSpeech() throws LasfException {
            Log.d(TAG, "onBeginningOfSpeech");

            // With mNeedVad the worker is launched only here, so no request is sent until speech
            // is detected.
            if (mNeedVad) {
                new Thread(new HttpDataRunnable()).start();
            }
        }

        @Override
        public void onSpeexBufferReceived(byte[] data, int offset, int length) throws LasfException {
            Log.d(TAG, "onSpeexBufferReceived");
            // write data to http
            if (mWritingStream != null) {
                if (length > 0) {
                    try {
                        mWritingStream.write(data, offset, length);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onEndOfSpeech() throws LasfException {
            Log.d(TAG, "onEndOfSpeech: ");
            // Reports the fixed WAV path when one was set, otherwise the per-session path, which
            // may be null.
            if (mVadStateListener != null) {
                mVadStateListener.onVadStop();
                if (TextUtils.isEmpty(mWavFilePath))
                    mVadStateListener.onAudioFilePath(mWavFileCompletePath);
                else
                    mVadStateListener.onAudioFilePath(mWavFilePath);
            }
        }

        @Override
        public void onVadError(int error) throws LasfException {
            // Every VAD error maps to ERROR_VAD with the same message, whatever its code.
            sendErrorMessage(ERROR_VAD, "ERROR_SPEECH_TIMEOUT");
        }

        @Override
        public void onBeginPieceOfData() throws LasfException {

        }

        @Override
        public void onEndPieceOfData() throws LasfException {

        }
    };

    /**
     * Packs the recognizer parameters as extras; a failed package-version lookup is ignored and
     * simply leaves out "speech_pkgv".
     */
    private Intent getRecognizerIntent(String VDM, String SCE) {
        Intent recognizerIntent = new Intent();
        recognizerIntent.putExtra("speech_vdm", VDM);
        recognizerIntent.putExtra("speech_sce", SCE);
        try {
            String packageName = mContext.getPackageName();
            recognizerIntent.putExtra("speech_pkg", packageName);
            recognizerIntent.putExtra("speech_pkgv", mContext.getPackageManager().getPackageInfo(packageName, 0).versionName);
        } catch (Exception e) {
        }

        recognizerIntent.putExtra("is_moto_voice", false);

        recognizerIntent.putExtra("audio_troubleshooting", true);
        recognizerIntent.putExtra("taskId", taskId);
        recognizerIntent.putExtra("city", "");

        return recognizerIntent;
    }

    // PCM Data, callback from IAudioRecord
    @Override
    public void onAudioDataAvailable(byte[] data, int offset, int length) {
        // PCM is written before the running check, so the capture file keeps growing during a
        // silence pause.
        FileUtils.writeSilently(mPcmOutputStream, data, offset, length);
        // While stopped, the buffer is ignored unless the engine is paused (count 300) and the
        // buffer holds sound. After a full stop the count is 0, so every buffer is ignored.
        if (!mIsRunning && (mEmptySize < 300 || isEmpty(data))) {
            return;
        }
        if (isEmpty(data)) {
            mEmptySize++;
            // 60 consecutive silent buffers trigger onSilent once. At 300 the session stops but
            // the recorder keeps running.
            if (mEmptySize == 60) {   // 3s
                if (mAsrListener != null)
                    mAsrListener.onSilent();
            } else if (mEmptySize == 300) {
                Log.i(TAG, "no volume in 15s , stop asr");
                stop(false);
            }
        } else if (mEmptySize != 0) {
            mEmptySize = 0;
            Log.i(TAG, "recovery asr after automatic stop");
            // Resuming starts a brand-new session: a new pipe and worker, a new downTime, and a
            // cleared result buffer.
            start(false);
        }
        if (mVadManager != null) {
            // Every buffer that gets past the checks above goes to the VAD, which produces the
            // Speex frames for the pipe.
            mVadManager.write(data, offset, length);
        }
    }

    /**
     * Scans the whole array, ignoring offset and length; a zero-length array counts as silent.
     */
    private boolean isEmpty(byte[] data) {
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Volume updates are posted to the main looper, so VolumeListener runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onVolumeChanged(final int percent) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mVolumeListener != null) {
                    mVolumeListener.onVolumeChanged(percent);
                }
            }
        });
    }

    /**
     * One worker per session. It pops the pipe's reader end, batches bytes into packets, posts
     * them, and turns the JSON replies into callbacks; its fields live only for that session.
     */
    private class HttpDataRunnable implements Runnable {
        String TAG_HTTP = "HttpDataRunnable";
        String endText;
        /**
         * Last displayed text. The last-packet branches compare it with endText.
         */
        String rawText = "";
        String responseContent = "";
        String mContent = null;
        String tempPartial = "";  // 临时存储partial结果
        boolean isConnected = false;
        private int count = 0;

        @Override
        public void run() {
            try {
                long ixid = System.currentTimeMillis();
                // stream queue
                InputStream inputStream = mStreamQuene.popStream();
                // stream null
                if (inputStream == null) {
                    Log.d(TAG_HTTP, "http: No speech");
                    sendErrorMessage(ERROR_NETWORK_CLIENT, "no speech");
                    return;
                }

                ByteArrayOutputStream byteArray = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int read;
                int packetIndex = 1;
                // Bytes accumulate until they exceed the threshold. For example, with 300, reads
                // of 200 and then 150 bytes send one 350-byte packet as index 1 and then reset the
                // batch.
                int size = mIsShortSpeech ? 128 : 300;
                int total = 0;
                if (mIsFileMode) {
                    Log.d(TAG, "File Mode, sleep 100ms");
                    Thread.sleep(100);
                }
                synchronized (this) {
                    Log.d(TAG, "begin read data: ");
                    // The loop ends only through a break: after the last packet, on a failed
                    // status, or on an exception.
                    while (true) {
                        read = inputStream.read(buf);
                        // 读完或引擎已停止时按最后一包处理
                        if (read < 0 || !mIsRunning) {
                            isLastData = true;
                        }
                        // Zero-byte reads add nothing; the loop just checks the stop flags again.
                        if (read > 0) {
                            total += read;
                            byteArray.write(buf, 0, read);
                        }
                        // The batch so far is snapshotted for this iteration's request.
                        byte[] data = byteArray.toByteArray();
                        if (total > size) {
                            try {
                                if (!isLastData) {
                                    // All packets of one session share the start time ixid.
                                    // packetIndex starts at 1 and grows only after intermediate
                                    // requests.
                                    responseContent = LasfClient.asr(mContext, false, data, packetIndex, ixid,
                                            mEnglishSource, mIsShortSpeech, mNeedNlu, false);  // 每个音频数据chunk一个request
                                    Log.d(TAG, "responseContent: " + responseContent);
                                    // A "-1" or empty reply is skipped, but the batch is still
                                    // cleared and packetIndex still advances.
                                    if (!TextUtils.isEmpty(responseContent) && !responseContent.equals("-1")) {
                                        JSONObject jsonObject = new JSONObject(responseContent);
                                        rawText = jsonObject.optString("rawText");
                                        Log.d(TAG, " rawText = " + rawText);
                                        String status = jsonObject.optString("status");
                                        // A failed status ends the worker. A congestion marker in
                                        // rawText switches the code from ERROR_ASR_BREAKED to
                                        // ERROR_NETWORK_TRAFFIC.
                                        if (status.equals("failed")) {
                                            Log.i(TAG, "status failed 2");
                                            int errorCode = ERROR_ASR_BREAKED;
                                            String errorMsg = "识别引擎断开服务，请稍后重试";
                                            if (!StringUtil.isEmpty(rawText) && rawText.contains("error_code:1035_网络拥塞")) {
                                                errorMsg = "网络拥塞，请稍后再试";
                                                errorCode = ERROR_NETWORK_TRAFFIC;
                                            }
                                            sendErrorMessage(errorCode, errorMsg);
                                            break;
                                        } else {
                                            // onConnected fires once per worker, on the first
                                            // reply that did not fail.
                                            if (mAsrListener != null && !isConnected) {
                                                mAsrListener.onConnected();
                                                isConnected = true;
                                            }
                                            // result
                                            if (getCurrentMode() != 2 && !mIsShortSpeech && !StringUtil.isEmpty(rawText)) {
                                                if ("final".equals(jsonObject.optString("rawType"))) {
                                                    mResultBuffer.append(rawText);
                                                    rawText = mResultBuffer.toString();
                                                    tempPartial = "";
                                                } else {
                                                    tempPartial = rawText;
                                                    rawText = mResultBuffer.toString() + rawText;
                                                }
                                            } else if (getCurrentMode() == 2 && !mIsShortSpeech && !StringUtil.isEmpty(rawText) && "final".equals(jsonObject.optString("rawType")) && mListener != null) {
                                                mListener.onResult(rawText);
                                            }
                                            if (mListener != null && !StringUtil.isEmpty(rawText)) {
                                                mListener.onIntermediateResult(rawText);
                                            }
                                        }
                                    }
                                    // 清空数据,准备下一次请求
                                    total = 0;
                                    byteArray.reset();
                                    packetIndex++;
                                } else {
                                    Log.d(TAG, "last data");
                                    total += read;
                                    mContent = LasfClient.asr(mContext, true, data, packetIndex, ixid,
                                            mEnglishSource, mIsShortSpeech, mNeedNlu, false);  // 最后一包数据
                                    Log.d(TAG, "mContent: " + mContent);
                                    if (!TextUtils.isEmpty(mContent) && !mContent.equals("-1")) {
                                        // The NLU listener receives the raw JSON of the last reply
                                        // before it is parsed here.
                                        if (mNluListener != null) {
                                            mNluListener.onNluResult(mContent);
                                        }
                                        JSONObject object = new JSONObject(mContent);
                                        endText = object.optString("rawText");
                                        Log.d(TAG, " endText = " + endText);
                                        if (rawText.length() > endText.length()) {
                                            mContent = responseContent;
                                        }

                                        String status = object.optString("status");
                                        // On a failed last reply only congestion raises an error;
                                        // other failures end the worker silently.
                                        if (status.equals("failed")) {
                                            Log.i(TAG, "status failed 1");
                                            if (!StringUtil.isEmpty(endText) && endText.contains("error_code:1035_网络拥塞")) {
                                                int errorCode = ERROR_NETWORK_TRAFFIC;
                                                String errorMsg = "网络拥塞，请稍后再试";
                                                sendErrorMessage(errorCode, errorMsg);
                                            }
                                            break;
                                        } else {
                                            if (mListener != null) {
                                                // In mode 0, an error reported earlier in this
                                                // session suppresses the final result.
                                                if (getCurrentMode() == 0 && mFoundError) {
                                                    mFoundError = false;
                                                    Log.i(TAG, "found error, break");
                                                    break;
                                                }
                                                // Long speech outside mode 2 delivers the whole
                                                // accumulated text; other cases deliver only a
                                                // non-empty endText.
                                                if (getCurrentMode() != 2 && !mIsShortSpeech) {
                                                    mResultBuffer.append(endText);
                                                    tempPartial = "";
                                                    mListener.onResult(mResultBuffer.toString());
                                                } else {
                                                    if (!StringUtil.isEmpty(endText))
                                                        mListener.onResult(endText);
                                                }
                                            }
                                        }
                                        // After a successful final reply the VAD is cancelled and
                                        // closed, so it stops emitting audio for this session.
                                        mVadManager.cancel();
                                        mVadManager.close();
                                    }
                                    break;
                                }
                            } catch (SocketTimeoutException e) {
                                // The session is restarted without touching the recorder. The new
                                // worker starts now, or on the next speech begin when VAD gating
                                // is on.
                                Log.e(TAG, "run: SocketTimeout  reboot session");
                                stop(false);
                                start(false);
                                break;
                            } catch (Exception e) {
                                Log.d(TAG, "getHttpAsrData has a exception: err : " + e.getMessage() + count);
                                // Other failures are classified by processNetworkException, and
                                // the worker ends.
                                processNetworkException(e);
                                break;
                            }
                        } else if (isLastData) {
                            Log.d(TAG, "last data");
                            mContent = LasfClient.asr(mContext, true, data, packetIndex, ixid,
                                    mEnglishSource, mIsShortSpeech, mNeedNlu, false);  // 最后一包数据
                            Log.d(TAG, "mContent: " + mContent);
                            byteArray.reset();
                            if (!TextUtils.isEmpty(mContent) && !mContent.equals("-1")) {
                                if (mNluListener != null) {
                                    mNluListener.onNluResult(mContent);
                                }
                                JSONObject object = new JSONObject(mContent);
                                endText = object.optString("rawText");
                                if (rawText.length() > endText.length()) {
                                    mContent = responseContent;
                                }
                                Log.d(TAG, " endText = " + endText);

                                String status = object.optString("status");
                                if (status.equals("failed")) {
                                    Log.i(TAG, "status failed 3");
                                    if (!StringUtil.isEmpty(endText) && endText.contains("error_code:1035_网络拥塞")) {
                                        int errorCode = ERROR_NETWORK_TRAFFIC;
                                        String errorMsg = "网络拥塞，请稍后再试";
                                        sendErrorMessage(errorCode, errorMsg);
                                    }
                                } else {
                                    if (mListener != null) {
                                        if (getCurrentMode() == 0 && mFoundError) {
                                            mFoundError = false;
                                            Log.i(TAG, "found error, break");
                                            break;
                                        }
                                        if (getCurrentMode() != 2 && !mIsShortSpeech) {
                                            mResultBuffer.append(endText);
                                            tempPartial = "";
                                            mListener.onResult(mResultBuffer.toString());
                                        } else {
                                            if (!StringUtil.isEmpty(endText))
                                                mListener.onResult(endText);
                                        }
                                    }
                                    mVadManager.cancel();
                                    mVadManager.close();
                                }
                            }
                            break;
                        } else {
                            // Below the threshold and not yet finished, so the loop keeps reading.
                            Log.v(TAG, "no data available");
                        }
                    }
                }
                Log.d(TAG, "finish: ");
            } catch (Exception e) {
                e.printStackTrace();
                processNetworkException(e);
            }
        }
    }

    /**
     * Lost connectivity takes priority, then the exception type. For example, a
     * SocketTimeoutException that reaches the outer catch while the network is up maps to
     * ERROR_NETWORK_CLIENT, because it is an IOException.
     */
    private void processNetworkException(Exception e) {
        String errorMsg = e != null ? e.getMessage() : null;
        int errorCode = ERROR_UNKNOWN;
        if (!NetWorkUtils.isNetworkConnected(mContext)) {
            errorCode = ERROR_NO_NETWORK;
        } else if (e instanceof LasfException) {
            errorCode = ERROR_NETWORK_SERVER;
        } else if (e instanceof IOException) {
            errorCode = ERROR_NETWORK_CLIENT;
        }
        sendErrorMessage(errorCode, errorMsg);
    }

    /**
     * send error message
     */
    public void sendErrorMessage(int errorCode, String msg) {
        Log.d(TAG, "error_code : " + errorCode + "  error_msg : " + msg);
        if (getCurrentMode() == 0)
            mFoundError = true;
        if (mListener != null) {
            mListener.onError(errorCode, msg);
        }
        if (mNluListener != null) {
            mNluListener.onError(errorCode, msg);
        }
    }
}

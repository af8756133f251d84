/*
 * Microphone recorder. init releases any old recorder and creates a new AudioRecord; start begins
 * recording and spawns a thread that loops while mRecording is true, handing each read to the
 * listener. stop clears mRecording, joins that thread and stops the recorder; release also frees
 * the recorder. mRecording is the flag shared between the caller's thread and the reading thread.
 */
package com.lenovo.speech.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.lenovo.lasf.util.Log;

import java.util.Arrays;

/**
 * The microphone: records 16 kHz, 16-bit mono PCM on its own thread and hands each 50 ms buffer
 * (1600 bytes, the unit OnlineEngine counts silence in) to the listener, with its volume when
 * asked to.
 */
public class PcmRecord implements IAudioRecord {
    private static final String TAG = "PcmRecord";
    private static final int SAMPLE_RATE = 16000;
    /**
     * 1600 bytes are 800 samples of 16-bit mono, which is 50 ms at 16000 Hz.
     */
    private static final int BUFFER_SIZE = 1600;

    private final boolean mNeedVolume;
    private DataListener mListener;
    private AudioRecord mAudioRecord;
    private Thread mThread;
    private volatile boolean mRecording;

    public PcmRecord(boolean needVolume) {
        mNeedVolume = needVolume;
    }

    @Override
    public void setListener(DataListener listener) {
        mListener = listener;
    }

    @Override
    public void init(Context context) {
        release();
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The platform buffer holds at least four reads (6400 bytes, 200 ms), which gives the
        // reading thread slack when it falls behind.
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, BUFFER_SIZE * 4));
    }

    @Override
    public synchronized void start() {
        // A second start, or a start before init, does nothing.
        if (mRecording || mAudioRecord == null) {
            return;
        }
        Log.i(TAG, "start");
        mAudioRecord.startRecording();
        mRecording = true;
        // The thread captures its own reference, so it does not read mAudioRecord again after
        // start returns.
        final AudioRecord record = mAudioRecord;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[BUFFER_SIZE];
                while (mRecording) {
                    int read = record.read(buffer, 0, BUFFER_SIZE);
                    DataListener listener = mListener;
                    if (read <= 0 || listener == null) {
                        continue;
                    }
                    // A copy is handed out because the same buffer is reused by the next read.
                    listener.onAudioDataAvailable(Arrays.copyOf(buffer, read), 0, read);
                    if (mNeedVolume) {
                        listener.onVolumeChanged(volume(buffer, read));
                    }
                }
            }
        }, "PcmRecord");
        mThread.start();
    }

    @Override
    public synchronized void stop() {
        if (!mRecording) {
            return;
        }
        Log.i(TAG, "stop");
        mRecording = false;
        // If stop is called on the recording thread itself, for example from a listener, a join
        // would wait forever, so that case skips it.
        if (mThread != Thread.currentThread()) {
            try {
                mThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mThread = null;
        // After the join the thread has left its loop, so the recorder is stopped while no read is
        // pending.
        mAudioRecord.stop();
    }

    @Override
    public void release() {
        // stop returns at once when not recording, so init can call release before any recording
        // has happened.
        stop();
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }

    /**
     * The buffer's loudness in percent: its mean power in dB, where 90 dB is full scale.
     */
    private static int volume(byte[] data, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            // Samples are little-endian: the low byte is masked to unsigned, the high byte keeps
            // its sign, and the short cast keeps the range -32768..32767.
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (double) sample * sample;
        }
        // The +1 keeps silence at 0 dB. A full-scale sample of 32767 gives a mean power of about
        // 1.07e9, which is 90.3 dB and is clamped to 100; a mean power of 1e4 gives 40 dB, which
        // is 44.
        double db = 10 * Math.log10(1 + sum / Math.max(1, length / 2));
        return (int) Math.min(100, db * 100 / 90);
    }
}

package com.lenovo.speech.audio;

import android.content.Context;

/**
 * A recorder of 16 kHz, 16-bit mono PCM that hands its buffers to a DataListener.
 */
public interface IAudioRecord {
    void setListener(DataListener listener);

    void init(Context context);

    void start();

    void stop();

    void release();

    interface DataListener {
        void onAudioDataAvailable(byte[] data, int offset, int length);

        void onVolumeChanged(int percent);
    }
}

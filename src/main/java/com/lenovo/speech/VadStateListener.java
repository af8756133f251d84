package com.lenovo.speech;

/**
 * The end of speech found by the voice-activity detector, and the WAV path the recording goes to.
 */
public interface VadStateListener {
    void onVadStop();

    void onAudioFilePath(String path);
}

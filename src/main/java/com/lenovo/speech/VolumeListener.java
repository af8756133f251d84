package com.lenovo.speech;

/**
 * The input volume while recording, in percent, on the main thread.
 */
public interface VolumeListener {
    void onVolumeChanged(int volume);
}

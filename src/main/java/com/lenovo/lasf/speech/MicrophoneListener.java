/*
 * Receives microphone events: readiness, level changes in dB, PCM buffers given by offset and
 * length, errors and the end of the stream.
 */
package com.lenovo.lasf.speech;

public interface MicrophoneListener {

    void onRmsChanged(float rmsdB);

    void onReadyForSpeech();

    void onPcmBufferReceived(byte[] buffer, int offset, int length);

    void onMicrophoneError(int errorcode);

    void onEndOfStream();
}

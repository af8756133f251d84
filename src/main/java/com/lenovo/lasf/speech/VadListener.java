package com.lenovo.lasf.speech;

/**
 * Events of the voice-activity detector: the audio it read, the encoded audio it hands on, and
 * the start and end of speech.
 */
public interface VadListener {
    void onAudioBufferReceived(byte[] data, int offset, int length) throws LasfException;

    void onBeginningOfSpeech() throws LasfException;

    void onSpeexBufferReceived(byte[] data, int offset, int length) throws LasfException;

    void onEndOfSpeech() throws LasfException;

    void onVadError(int error) throws LasfException;

    void onBeginPieceOfData() throws LasfException;

    void onEndPieceOfData() throws LasfException;
}

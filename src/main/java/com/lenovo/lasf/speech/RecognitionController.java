package com.lenovo.lasf.speech;

/**
 * Runs one recognition session at a time; the VAD events come in through the on* methods.
 */
public interface RecognitionController {

    void init();

    void start(Config config, RecognitionControllerListener listener);

    void stop(RecognitionControllerListener listener);

    void cancel(RecognitionControllerListener listener);

    void unInit();

    void sendVoiceData(byte[] data, int offset, int length);

    void onVadError(int errorcode);

    void onBeginningOfSpeech();

    void onBeginPieceOfData();

    void onSpeexBufferReceived(byte[] buffer, int length, int mode);

    void onAudioBufferReceived(byte[] buffer, int length, int mode);

    void onEndPieceOfData();

    void onEndOfSpeech();
}

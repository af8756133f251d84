package com.lenovo.lasf.speech;

import com.lenovo.lasf.speech.model.EngineLog;

/**
 * A recognition engine. Lifecycle: open, startRecognize, processData or processSpeexData,
 * stopRecognize or speechFinish, close. getStatus is 1 while it is open.
 */
public interface Decoder {

    void open(Config config) throws LasfException;

    void startRecognize() throws LasfException;

    void processData(byte[] buffer, int offset, int size) throws LasfException;

    void processSpeexData(byte[] buffer, int offset, int size) throws LasfException;

    void stopRecognize() throws LasfException;

    void speechFinish() throws LasfException;

    void abortRecognize() throws LasfException;

    void close() throws LasfException;

    void setDecoderListener(DecoderListener listener);

    String getDecoderName();

    EngineLog getEngineLog();

    int getStatus();
}

/*
 * Controls audio capture: a listener for its events, an input stream it reads or voice data pushed
 * to it, starting and stopping listening, and ending its thread.
 */
package com.lenovo.lasf.speech;

import java.io.InputStream;

public interface MicrophoneManager {

    void setMicphoneListener(MicrophoneListener listener);

    void sendVoiceData(byte[] data, int offset, int length);

    void setInputResource(InputStream is);

    InputStream getInputResource();

    void startListening();

    void stopListening();

    boolean isRunning();

    void quitThread();
}

/*
 * Relays a recognition session's events to a client: readiness, start and end of speech, level,
 * audio buffers, errors, final and partial results in Bundles, and cancellation.
 */
package com.lenovo.lasf.speech;

import android.os.Bundle;

/**
 * The callbacks of android.speech.RecognitionListener, as the controller gives them.
 */
public interface RecognitionControllerListener {

    void readyForSpeech();

    void beginningOfSpeech();

    void rmsChanged(float rmsdB);

    void bufferReceived(byte[] buffer, int begin, int end);

    void endOfSpeech();

    void error(int error);

    void results(Bundle results);

    void partialResults(Bundle partialResults);

    void cancel();
}

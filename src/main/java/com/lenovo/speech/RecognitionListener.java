package com.lenovo.speech;

/**
 * Results of OnlineEngine's recognition: the text so far, the final text, and errors with the
 * engine's ERROR_ codes.
 */
public interface RecognitionListener {
    void onIntermediateResult(String result);

    void onResult(String result);

    void onError(int code, String message);
}

/*
 * Receives a decoder's final and partial results, each flagged whether it is the last, and its
 * error codes.
 */
package com.lenovo.lasf.speech;

public interface DecoderListener {

    void onResult(DecoderResult result, boolean isLastResult);

    void onPartialResult(DecoderResult result, boolean isLastResult);

    void onError(int error);
}

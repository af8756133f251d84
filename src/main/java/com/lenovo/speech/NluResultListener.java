package com.lenovo.speech;

/**
 * The server's whole answer to the last packet of a session, and errors.
 */
public interface NluResultListener {
    void onNluResult(String result);

    void onError(int code, String message);
}

package com.lenovo.speech;

/**
 * Session events of OnlineEngine: the first answer of the server, and about 3 s of silence.
 */
public interface AsrListener {
    void onConnected();

    void onSilent();
}

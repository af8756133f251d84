package com.lenovo.speech.tts;

/**
 * Callbacks for end of speech and for the generated audio file path.
 */
public interface TTSListener {

    void onDone();

    // TTS audio callback
    void onTTsAudioCallback(String path);

}

/*
 * Declares a speech engine contract: init with a Context, speak text with book and speaker-style
 * settings, stop, track playing state, then unInit.
 */
package com.lenovo.speech.tts;

import android.content.Context;

public interface TextToSpeech {

    void setStreamType(int StreamType);

    public void setTtsParameter(int readableBook, int speakerStyle);

    void init(Context context);

    void unInit();

    boolean speak(String text, int readableBook, int speakerStyle) throws Exception;

    void stop() throws Exception;

    void setPlaying(boolean b);

    boolean isPlaying();

}

package com.lenovo.levoice.libmfe;

/*
 * Stand-in for the interface of the device's native voice-activity / speex library (libmfe_v1),
 * with the calls that com.lenovo.speech.vad.VoiceActivationDetector makes.
 */
public interface TrackMfeJni {
    int mfeCreateInstance();

    int mfeDestroyInstance();

    int mfeSetParam(int param, int value);

    int mfeSetLogLevel(int level);

    int mfeInit(int sampleRate, int mode);

    int mfeOpen();

    int mfeStart();

    int mfeStop();

    int mfeClose();

    int mfeExit();

    int mfeSendDataByte(byte[] data, int length);

    /** 0: nothing new, 1: speech began, 2: speech ended (or none came in time). */
    int mfeDetect();

    /** Copies the audio to hand on into output; returns its length, 0 when there is none. */
    int mfeGetCallbackData(byte[] output, int length);
}

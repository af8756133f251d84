package com.lenovo.levoice.libmfe;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for the device's native voice-activity / speex library (libmfe_v1), written in Java.
 * It finds speech by the signal's energy: a block of 16-bit PCM whose RMS reaches SPEECH_RMS is
 * speech. Speech begins at the first such block; it ends after param 3 (in 10 ms units) of
 * quiet; with no speech within param 2 (ms) it reports the end as well. It encodes nothing: from
 * the start of speech on, the audio is handed on unchanged.
 */
public class JNI implements TrackMfeJni {
    private static final int SPEECH_RMS = 1000;

    private final Map<Integer, Integer> params = new HashMap<>();
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private int sampleRate = 16000;
    private long receivedMs;
    private long quietMs;
    private boolean speechSeen;
    private boolean speaking;
    private int event;

    @Override
    public int mfeCreateInstance() {
        params.clear();
        return 0;
    }

    @Override
    public int mfeDestroyInstance() {
        return 0;
    }

    @Override
    public int mfeSetParam(int param, int value) {
        params.put(param, value);
        return 0;
    }

    @Override
    public int mfeSetLogLevel(int level) {
        return 0;
    }

    @Override
    public int mfeInit(int sampleRate, int mode) {
        this.sampleRate = sampleRate;
        return 0;
    }

    @Override
    public synchronized int mfeOpen() {
        out.reset();
        receivedMs = 0;
        quietMs = 0;
        speechSeen = false;
        speaking = false;
        event = 0;
        return 0;
    }

    @Override
    public int mfeStart() {
        return 0;
    }

    @Override
    public int mfeStop() {
        return 0;
    }

    @Override
    public synchronized int mfeClose() {
        out.reset();
        return 0;
    }

    @Override
    public int mfeExit() {
        return 0;
    }

    @Override
    public synchronized int mfeSendDataByte(byte[] data, int length) {
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            sum += (double) sample * sample;
        }
        boolean loud = Math.sqrt(sum / Math.max(1, length / 2)) >= SPEECH_RMS;
        long ms = length / 2 * 1000L / sampleRate;
        receivedMs += ms;
        if (loud && !speaking) {
            speaking = true;
            speechSeen = true;
            quietMs = 0;
            event = 1;
        } else if (speaking) {
            quietMs = loud ? 0 : quietMs + ms;
            if (quietMs >= param(3, 60) * 10L) {
                speaking = false;
                event = 2;
            }
        } else if (!speechSeen && receivedMs >= param(2, 6000)) {
            event = 2;
        }
        if (speechSeen) {
            out.write(data, 0, length);
        }
        return 0;
    }

    @Override
    public synchronized int mfeDetect() {
        int e = event;
        event = 0;
        return e;
    }

    @Override
    public synchronized int mfeGetCallbackData(byte[] output, int length) {
        byte[] pending = out.toByteArray();
        int n = Math.min(length, pending.length);
        System.arraycopy(pending, 0, output, 0, n);
        out.reset();
        out.write(pending, n, pending.length - n);
        return n;
    }

    private int param(int key, int defaultValue) {
        Integer value = params.get(key);
        return value == null ? defaultValue : value;
    }
}

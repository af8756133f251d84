package com.lenovo.lasf.bean;

/**
 * A block of recorded voice: the first getCapacity() bytes of getVoiceData() hold the audio.
 */
public class RecordBean {

    private final byte[] voiceData;
    private final int capacity;

    public RecordBean(byte[] voiceData, int capacity) {
        this.voiceData = voiceData;
        this.capacity = capacity;
    }

    public byte[] getVoiceData() {
        return voiceData;
    }

    public int getCapacity() {
        return capacity;
    }
}

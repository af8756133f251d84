package com.lenovo.speech.io;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The streams of a recognition session, handed to its upload workers in the order offered.
 */
public class StreamQueue {
    private final ArrayList<InputStream> mStreams = new ArrayList<>();
    private volatile boolean mClosed = false;

    public void close() {
        mClosed = true;
    }

    public void offerStream(InputStream stream) {
        synchronized (mStreams) {
            mStreams.add(stream);
        }
    }

    /**
     * Waits for a stream; returns null once the queue is closed and empty.
     */
    public InputStream popStream() throws InterruptedException {
        while (true) {
            synchronized (mStreams) {
                if (!mStreams.isEmpty()) return mStreams.remove(0);
                if (mClosed) return null;
            }
            Thread.sleep(1);
        }
    }
}

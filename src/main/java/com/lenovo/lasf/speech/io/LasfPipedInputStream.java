package com.lenovo.lasf.speech.io;

import java.io.IOException;
import java.io.PipedInputStream;

/**
 * The reading end of an audio pipe. isClosed tells whether the writing end has been closed, so a
 * reader knows that what is still buffered is the last of the audio.
 */
public class LasfPipedInputStream extends PipedInputStream {

    private volatile boolean closed;

    public LasfPipedInputStream(int pipeSize) {
        super(pipeSize);
    }

    public boolean isClosed() {
        return closed;
    }

    void writerClosed() {
        closed = true;
    }

    @Override
    public void close() throws IOException {
        closed = true;
        super.close();
    }
}

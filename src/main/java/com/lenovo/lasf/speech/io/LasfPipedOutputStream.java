package com.lenovo.lasf.speech.io;

import java.io.IOException;
import java.io.PipedOutputStream;

/**
 * The writing end of an audio pipe. Closing it marks the reading end as closed.
 */
public class LasfPipedOutputStream extends PipedOutputStream {

    private final LasfPipedInputStream sink;

    public LasfPipedOutputStream(LasfPipedInputStream sink) throws IOException {
        super(sink);
        this.sink = sink;
    }

    @Override
    public void close() throws IOException {
        sink.writerClosed();
        super.close();
    }
}

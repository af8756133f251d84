package com.lenovo.speech.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The write end of a LasfPipedInputStream; closing it ends the reader's stream once drained.
 */
public class LasfPipedOutputStream extends OutputStream {
    private final LasfPipedInputStream sink;

    public LasfPipedOutputStream(LasfPipedInputStream sink) {
        this.sink = sink;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        sink.receive(b, off, len);
    }

    @Override
    public void close() {
        sink.receivedLast();
    }
}

package com.lenovo.lasf.speech.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Wraps a stream so that a read on an interrupted thread fails with InterruptedIOException
 * instead of waiting for more data.
 */
public class SupportInterruptInputStream extends FilterInputStream {

    public SupportInterruptInputStream(InputStream in) {
        super(in);
    }

    public InputStream getInputStream() {
        return in;
    }

    @Override
    public int read() throws IOException {
        checkInterrupted();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkInterrupted();
        return super.read(b, off, len);
    }

    private static void checkInterrupted() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedIOException("read interrupted");
        }
    }
}

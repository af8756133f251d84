/*
 * Filter stream that checks the current thread's interrupt flag before each read and then throws,
 * so an interrupted worker leaves its read loop on the next call.
 */
package com.lenovo.speech.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * An input stream whose reads end with InterruptedIOException once the reading thread is
 * interrupted.
 */
public class SupportInterruptInputStream extends FilterInputStream {

    public SupportInterruptInputStream(InputStream in) {
        super(in);
    }

    /**
     * Returns the wrapped stream; reads made on it directly skip the interrupt check.
     */
    public InputStream getInputStream() {
        return in;
    }

    @Override
    public int read() throws IOException {
        checkInterrupt();
        return super.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        checkInterrupt();
        return super.read(b, off, len);
    }

    /**
     * The flag is only tested, not cleared, and only before delegating, so a read already blocked
     * in the wrapped stream is not woken by the interrupt.
     */
    private static void checkInterrupt() throws InterruptedIOException {
        if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException("read interrupted");
    }
}

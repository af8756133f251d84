package com.lenovo.speech.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * The read end of a pipe between two threads, with a ring buffer of a given size. Unlike
 * java.io.PipedInputStream it does not tie either end to the thread that used it first: the
 * writer may be any thread. read blocks until data comes or the writer closes (then -1).
 */
public class LasfPipedInputStream extends InputStream {
    private final byte[] buffer;
    private int readPos;
    private int count;
    private boolean closedByWriter;
    private boolean closedByReader;

    public LasfPipedInputStream(int bufferSize) {
        buffer = new byte[bufferSize];
    }

    synchronized void receive(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            if (closedByReader || closedByWriter) throw new IOException("Pipe closed");
            if (count == buffer.length) {
                await();
                continue;
            }
            int writePos = (readPos + count) % buffer.length;
            int n = Math.min(len, Math.min(buffer.length - count, buffer.length - writePos));
            System.arraycopy(b, off, buffer, writePos, n);
            count += n;
            off += n;
            len -= n;
            notifyAll();
        }
    }

    synchronized void receivedLast() {
        closedByWriter = true;
        notifyAll();
    }

    @Override
    public synchronized int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public synchronized int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        while (count == 0) {
            if (closedByWriter || closedByReader) return -1;
            await();
        }
        int n = Math.min(len, Math.min(count, buffer.length - readPos));
        System.arraycopy(buffer, readPos, b, off, n);
        readPos = (readPos + n) % buffer.length;
        count -= n;
        notifyAll();
        return n;
    }

    @Override
    public synchronized int available() {
        return count;
    }

    @Override
    public synchronized void close() {
        closedByReader = true;
        count = 0;
        notifyAll();
    }

    private void await() throws InterruptedIOException {
        try {
            wait(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("pipe wait interrupted");
        }
    }
}

/*
 * Presents a decrypted view of an underlying stream. Data is pulled in chunks of up to 6144 bytes,
 * each chunk is decrypted through CipherDecryptor, optionally re-encoded from UTF-16LE to UTF-8,
 * and served from an internal buffer. The single-byte read, read(byte[]) and skip all go through
 * read(byte[],int,int), so every delivered byte also updates the optional checksum.
 * EncryptedStreamParser.wrapStream builds instances from a parsed header. Mark and reset are not
 * supported.
 */
package com.valvario;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class DecryptingInputStream extends FilterInputStream {
    public static final String TAG = "vl";

    /**
     * Starts at the header's data length and drops by each byte delivered; available() returns
     * this count instead of asking the underlying stream.
     */
    private int available;
    private int cipherType;
    /**
     * Holds the current decrypted chunk. bufferPos is the next unread index and bufferAvailable
     * the count left, so after each fill bufferPos + bufferAvailable equals buffer.length.
     */
    private byte[] buffer = new byte[6144];
    private int bufferAvailable = 0;
    private int bufferPos = 0;
    private byte[] iv = new byte[16];
    /**
     * True when the header mode is above zero; decrypted chunks are then re-encoded from UTF-16LE
     * to UTF-8.
     */
    private boolean utf16Mode;
    /**
     * Created only when a 16-byte IV other than StreamCheck.NO_KEY is supplied; while it stays
     * null, no checksum updates happen.
     */
    private StreamCheck.Checksum checksum;

    protected DecryptingInputStream(InputStream in, int available, int type, byte[] iv, int mode) {
        super(in);
        this.available = available;
        this.cipherType = type;
        this.utf16Mode = mode > 0;
        // The IV is copied, so later changes to the caller's array do not reach this stream.
        if (iv != null && iv.length == 16 && !Arrays.equals(iv, StreamCheck.NO_KEY)) {
            this.checksum = new StreamCheck.Checksum();
            System.arraycopy(iv, 0, this.iv, 0, iv.length);
        }
    }

    @Override
    public int read() throws IOException {
        // Delegates to the bulk read with a one-byte array and masks the result to 0..255, so a
        // byte of -1 comes back as 255 and stays distinct from end of stream.
        byte[] data = new byte[1];
        int read = read(data, 0, 1);
        if (read != -1) {
            return (data[0]) & 0xFF;
        } else {
            return -1;
        }
    }

    @Override
    public int read(byte[] buf) throws IOException {
        return read(buf, 0, buf.length);
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        int bytesRead = 0;
        int off = offset;
        int len = length;
        // Fast path: the current chunk already holds enough, so the underlying stream is not
        // touched; a request of length 0 also lands here and returns 0.
        if (bufferAvailable >= length) {
            System.arraycopy(buffer, bufferPos, buf, offset, length);
            bufferPos += length;
            bufferAvailable -= length;
            available -= length;
            bytesRead += length;
        } else {
            // Drains whatever is left of the current chunk first, then refills as needed.
            if (bufferAvailable > 0) {
                System.arraycopy(buffer, bufferPos, buf, offset, bufferAvailable);
                off += bufferAvailable;
                len -= bufferAvailable;
                bytesRead += bufferAvailable;
                available -= bufferAvailable;
                bufferPos += bufferAvailable;
                bufferAvailable -= bufferAvailable;
            }

            // Example: a request for 100 bytes with 40 buffered copies those 40 and leaves len at
            // 60; one fill then yields 6144 bytes, 60 are copied and 6084 stay for the next call,
            // which returns 100 in total.
            do {
                // End of stream is reported only if nothing was copied in this call; otherwise
                // bufferAvailable is 0, the next check breaks and the bytes gathered so far are
                // returned.
                if (fillBuffer() == -1 && bytesRead == 0) {
                    return -1;
                }

                if (bufferAvailable <= 0) {
                    break;
                } else if (bufferAvailable < len) {
                    System.arraycopy(buffer, bufferPos, buf, off, bufferAvailable);
                    off += bufferAvailable;
                    len -= bufferAvailable;
                    available -= bufferAvailable;
                    bufferPos += bufferAvailable;
                    bytesRead += bufferAvailable;
                    bufferAvailable -= bufferAvailable;
                } else {
                    System.arraycopy(buffer, bufferPos, buf, off, len);
                    off += len;
                    bufferAvailable -= len;
                    bufferPos += len;
                    available -= len;
                    bytesRead += len;
                    len -= len;
                }
            } while (len > 0);
        }
        // Only the bytes actually handed out, from offset for bytesRead bytes, are fed to the
        // checksum.
        if (checksum != null) {
            checksum.update(buf, offset, bytesRead);
        }
        return bytesRead;
    }

    private int fillBuffer() throws IOException {
        // Uses a fresh array on every fill and replaces this.buffer rather than reusing it; the
        // copy below trims it to the count actually read.
        byte[] buffer = new byte[6144];
        int read = in.read(buffer);
        if (read == -1) {
            return -1;
        }
        byte[] buf = Arrays.copyOf(buffer, read);

        // 解密
        if (cipherType != 1) {
            // Each array returned by one in.read call is decrypted on its own, with no cipher
            // state kept between chunks; flags is always 0 here.
            byte[] decryptBytes = CipherDecryptor.decryptBytes(buf, cipherType, 0);
            if (decryptBytes == null) {
                throw new IOException("cipher text cannot decrypt!");
            }
            if (utf16Mode) {
                // The decoded text is re-encoded, so the buffered length can differ from the chunk
                // length; for example, 4 bytes of UTF-16LE ASCII text become 2 bytes.
                String utf16 = new String(decryptBytes, "UTF-16LE");
                this.buffer = new String(utf16.getBytes("UTF-8"), "UTF-8").getBytes();
            } else {
                this.buffer = decryptBytes;
            }
        } else {
            this.buffer = buf;
        }
        bufferAvailable = this.buffer.length;
        bufferPos = 0;
        // Returns the number of plaintext bytes now buffered, which can differ from the number of
        // bytes read from the underlying stream.
        return bufferAvailable;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipping reads through read and discards the data, so skipped bytes are still decrypted
        // and counted in the checksum; it stops early at end of stream.
        long skipped = 0;
        byte[] tmp = new byte[4096];
        while (skipped < byteCount) {
            int n = read(tmp, 0, (int) Math.min(tmp.length, byteCount - skipped));
            if (n <= 0) {
                break;
            }
            skipped += n;
        }
        return skipped;
    }

    @Override
    public int available() {
        return available;
    }

    @Override
    public void close() throws IOException {
        super.close();
    }

    /**
     * mark does nothing, because markSupported reports false and reset always throws.
     */
    @Override
    public synchronized void mark(int readLimit) {
    }

    @Override
    public synchronized void reset() throws IOException {
        throw new IOException("mark/reset not supported");
    }

    @Override
    public boolean markSupported() {
        return false;
    }
}

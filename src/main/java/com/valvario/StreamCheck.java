package com.valvario;

import java.util.zip.CRC32;

/**
 * The check of a dictionary stream's plain bytes (DecryptingInputStream): a stream whose header
 * key is NO_KEY is read without one.
 */
public class StreamCheck {
    public static final byte[] NO_KEY = new byte[16];

    /** The CRC-32 of the bytes read. */
    public static class Checksum extends CRC32 {
    }
}

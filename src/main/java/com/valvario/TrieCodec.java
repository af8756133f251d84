package com.valvario;

import java.io.UnsupportedEncodingException;

/**
 * Reads the big-endian numbers of a "reducedTrie" image (TrieFile, TrieReader) and turns a word
 * into its path: the UTF-16 code of each char, then the terminator.
 */
public class TrieCodec {

    public static int byteLength(String text, String charset) {
        try {
            return text.getBytes(charset).length;
        } catch (UnsupportedEncodingException e) {
            return text.length();
        }
    }

    /** len bytes, big-endian; of an 8-byte field, its low four bytes. */
    public static int readInt(byte[] data, int offset, int len) {
        int u = 0;
        for (int i = 0; i < len; i++) {
            u = (u << 8) | (data[offset + i] & 0xFF);
        }
        return u;
    }

    public static long readLong(byte[] data, int offset) {
        return ByteUtils.readLong(data, offset);
    }

    public static int[] toCodes(String word, int terminator) {
        int[] codes = new int[word.length() + 1];
        for (int i = 0; i < word.length(); i++) {
            codes[i] = word.charAt(i);
        }
        codes[word.length()] = terminator;
        return codes;
    }
}

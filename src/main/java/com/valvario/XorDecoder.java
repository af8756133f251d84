/*
 * Reverses a chained XOR in place and returns the same array, or null for null or empty input.
 */
package com.valvario;

public class XorDecoder {
    private static final String TAG = "vh";

    public static byte[] decode(byte[] srcBytes) {
        if (srcBytes == null || srcBytes.length <= 0) {
            return null;
        }
        // Walking from the end means each predecessor is still unmodified when read, so byte i
        // becomes c[i] ^ c[i-1], and byte 0 is XORed with 18; for example, {0x12, 0x33} becomes
        // {0x00, 0x21}.
        for (int i = srcBytes.length - 1; i > 0; i--) {
            srcBytes[i] = (byte) (srcBytes[i] ^ srcBytes[i - 1]);
        }
        srcBytes[0] = (byte) (srcBytes[0] ^ 18);
        return srcBytes;
    }
}

/*
 * Decodes big-endian ints and longs from byte arrays, and computes the non-negative word hash that
 * the bsdict search compares against stored record hashes.
 */
package com.valvario;

public class ByteUtils {
    public static long readLong(byte[] data, int offset) {
        long u = 0;
        for (int i = 0; i < 8; i++) {
            u = u  | (((long)data[offset + i] << (8 * (8 - 1 -i))) & (0xffL << (8 * (8 - 1 -i))));
        }
        return u;
    }

    public static int readInt(byte[] bb, int offset) {
        int u = 0;
        for (int i = 0; i < 4; i++) {
            u += (bb[i + offset] & 0x000000FF) << (8 * (4 - 1 -i));
        }

        return u;
    }

    public static int readIntOrZero(byte[] data, int offset, int len) {
        if (data == null) {
            return 0;
        }
        return readInt(data, offset);
    }

    /**
     * Clearing the sign bit keeps hashes non-negative: a hashCode of -1 becomes 2147483647, while
     * 97 stays 97.
     */
    public static int hashWord(String word) {
        //直接计算查找词的哈希值
        int hash = word.hashCode();
        hash = hash & 0x7fffffff;
        return hash;
    }
}

package com.lenovo.lasf.util;

public class Arrays {

    /**
     * The first newLength bytes of original, padded with zeros when original is shorter.
     */
    public static byte[] copyOf(byte[] original, int newLength) {
        byte[] copy = new byte[newLength];
        System.arraycopy(original, 0, copy, 0, Math.min(original.length, newLength));
        return copy;
    }
}

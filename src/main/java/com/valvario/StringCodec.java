package com.valvario;

/**
 * Reads the texts the SDK keeps in coded form. The texts this project ships are plain, so they
 * are handed on unchanged; nothing is decoded here.
 */
public class StringCodec {
    public static String decodeString(String text) {
        return text;
    }
}

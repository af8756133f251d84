package com.valvario;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64StringDecoder {
    public static String decodeString(String encodeString) {
        // An empty string decodes to nothing (XorDecoder gives null); it stays empty.
        if (encodeString == null || encodeString.isEmpty()) {
            return "";
        }
        try {
            return new String(XorDecoder.decode(Base64.decode(encodeString, Base64.NO_WRAP)), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return new String(XorDecoder.decode(Base64.decode(encodeString, Base64.NO_WRAP)));
        }
    }
}

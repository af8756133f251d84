/*
 * Converts between text and single-line Base64 of its UTF-8 bytes; for example hi encodes to aGk=.
 */
package com.syteza.sync.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Text content travels Base64 encoded (UTF-8) in the sync messages.
 */
public class TextCodec {

    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        // Empty input skips the decoder; malformed Base64 is not caught and reaches the caller.
        if (text == null || text.isEmpty()) {
            return "";
        }
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}

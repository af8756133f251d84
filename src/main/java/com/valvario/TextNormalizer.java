package com.valvario;

/**
 * Brings a reply text to half width with its runs of blanks collapsed.
 */
public class TextNormalizer {
    public static String normalize(String text) {
        if (text == null) {
            return null;
        }
        return TextHelper.toHalfWidth(text).replaceAll("[ \\t\\u3000]+", " ");
    }
}

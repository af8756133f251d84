package com.valvario;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns full-width text into the half-width form the parser rules are written in.
 */
public class CharWidthMap {
    /**
     * One-to-one replacements applied after the half-width conversion.
     */
    public static final Map<Character, Character> charMap = new HashMap<>();

    static {
        charMap.put('\u3002', '.');
        charMap.put('\u3001', ',');
        charMap.put('\u201c', '"');
        charMap.put('\u201d', '"');
        charMap.put('\u2018', '\'');
        charMap.put('\u2019', '\'');
        charMap.put('\u3010', '[');
        charMap.put('\u3011', ']');
    }

    public static String convert(String text) {
        if (text == null) {
            return null;
        }
        String half = TextHelper.toHalfWidth(text);
        char[] chars = half.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            Character replacement = charMap.get(chars[i]);
            if (replacement != null) {
                chars[i] = replacement;
            }
        }
        return new String(chars);
    }

    /**
     * The conversion for one parser category; every category reads the same half-width form.
     */
    public static String convert(String text, String category) {
        return convert(text);
    }
}

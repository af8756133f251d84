/*
 * Trims punctuation and pulls bracketed text out of short strings, using three fixed character
 * tables that hold both ASCII and full-width forms. Every method is a static, stateless check or
 * string transform.
 */
package com.valvario;

import android.text.TextUtils;

/**
 * Utility for handling punctuation and bracket trimming.
 */
public class PunctuationUtil {
    private static final char[] OPEN_BRACKETS = {
        '(', '[', '{', '［', '【', '《', '<', '（', '“'
    };
    private static final char[] CLOSE_BRACKETS = {
        ')', ']', '}', '］', '】', '》', '>', '）', '”'
    };
    private static final char[] PUNCTUATION = {
        '!', '@', '#', '$', '^', '！', '。', ':', '：',
        '.', '\'', '"', ',', '，', '?', '？', '、'
    };

    /**
     * Strips leading and trailing punctuation from a string
     */
    public static String stripPunctuation(String input) {
        // A one-character string, even "!", comes back unchanged. The length check runs before
        // trim, so " !" trims to "!" and is then stripped to "".
        if (TextUtils.isEmpty(input) || input.length() <= 1) {
            return input;
        }
        input = input.trim();
        if (input.isEmpty()) {
            return input;
        }
        char first = input.charAt(0);
        // last is read before the first character is removed, and at most one character goes from
        // each end: "?ab?" gives "ab", "??ab" gives "?ab", and "!!" stops at "!".
        char last = input.charAt(input.length() - 1);
        if (isPunctuation(first)) {
            input = input.substring(1, input.length());
        }
        if (TextUtils.isEmpty(input) || input.length() <= 1) {
            return input;
        }
        if (isPunctuation(last)) {
            input = input.substring(0, input.length() - 1);
        }
        return input;
    }

    /**
     * Checks if a character is punctuation
     */
    public static boolean isPunctuation(char c) {
        for (char p : PUNCTUATION) {
            if (c == p) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if a character is a bracket or punctuation ($ excluded)
     */
    public static boolean isBracketOrPunctuation(char c) {
        // '$' counts as punctuation for isPunctuation but not here, so this returns false for it.
        if (isPunctuation(c) && c != '$') {
            return true;
        }
        for (char b : OPEN_BRACKETS) {
            if (c == b) return true;
        }
        for (char b : CLOSE_BRACKETS) {
            if (c == b) return true;
        }
        return false;
    }

    /**
     * Extracts content within brackets from a string
     * Handles [...] and 【...】 bracket types
     */
    public static String extractBracketed(String name) {
        String input = name.trim();
        int len = input.length();
        if (input.startsWith("[")) {
            int end = input.indexOf("]");
            // The bracket must open the string and more text must follow it: "[ad]abc" gives "ad",
            // while "[ad]" alone gives null.
            if ((end > 0) && (end < len - 1)) {
                return input.substring(1, end);
            }
        } else if (input.startsWith("【")) {
            int end = input.indexOf("】");
            if ((end > 0) && (end < len - 1)) {
                return input.substring(1, end);
            }
        } else if (input.endsWith("]")) {
            int end = input.lastIndexOf("[");
            // Here the opening bracket must not be first, and text must sit between the brackets:
            // "abc[ad]" gives "ad".
            if ((end > 0) && (end < len - 2)) {
                return input.substring(end + 1, len - 1);
            }
        } else if (input.endsWith("】")) {
            int end = input.lastIndexOf("【");
            if ((end > 0) && (end < len - 2)) {
                return input.substring(end + 1, len - 1);
            }
        }
        return null;
    }

    /**
     * Replaces the first kind of separator found in the string with spaces
     */
    public static String normalizeSeparators(String input) {
        if (input == null) {
            return input;
        }
        // Only the first separator kind found, in this order, is replaced: "a,b|c" gives "a b|c".
        String[] separators = {",", "，", "|", "、"};
        for (String sep : separators) {
            if (input.contains(sep)) {
                // A bare "|" regex is an empty alternation that matches at every position, so it
                // is put in a class to match the literal bar.
                String regex = "|".equals(sep) ? "[|]" : sep;
                input = input.replaceAll(regex, " ");
                break;
            }
        }
        return input;
    }
}

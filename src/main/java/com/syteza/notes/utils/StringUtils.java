/*
 * True for null or zero-length text; spaces alone count as content.
 */
package com.syteza.notes.utils;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}

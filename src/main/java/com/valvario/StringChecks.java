/*
 * Treats null and zero-length strings as empty, but whitespace-only strings as not empty.
 */
package com.valvario;

public class StringChecks {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}

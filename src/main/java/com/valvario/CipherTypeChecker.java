/*
 * Accepts cipher types 1 through 3 inclusive, the ones CipherDecryptor handles explicitly.
 */
package com.valvario;

public class CipherTypeChecker {
    public static boolean isValidType(int type) {
        return 1 <= type && type <= 3;
    }
}

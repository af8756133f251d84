package com.valvario;

/**
 * Keeps the digits of a phone number, dropping a leading + and all separators.
 */
public class PhoneNormalizer {
    public static String normalize(String number) {
        if (number == null) {
            return "";
        }
        return number.replaceAll("[^0-9]", "");
    }
}

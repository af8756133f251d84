package com.calrorix.android.contacts.common.util;

/**
 * Phone number helpers.
 */
public class PhoneUtil {
    /**
     * The number without separators and without a leading +86 / 0086 country code.
     */
    public static String getFormatNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("[\\s\\-()]", "");
        if (digits.startsWith("+86")) {
            digits = digits.substring(3);
        } else if (digits.startsWith("0086")) {
            digits = digits.substring(4);
        }
        return digits;
    }

    /**
     * A Chinese mobile number: 11 digits starting with 1 and 3 to 9.
     */
    public static boolean isValidMobileNumber(String number) {
        return number != null && number.matches("1[3-9]\\d{9}");
    }
}

/*
 * Normalizes dialled numbers with stateless static methods: extractDigits keeps only digits and
 * turns the first plus into "00", isValidPhone checks prefix and length rules, and
 * stripCountryPrefix removes "0091" and then the leading zero of an 11-digit number.
 * normalizePhone chains them and strips only numbers that pass validation.
 */
package com.valvario;

import android.text.TextUtils;

/**
 * 手机号解析帮助类
 * 主要功能：
 * 1、判断号码是否为有效号码；
 * 2、去掉国家码，提取有效号码
 */
public class PhoneNumberHelper {

    /**
     * 抽取号码中的数字，若为有效号码则去掉国家码
     * 
     * @param phoneNumber
     * @return
     */
    public static String normalizePhone(String phoneNumber) {
        // A null input is returned as null and "" as "", not converted by extractDigits.
        if (TextUtils.isEmpty(phoneNumber)) {
            return phoneNumber;
        }

        phoneNumber = extractDigits(phoneNumber);
        // Invalid numbers come back as digits only, unstripped; "+91 98765-43210" becomes
        // "00919876543210", which passes the 00919 rule with 14 digits and ends as "9876543210".
        if (isValidPhone(phoneNumber)) {
            phoneNumber = stripCountryPrefix(phoneNumber);
            return phoneNumber;
        }

        return phoneNumber;
    }

    /**
     * 去掉国家码
     * 
     * @param phoneNumber
     * @return
     */
    public static String stripCountryPrefix(String phoneNumber) {
        // The input must not be null. Both steps can apply: "009109876543210" loses "0091" to give
        // "09876543210", 11 digits with a leading zero, which becomes "9876543210".
        if (phoneNumber.startsWith("0091")) {
            phoneNumber = phoneNumber.replaceFirst("0091", "");
        }
        if (phoneNumber.startsWith("0") && phoneNumber.length() == 11) {
            return phoneNumber.substring(1);
        }
        return phoneNumber;
    }

    /**
     * 抽取数字后，按号码前缀和长度判断是否为有效号码
     * 
     * @param phoneNumber
     * @return true为有效号码
     */
    public static boolean isValidPhone(String phoneNumber) {
        // Branches are tried in order and the first matching prefix decides, so a number starting
        // 2 to 9 with a wrong length returns false at once; a leading 1 allows 3 to 8 or 10
        // digits, and 2 to 9 allow 6 to 8 or 10.
        if (TextUtils.isEmpty(phoneNumber)) {
            return false;
        } else if (phoneNumber.startsWith("1") && (phoneNumber.length() > 2 && phoneNumber.length() < 9 || phoneNumber.length() == 10)) {
            return true;
        } else if (
        phoneNumber.startsWith("2") || phoneNumber.startsWith("3") || phoneNumber.startsWith("4") || phoneNumber.startsWith("5")
                || phoneNumber.startsWith("6") || phoneNumber.startsWith("7") || phoneNumber.startsWith("8") || phoneNumber.startsWith("9")) {
            if (phoneNumber.length() > 5 && phoneNumber.length() < 9 || phoneNumber.length() == 10) {
                return true;
            }
        } else if (phoneNumber.startsWith("0") && phoneNumber.length() == 11) {
            return true;
        } else if (phoneNumber.startsWith("00910") && phoneNumber.length() == 15) {
            return true;
        } else if (phoneNumber.startsWith("00911") && (phoneNumber.length() > 6 && phoneNumber.length() < 11 || phoneNumber.length() == 14)) {
            return true;
        } else if ((phoneNumber.startsWith("00912") || phoneNumber.startsWith("00913") || phoneNumber.startsWith("00914")
                || phoneNumber.startsWith("00915") || phoneNumber.startsWith("00916") || phoneNumber.startsWith("00917")
                || phoneNumber.startsWith("00918") || phoneNumber.startsWith("00919")) && phoneNumber.length() == 14) {
            return true;
        }
        return false;
    }

    /**
     * 只保留数字，第一个“+”符替换成“00”
     * 
     * @param number
     * @return
     */
    public static String extractDigits(String number) {
        // Null or empty input gives "", and every character other than a digit or the first plus
        // is dropped.
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        number = number.trim();
        StringBuilder sb = new StringBuilder();
        boolean firstAdd = true;
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            // Only the first '+' sign is replaced with "00",
            // further '+' signs are dropped.
            if (c == '+') {
                // For example "+1+2" becomes "0012": the first plus turns into "00" and the second
                // is dropped.
                if (firstAdd) {
                    sb.append("00");
                    firstAdd = false;
                    continue;
                }
                continue;
            } else if (c >= '0' && c <= '9') {
                sb.append(c);
                continue;
            } else {
                // other characters are discarded
                continue;
            }
        }
        return sb.toString();
    }

}

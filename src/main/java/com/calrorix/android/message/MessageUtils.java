package com.calrorix.android.message;

import java.util.regex.Pattern;

/**
 * Takes parts out of a message text before it is searched for numbers.
 */
public class MessageUtils {
    private static final Pattern URL = Pattern.compile("(?i)(?:https?://|www\\.)[\\w\\-./?%&=#:+~]+");
    private static final Pattern PHONE = Pattern.compile("(?<!\\d)(?:\\+?86)?1[3-9]\\d{9}(?!\\d)|(?<!\\d)0\\d{2,3}-?\\d{7,8}(?!\\d)|(?<!\\d)[48]00-?\\d{3}-?\\d{4}(?!\\d)");
    private static final Pattern SIGN = Pattern.compile("^\\s*[\\[\u3010][^\\]\u3011]{1,20}[\\]\u3011]|[\\[\u3010][^\\]\u3011]{1,20}[\\]\u3011]\\s*$");

    public static String removeUrl(String text) {
        return text == null ? null : URL.matcher(text).replaceAll(" ");
    }

    public static String removePhoneNumber(String text) {
        return text == null ? null : PHONE.matcher(text).replaceAll(" ");
    }

    /**
     * Drops the bracketed signature at the start or end of a message.
     */
    public static String removeMessageSign(String text) {
        return text == null ? null : SIGN.matcher(text).replaceAll("");
    }
}

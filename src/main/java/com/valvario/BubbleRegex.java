package com.valvario;

import java.util.regex.Pattern;

/**
 * Patterns of the bubble parsers.
 */
public class BubbleRegex {
    /**
     * A phone number standing alone: mobile, landline with area code, 400/800 service line.
     */
    public static final Pattern phoneNumber = Pattern.compile(
            "(?<![\\d.])((?:\\+?86)?1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}|[48]00-?\\d{3}-?\\d{4})(?![\\d.])");
}

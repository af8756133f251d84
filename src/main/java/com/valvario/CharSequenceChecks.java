/*
 * Static text checks; isEmpty treats a null sequence and a zero-length one alike as empty.
 */
package com.valvario;

import java.util.regex.Pattern;

public class CharSequenceChecks {
    private final static Pattern upperCasePattern = Pattern.compile("(?<![\\\\])([A-Z])");
    private static Pattern chinesePattern = Pattern.compile(
            "[\\u4e00-\\u9fa5]");  //匹配汉字

    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

}

/*
 * Static string helpers for validating and cleaning text, converting between ASCII digits and the
 * CJK characters the tables assign to them, guessing a URL, decoding numeric character references
 * and checking numbers. The methods share no state. isValidTips and isValidMerchantTips both rest
 * on hasInvalidChar, while getPossibleUrl, transformUnicode and isNumber rest on isEmpty.
 * cnChar2Digit undoes digit2CnChar and also accepts one extra character for 1.
 */
package com.lenovo.lasf.util;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil
{
    /**
     * Matches zero or more ASCII digits, so with matches() the empty string also passes.
     */
    private final static Pattern NUMBERIC_PATTERN = Pattern
            .compile("[0-9]*");

    /**
     * True only for 2 or 3 characters that are all CJK ideographs or characters at or below
     * U+0020, which still count toward the length; null throws inside hasInvalidChar.
     */
    public static boolean isValidTips(String str)
    {
        if (hasInvalidChar(str))
        {
            return false;
        }
        return (str.length() <= 3 && str.length() >= 2);
    }

    /**
     * Same test as isValidTips but allows up to 4 characters.
     */
    public static boolean isValidMerchantTips(String str)
    {
        if (hasInvalidChar(str))
        {
            return false;
        }
        return (str.length() <= 4 && str.length() >= 2);
    }

    /**
     * Strips every character in U+4E00..U+9FA5, then trims, and reports whether anything is left.
     * trim removes all remaining characters at or below U+0020 once nothing else is left, so the
     * result is true as soon as any other character is present; an empty string gives false.
     */
    static boolean hasInvalidChar(String str)
    {
        str = str.replaceAll("[\u4e00-\u9fa5]", "");

        str = str.trim();
        return (str.length() > 0);
    }

    /**
     * Deletes everything except =, <, >, ASCII letters and digits and CJK ideographs, then trims;
     * null and empty input come back as given. Example: "a b-1" becomes "ab1".
     */
    public static String filterValidStr(String str)
    {
        if (str != null && str.length() > 0)
        {
            return str.replaceAll("[^=<>a-zA-Z0-9\u4e00-\u9fa5]", "").trim();
        }
        return str;
    }

    /**
     * Treats the literal text "null" as empty, as well as null and ""; whitespace-only strings are
     * not empty here.
     */
    public static boolean isEmpty(final String str)
    {
        return (str == null || "".equals(str) || "null".equals(str));
    }

    /**
     * Like isEmpty but also true for whitespace-only input; the null check comes first, so trim
     * never runs on null.
     */
    public static boolean isEmptyWithTrim(final String str)
    {
        return (str == null || "".equals(str) || "null".equals(str) || "".equals(str.trim()));
    }

    /**
     * Throws on null. It gives true for "" because the pattern allows zero digits, and false for
     * signs or decimal points.
     */
    public static boolean isNumberic(final String str)
    {
        Matcher matcher = NUMBERIC_PATTERN.matcher(str);
        return matcher.matches();
    }

    /**
     * Builds the result one character at a time from the case table below. The first character
     * that is not an ASCII digit makes the whole result "", and null input also gives "".
     */
    public static String digit2CnChar(final String str)
    {
        if (str == null)
            return "";
        String numCn = "";
        {
            for (int i = 0; i < str.length(); ++i)
            {
                // Subtracting 48, the code of '0', turns '0'..'9' into 0..9; any other character
                // falls outside 0..9 and reaches default.
                switch ((str.charAt(i) - 48))
                {
                case 0:
                    numCn += "\u96f6";
                    break;

                case 1:
                    numCn += "\u5e7a";
                    break;

                case 2:
                    numCn += "\u4e8c";
                    break;

                case 3:
                    numCn += "\u4e09";
                    break;

                case 4:
                    numCn += "\u56db";
                    break;

                case 5:
                    numCn += "\u4e94";
                    break;

                case 6:
                    numCn += "\u516d";
                    break;

                case 7:
                    numCn += "\u4e03";
                    break;

                case 8:
                    numCn += "\u516b";
                    break;

                case 9:
                    numCn += "\u4e5d";
                    break;

                default:
                    return "";
                }

            }
        }
        return numCn;
    }

    /**
     * Unlike digit2CnChar, this replaces digits in place and keeps every other character, so in
     * "a1" the a survives. The passes can run in any order because no replacement character is an
     * ASCII digit.
     */
    public static String digit2Chinese(final String str)
    {
        if (str == null)
            return "";
        String strRet = str;
        if (strRet.contains("0"))
        {
            strRet = strRet.replaceAll("0", "\u96f6");
        }
        if (strRet.contains("1"))
        {
            strRet = strRet.replaceAll("1", "\u5e7a");
        }
        if (strRet.contains("2"))
        {
            strRet = strRet.replaceAll("2", "\u4e8c");
        }
        if (strRet.contains("3"))
        {
            strRet = strRet.replaceAll("3", "\u4e09");
        }
        if (strRet.contains("4"))
        {
            strRet = strRet.replaceAll("4", "\u56db");
        }
        if (strRet.contains("5"))
        {
            strRet = strRet.replaceAll("5", "\u4e94");
        }
        if (strRet.contains("6"))
        {
            strRet = strRet.replaceAll("6", "\u516d");
        }
        if (strRet.contains("7"))
        {
            strRet = strRet.replaceAll("7", "\u4e03");
        }
        if (strRet.contains("8"))
        {
            strRet = strRet.replaceAll("8", "\u516b");
        }
        if (strRet.contains("9"))
        {
            strRet = strRet.replaceAll("9", "\u4e5d");
        }
        return strRet;

    }

    /**
     * Maps each character of the table back to its ASCII digit. Both U+4E00 and U+5E7A give 1, so
     * this undoes digit2CnChar while accepting one extra form. Any other character, including an
     * ASCII digit, makes the result "".
     */
    public static String cnChar2Digit(final String str)
    {
        if (str == null)
            return "";
        String numCn = "";
        {
            for (int i = 0; i < str.length(); ++i)
            {
                switch (str.charAt(i))
                {
                case '\u4e00':
                    numCn += "1";
                    break;

                case '\u96f6':
                    numCn += "0";
                    break;

                case '\u5e7a':
                    numCn += "1";
                    break;

                case '\u4e8c':
                    numCn += "2";
                    break;

                case '\u4e09':
                    numCn += "3";
                    break;

                case '\u56db':
                    numCn += "4";
                    break;

                case '\u4e94':
                    numCn += "5";
                    break;

                case '\u516d':
                    numCn += "6";
                    break;

                case '\u4e03':
                    numCn += "7";
                    break;

                case '\u516b':
                    numCn += "8";
                    break;

                case '\u4e5d':
                    numCn += "9";
                    break;

                default:
                    return "";
                }

            }
        }
        return numCn;
    }

    public static String getPossibleUrl(String str)
    {
        try
        {
            if (isEmpty(str))
            {
                return null;
            }
            if (str.startsWith("http://www.") || str.startsWith("https://www."))
            {
                return str;
            }
            else
            {
                if (str.startsWith("www."))
                {
                    return "http://" + str;
                }
                else if (str.contains(".com") || str.contains(".in") || str.contains(".*"))
                {
                    return (str.startsWith("http://") || str.startsWith("https://")) ? str : "http://www." + str;
                }
                else
                {
                    return null;
                }
            }
        }
        catch (Exception e)
        {
        }
        // Reached only when an exception was thrown above and swallowed.
        return null;
    }

    /**
     * 函数名：transformUnicode
     * <p>
     * 功能：将 &#数字; 形式的字符引用转换为对应字符
     * <p>
     * 参数：@param resource 要解码的源字符串
     * <p>
     * 参数：@return 转换后的字符串
     */
    public static String transformUnicode(String resource)
    {
        // A reference with no digits, "&#;", also matches the pattern. Parsing its empty number
        // throws, and the catch then returns the input unchanged, dropping any replacements
        // already made.
        try
        {
            if (!isEmpty(resource))
            {
                String patternStr_unicode = "&#\\d*;"; // 数字字符引用的正则表达式
                // 创建一个Pattern对象，并用它建立一个Matcher对象
                Pattern pattern_unicode = Pattern.compile(patternStr_unicode);
                Matcher matcher_unicode = pattern_unicode.matcher(resource);
                StringBuffer sb_unicode = new StringBuffer();
                // Example: "A&#66;C" becomes "ABC". Values above 65535 are truncated by the char
                // cast.
                while (matcher_unicode.find())
                {
                    String unicode = String.valueOf((char) Integer.parseInt(matcher_unicode.group(0).replaceAll(
                            "(&#)|;", "")));
                    // quoteReplacement keeps a decoded '$' or '\' from being read as a group
                    // reference by appendReplacement.
                    matcher_unicode.appendReplacement(sb_unicode, Matcher.quoteReplacement(unicode));
                }
                // Copies the text after the last reference; without this call the tail would be
                // lost.
                matcher_unicode.appendTail(sb_unicode);
                return sb_unicode.toString();
            }
        }
        catch (Exception ex)
        {
            Log.w("DlgMusic", ex.getMessage());
        }
        // Returned for empty or "null" input and after any exception.
        return resource;
    }

    /**
     * A list holding only nulls still counts as non-empty; only null or size 0 gives true.
     */
    public static boolean isListEmpty(final List<? extends Object> data)
    {
        return (data == null || data.size() <= 0);
    }

    /**
     * 判断一个字符串是否为数字
     */
    public static boolean isNumber(String strNumber)
    {

        if (isEmpty(strNumber))
        {
            return false;
        }

        // Accepts an optional leading minus, digits, and an optional fraction with digits on both
        // sides: "-3.5" passes, while "3.", ".5" and "+1" do not.
        Pattern pattern = Pattern.compile("^-?\\d+(\\.\\d+)?$");
        Matcher matcher = pattern.matcher(strNumber);
        return matcher.matches();

    }

    /**
     * 提取字符串中的中文字符
     */
    public static String getChinese(String value)
    {
        // Tests one character at a time against the CJK ideograph range and keeps the matches in
        // their order, dropping digits and Latin letters; null input throws.
        Pattern p = Pattern.compile("[\\u4e00-\\u9fa5]");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++)
        {
            char charAt = value.charAt(i);
            Matcher matcher = p.matcher(String.valueOf(charAt));
            if (matcher.find())
            {
                sb.append(charAt);
            }
        }
        return sb.toString();
    }
    /**
     * Returns a new array holding all of a followed by all of b; the inputs are not changed, and
     * null arrays throw.
     */
    public static String[] concat(String[] a, String[] b)
    {
        String[] r = new String[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}

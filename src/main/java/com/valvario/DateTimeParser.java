/*
 * Static helpers that turn the text fields of a DateMatch into numbers and decide whether a match
 * is a believable date. The parse methods accept Arabic digits, Chinese numerals and, for months,
 * English names. They share one convention: 0 for empty input and -1 for text that does not parse
 * or is out of range. isValidDate runs isPlausible, which calls isExcluded for context checks
 * around the span in the source text, then applies shape checks on the raw text, and finally
 * requires none of the twelve numeric fields of the match to be -1.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.utils.TedSDKLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.regex.Pattern;

public class DateTimeParser {

    private static final String TAG = "sh";

    /**
     * Anchored at both ends, so find() accepts only strings made entirely of these characters; 日,
     * 天 and 末 let weekday words through, which parseChineseNumber maps to 7.
     */
    private static Pattern CHINESE_NUMERAL_PATTERN = Pattern.compile("(^[零一二三四五六七八九十〇两日天末]+$)");

    private static Pattern ARABIC_NUMBER_PATTERN = Pattern.compile("(^[0-9]+$)");

    private static Pattern LATIN_LETTERS_PATTERN = Pattern.compile("(^[a-zA-Z]+$)");

    /**
     * Digits and Chinese numerals may be mixed here; isExcluded uses it to spot matches shaped
     * like bare numbers.
     */
    private static Pattern NUMERAL_PATTERN = Pattern
            .compile("(^[0-9零一二三四五六七八九十〇两]+$)");

    /**
     * isMonthName uses matches(), so the whole string must be one of these words, in any case;
     * 'Sept' or 'Jan.' do not match.
     */
    private static Pattern MONTH_NAME_PATTERN = Pattern.compile(
            "(?i:jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec|" +
                    "January|February|March|April|May|June|July|August|September|October|November|December)");

    /**
     * isExcluded drops a match whose next character is one of these unit marks, unless the match
     * ends in 日.
     */
    static String[] UNIT_SUFFIXES = new String[]{"G", "g", "间", "℃"};

    /**
     * Keys are lower case because getMonthFromName lowercases its input; 'may' is stored twice
     * with the same value.
     */
    static HashMap<String, Integer> MONTH_NUMBERS = new HashMap<String, Integer>();

    static {
        MONTH_NUMBERS.put("jan", 1);
        MONTH_NUMBERS.put("feb", 2);
        MONTH_NUMBERS.put("mar", 3);
        MONTH_NUMBERS.put("apr", 4);
        MONTH_NUMBERS.put("may", 5);
        MONTH_NUMBERS.put("jun", 6);
        MONTH_NUMBERS.put("jul", 7);
        MONTH_NUMBERS.put("aug", 8);
        MONTH_NUMBERS.put("sep", 9);
        MONTH_NUMBERS.put("oct", 10);
        MONTH_NUMBERS.put("nov", 11);
        MONTH_NUMBERS.put("dec", 12);

        MONTH_NUMBERS.put("january", 1);
        MONTH_NUMBERS.put("february", 2);
        MONTH_NUMBERS.put("march", 3);
        MONTH_NUMBERS.put("april", 4);
        MONTH_NUMBERS.put("may", 5);
        MONTH_NUMBERS.put("june", 6);
        MONTH_NUMBERS.put("july", 7);
        MONTH_NUMBERS.put("august", 8);
        MONTH_NUMBERS.put("september", 9);
        MONTH_NUMBERS.put("october", 10);
        MONTH_NUMBERS.put("november", 11);
        MONTH_NUMBERS.put("december", 12);
    }

    /**
     * Context and shape rejections come first, then the numeric fields; only a match that passes
     * every step returns true.
     */
    public static boolean isValidDate(DateMatch dateMatch) {

        if (!isPlausible(dateMatch)) {
            return false;
        }

        // An Arabic hour of more than two digits, such as '123', rejects the match.
        if (!TextUtils.isEmpty(dateMatch.hourText) && isArabicNumber(dateMatch.hourText) && dateMatch.hourText.length() > 2) {
            return false;
        }

        //数字
        if (isArabicNumber(dateMatch.getRawText())) {
            // A raw match made only of digits, such as '0506', is never accepted as a date.
            return false;

        }

        //以下情况跳过
        if (!isArabicNumber(dateMatch.getRawText()) && endsWithSeparator(dateMatch.getRawText())
                || dateMatch.getRawText().length() == 1
                ) {
            // && binds tighter than ||, so any one-character match is rejected, as is text ending
            // in a separator such as '12/' or '3.'.
            return false;
        }

        //若正面提取匹配信息为空，则说明是日期是从反面匹配来的，不提取
        if (TextUtils.isEmpty(dateMatch.yearText)
                && TextUtils.isEmpty(dateMatch.monthText)
                && TextUtils.isEmpty(dateMatch.dayText)
                && TextUtils.isEmpty(dateMatch.hourText)
                && TextUtils.isEmpty(dateMatch.minuteText)
                && TextUtils.isEmpty(dateMatch.secondText)
                && (!TextUtils.isEmpty(dateMatch.endYearText)
                || !TextUtils.isEmpty(dateMatch.endMonthText)
                || !TextUtils.isEmpty(dateMatch.endDayText)
                || !TextUtils.isEmpty(dateMatch.endHourText)
                || !TextUtils.isEmpty(dateMatch.endMinuteText)
                || !TextUtils.isEmpty(dateMatch.endSecondText)
        )
                ) {
            return false;
        }

        // Only the value -1 blocks the match here; the parse methods in this class return -1 on
        // failure and 0 for empty text, and 0 is accepted.
        if (dateMatch.yearValue != -1 && dateMatch.monthValue != -1 && dateMatch.dayValue != -1
                && dateMatch.hourValue != -1 && dateMatch.minuteValue != -1 && dateMatch.secondValue != -1
                && dateMatch.endYearValue != -1 && dateMatch.endMonthValue != -1 && dateMatch.endDayValue != -1
                && dateMatch.endHourValue != -1 && dateMatch.endMinuteValue != -1 && dateMatch.endSecondValue != -1
        ) {
            //只要是链上了，就信任解析了
            if (isAccepted(dateMatch)) {
                // isAccepted always returns true, so the outcome rests on the -1 checks above.
                return true;
            } else {
                return false;
            }
        }
        return false;

    }

    /**
     * Rejects a three-character raw text whose middle character is 点 and that lacks 半, such as
     * '3点5', then defers to isExcluded.
     */
    private static boolean isPlausible(DateMatch dateMatch) {
        String key = dateMatch.getRawText();
        if (key.contains("点") && key.length() == 3 && !key.contains("半") && "点".equals("" + key.charAt(1))
                ) {
            return false;
        }
        return !isExcluded(dateMatch);
    }

    private static boolean isAccepted(DateMatch dateMatch) {
        return true;
    }

    /**
     * Looks at the source text around the match span [start, end); a null or empty source excludes
     * the match outright.
     */
    private static boolean isExcluded(DateMatch dateMatch) {
        String input = dateMatch.sourceText;
        if (TextUtils.isEmpty(input)) return true;
        // 尝试跳过4G /摄氏度/点击
        if ((dateMatch.end + 3) <= input.length()) {
            String subStr = input.substring(dateMatch.end, dateMatch.end + 3);
            if (subStr.contains("4G") || subStr.contains("4g") ||
                    subStr.contains("摄氏度") || subStr.contains("点击")) {
                return true;
            }
        }
        // 尝试跳过摄氏
        String nextChar = "";
        String prevChar = "";
        // prevChar and nextChar stay empty at the edges of the source text.
        if (dateMatch.start - 1 >= 0) {
            prevChar = input.substring(dateMatch.start - 1, dateMatch.start);
        }
        if (input.length() >= dateMatch.end + 1) {
            nextChar = input.substring(dateMatch.end, dateMatch.end + 1);
            // This is the last character of the match: '12℃' is excluded, while a span ending in 日
            // is kept even before G or 间.
            String month = input.substring(dateMatch.end - 1, dateMatch.end);
            if (!month.equals("日") && Arrays.asList(UNIT_SUFFIXES).contains(nextChar)) {
                return true;
            }
        }

        // 诸如 08/09 07/08之类附近有关键词 跳过
        if (((!TextUtils.isEmpty(dateMatch.getRawText()) && dateMatch.getRawText().split("[/]").length == 2)
                || dateMatch.getRawText().split("[\\\\]").length == 2) &&
                (dateMatch.getRawText().contains("/") || dateMatch.getRawText().contains("\\")
                )) {
            if (!TextUtils.isEmpty(prevChar) &&
                    ("(".equals(prevChar) || "（".equals(prevChar)
                            || "[".equals(prevChar) || "【".equals(prevChar)
                            || "<".equals(prevChar))) {
                return true;
            }
            if (!TextUtils.isEmpty(nextChar) &&
                    (")".equals(nextChar) || "）".equals(nextChar)
                            || "]".equals(nextChar) || "】".equals(nextChar)
                            || ">".equals(nextChar))) {
                return true;
            }
        }

        if ((!TextUtils.isEmpty(dateMatch.getRawText()))) {
            // Strips dots, full-width dots and dashes; if what is left is only digits or Chinese
            // numerals, the match is checked as a bare number shape.
            String au = dateMatch.getRawText().replace(".", "");
            au = au.replace("．", "");
            au = au.replace("-", "");
            au = au.trim();
            //数字形状解析要排除
            if (isNumeralText(au)) {
                if (dateMatch.getRawText().contains(".") ||
                        dateMatch.getRawText().contains("．")) {
                    // Fewer than three dot-separated parts, as in '5.6', excludes the match;
                    // '2023.5.6' is kept.
                    if (dateMatch.getRawText().split("[.]").length < 3 &&
                            dateMatch.getRawText().split("[．]").length < 3) {
                        return true;
                    }
                }
                if (dateMatch.getRawText().contains("-")) {
                    if (dateMatch.getRawText().split("[-]").length < 3) {
                        // A two-part dash form such as '5-6' is excluded unless the character
                        // before it is 于.
                        if (TextUtils.isEmpty(prevChar) || !prevChar.equals("于")) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }


    /**
     * Empty text gives 0 and anything else gives the year or -1. Two-digit years are widened: 49
     * to 99 become 1949 to 1999 and 0 to 48 become 2000 to 2048, so '98' gives 1998 and '23' gives
     * 2023. A four-character Chinese year such as '二零二三' parses to 2023 and passes the final 1949
     * to 2222 range.
     */
    public static int parseYear(String string) {

        int year = -1;
        if (!TextUtils.isEmpty(string)) {
            if (isChineseNumeral(string)) {
                year = parseChineseNumber(string);
            } else if (isArabicNumber(string)) {
                year = Integer.parseInt(string.trim());
            }


            // A value below 1000 written with more than two characters, such as '023' or '123', is
            // rejected.
            if (year >= 0 && year < 1000) {
                if (string.length() > 2) {
                    return -1;
                }
            }
            if (49 <= year && year < 100) {
                if (string.length() > 2) {
                    return -1;
                }
                year += 1900;
            } else if (year >= 0 && year <= 50) {
                year += 2000;
            }


            if (year != 0 && (1949 <= year && year <= 2222)) {
                return year;
            } else {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Empty text gives 0; Chinese, Arabic or English-name text must land in 1 to 12, so '十二' and
     * 'Dec' both give 12 while '13' gives -1.
     */
    public static int parseMonth(String string) {
        if (!TextUtils.isEmpty(string)) {
            int month = -1;
            if (isChineseNumeral(string)) {
                month = parseChineseNumber(string);
            } else if (isArabicNumber(string)) {
                month = Integer.parseInt(string.trim());
            } else if (isMonthName(string)) {
                month = getMonthFromName(string);
            }

            if (month != 0 && (1 <= month && month <= 12)) {
                return month;
            } else {
                return -1;
            }
        }
        return 0;
    }

    public static boolean isMonthName(String string) {
        if (MONTH_NAME_PATTERN.matcher(string).matches())
            return true;
        else
            return false;
    }

    /**
     * Unknown names give -1.
     */
    public static int getMonthFromName(String string) {
        if (!TextUtils.isEmpty(string)) {
            Integer month = MONTH_NUMBERS.get(string.toLowerCase());
            return (month != null) ? month : -1;
        } else {
            return -1;
        }
    }

    /**
     * Returns 0 for empty text and -1 for an invalid day. A day in 1 to 31 is checked against its
     * month: a year of 0 or less falls back to the current year, and a month outside 1 to 12 falls
     * back to the current month. parseDay(2023, 2, "29") gives -1 and parseDay(2024, 2, "29")
     * gives 29.
     */
    public static int parseDay(int year, int month, String string) {

        int day = -1;
        if (!TextUtils.isEmpty(string)) {
            if (isChineseNumeral(string)) {
                day = parseChineseNumber(string);
            } else if (isArabicNumber(string)) {
                try {
                    day = Integer.parseInt(string.trim());
                } catch (NumberFormatException e) {
                    // Digit strings beyond int range land here and leave day at -1.
                    TedSDKLog.e(TAG, e.toString());
                }
            }

            if (day != 0 && (1 <= day && day <= 31)) {
                // check that the day exists in the month
                if (year <= 0)
                    year = Calendar.getInstance().get(Calendar.YEAR);
                // A year of 0 means the year is absent, so the current year is used.
                if (month <= 0 || month > 12)
                    month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                if (month == 2) {
                    if (isLeapYear(year)) {
                        if (day > 29) {
                            return -1;
                        }
                    } else if (day > 28) {
                        return -1;
                    }
                    // 一些月份不存在31
                } else if (month == 4 || month == 6 || month == 9 || month == 11) {
                    if (day > 30)
                        return -1;
                }
            } else {
                return -1;
            }
        } else {
            return 0;
        }

        return day;
    }

    /**
     * Gregorian rule: 2000 and 2024 are leap years, 1900 is not, and negative years never are.
     */
    public static boolean isLeapYear(int year) {
        if (year < 0)
            return false;
        return ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0);
    }

    /**
     * Empty text gives 0; otherwise 0 to 24 inclusive is accepted. An Arabic string beyond int
     * range makes Integer.parseInt throw, and that is not caught here.
     */
    public static int parseHour(String string) {
        if (!TextUtils.isEmpty(string)) {
            int hour = -1;
            if (isChineseNumeral(string)) {
                hour = parseChineseNumber(string);
            } else if (isArabicNumber(string)) {
                hour = Integer.parseInt(string.trim());
            }
            if (hour >= 0 && hour <= 24) {
                return hour;
            } else {
                return -1;
            }
        }
        // 没有小时数值,则说明单位的数值也应该是0
        else {
            return 0;
        }
    }

    /**
     * Empty text gives 0. With 刻 only the first character counts: 1 to 3 quarters become 15 to 45
     * minutes, so '三刻' gives 45, while other values are returned unscaled and without a range
     * check. Otherwise 分 and both colons are stripped and the rest must be 0 to 60, so ':05' gives
     * 5.
     */
    public static int parseMinute(String string) {
        if (!TextUtils.isEmpty(string)) {
            int minute = -1;
            if (string.contains("刻")) {
                if (isChineseNumeral("" + string.charAt(0))) {
                    minute = parseChineseNumber("" + string.charAt(0));
                } else if (isArabicNumber("" + string.charAt(0))) {
                    minute = Integer.parseInt("" + string.charAt(0));
                }
                if (minute > 0 && minute < 4) {
                    minute = minute * 15;
                }
            } else {
                String temp = string.replace("分", "")
                        .replace("刻", "")
                        .replace(":", "")
                        .replace("：", "");
                if (isChineseNumeral(temp)) {
                    minute = parseChineseNumber(temp);
                } else if (isArabicNumber(temp)) {
                    minute = Integer.parseInt(temp.trim());
                }
                if (minute >= 0 && minute <= 60) {
                    return minute;
                } else {
                    return -1;
                }
            }
            return minute;
        } else {
            return 0;
        }
    }

    /**
     * Returns -1 for text that is not all Chinese numerals. A leading 十 of one or two characters
     * gives 10 or 10 plus the second digit ('十五' gives 15). Without 十, a first 日, 天 or 末 gives 7,
     * one character gives its digit, and longer text is read digit by digit. With 十 elsewhere, two
     * characters give tens ('三十' gives 30), three give tens plus units ('二十五' gives 25), and other
     * lengths give -1.
     */
    public static int parseChineseNumber(String string) {

        int value = -1;

        if (isChineseNumeral(string)) {
            String str = string;
            if (str.startsWith("十") && (str.length() <= 2)) {
                if (str.length() == 1) {
                    value = 10;
                } else if (str.length() == 2) {
                    value = 10 + chineseDigitValue(str.charAt(1));
                }
            } else {
                // 正常情况

                if (!str.contains("十")) {
                    if (str.charAt(0) == '日' || str.charAt(0) == '天' || str.charAt(0) == '末') {
                        value = 7; // 星期七、星期日、星期天、星期末
                    } else if (str.length() == 1) {
                        value = chineseDigitValue(str.charAt(0));
                    } else {
                        // Positional reading: '二零二三' builds 20, 200, 2020 and finally 2023.
                        value = 0;
                        for (int i = 0; i < str.length(); i++) {

                            value += chineseDigitValue(str.charAt(i));
                            if (i != str.length() - 1) {
                                value *= 10;
                            }
                        }
                    }
                } else if (str.length() == 2) {
                    value = 10 * chineseDigitValue(str.charAt(0));
                } else if (str.length() == 3) {
                    value = 10 * chineseDigitValue(str.charAt(0)) + chineseDigitValue(str.charAt(2));
                }

            }
        }

        return value;
    }

    /**
     * Because the pattern is anchored, find() acts as a whole-string match here; null gives false
     * and no trimming is done.
     */
    public static boolean isChineseNumeral(String string) {
        if (string == null) {
            return false;
        }
        return CHINESE_NUMERAL_PATTERN.matcher(string).find();
    }

    /**
     * Trims before testing, so ' 12 ' counts as a number.
     */
    public static boolean isArabicNumber(String string) {
        if (string == null) {
            return false;
        }
        return ARABIC_NUMBER_PATTERN.matcher(string.trim()).find();
    }

    public static boolean isNumeralText(String string) {
        if (string == null) {
            return false;
        }
        return NUMERAL_PATTERN.matcher(string.trim()).find();
    }

    /**
     * Trims first and treats slash, backslash, colon, full-width colon, dot and full-width dot as
     * trailing separators; empty text gives false.
     */
    public static boolean endsWithSeparator(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        str = str.trim();
        if (str.endsWith("/") || str.endsWith("\\") || str.endsWith(":") || str.endsWith("：")
                || str.endsWith(".") || str.endsWith("．")) {
            return true;
        }
        return false;
    }

    /**
     * 零 and 〇 give 0, 两 gives 2 like 二, 十 gives 10, and any other character gives -1.
     */
    public static int chineseDigitValue(char chineseNum) {
        switch (chineseNum) {
            case '零':
                return 0;
            case '〇':
                return 0;
            case '一':
                return 1;
            case '二':
                return 2;
            case '两':
                return 2;
            case '三':
                return 3;
            case '四':
                return 4;
            case '五':
                return 5;
            case '六':
                return 6;
            case '七':
                return 7;
            case '八':
                return 8;
            case '九':
                return 9;
            case '十':
                return 10;
            default:
                return -1;
        }
    }
}

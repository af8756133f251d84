/*
 * Recognizes strings of the form yyyyMMdd, optionally followed by whitespace and a two-digit hour
 * and minute in "HH:mm" or "HH点mm分" style, and converts them to epoch milliseconds. Both public
 * methods first remove short bracketed segments with stripBrackets, then try the regex and format
 * pairs in dateFormats. isValidDate only needs one pattern to match in full. parseDate uses find,
 * checks year, month and day ranges through isValidYmd, and then hands the text to the paired
 * SimpleDateFormat. Failure yields false or -1.
 */
package com.valvario;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date validation and parsing for yyyyMMdd-based strings, optionally followed by a time.
 */
public class DateParser {

    /**
     * Matches an ASCII or fullwidth bracket pair around 2 to 5 characters of any kind, so
     * "yyyyMMdd（abc）" is reduced to "yyyyMMdd".
     */
    private static final String[] bracketPatterns = {
        "(?:[\\(（][\\s\\S]{2,5}[\\)）])"
    };

    /**
     * HashMap iteration order is unspecified, so the entries may be tried in any order. The
     * patterns differ in their separator or end anchor, so at most one of them can match a given
     * string.
     */
    private static final Map<Pattern, SimpleDateFormat> dateFormats = new HashMap<>();

    static {
        dateFormats.put(
            Pattern.compile("(^[\\d]{4})([\\d]{2})([\\d]{2})\\s+([\\d]{2})点([\\d]{2})分"),
            new SimpleDateFormat("yyyyMMdd HH点mm分", Locale.ROOT)
        );
        dateFormats.put(
            Pattern.compile("(^[\\d]{4})([\\d]{2})([\\d]{2})\\s+([\\d]{2}):([\\d]{2})"),
            new SimpleDateFormat("yyyyMMdd HH:mm", Locale.ROOT)
        );
        dateFormats.put(
            Pattern.compile("(^[\\d]{4})([\\d]{2})([\\d]{2})$"),
            new SimpleDateFormat("yyyyMMdd", Locale.ROOT)
        );
    }

    public static boolean isValidDate(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return false;
        }
        String content = stripBrackets(raw);
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        for (Map.Entry<Pattern, SimpleDateFormat> entry : dateFormats.entrySet()) {
            // matches() requires the whole stripped string to fit the pattern, so any text after
            // the minutes makes it invalid; parseDate uses find and tolerates such text.
            if (entry.getKey().matcher(content).matches()) {
                return true;
            }
        }
        return false;
    }

    private static String stripBrackets(String content) {
        for (String pattern : bracketPatterns) {
            if (!TextUtils.isEmpty(content)) {
                content = content.replaceAll(pattern, "");
            }
        }
        return content;
    }

    public static long parseDate(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return -1L;
        }
        String content = stripBrackets(dateStr);
        for (Map.Entry<Pattern, SimpleDateFormat> entry : dateFormats.entrySet()) {
            Matcher matcher = entry.getKey().matcher(content);
            // Groups 1 to 3 are the year, month and day digits in every pattern.
            if (matcher.find() && matcher.groupCount() >= 3) {
                if (isValidYmd(matcher.group(1), matcher.group(2), matcher.group(3))) {
                    // The day is only checked against 1 to 31 for every month. SimpleDateFormat
                    // parses leniently by default, so a day beyond the month's length rolls into
                    // the next month.
                    return parseWithFormat(content, entry.getValue());
                }
            }
        }
        return -1L;
    }

    private static long parseWithFormat(String text, SimpleDateFormat fmt) {
        try {
            // parse reads from the start of the text, and a ParseException becomes -1.
            return fmt.parse(text).getTime();
        } catch (ParseException e) {
            if (DebugFlags.DEBUG) {
                e.printStackTrace();
            }
            return -1L;
        }
    }

    private static boolean isValidYmd(String yearStr, String monthStr, String dayStr) {
        try {
            int y = Integer.parseInt(yearStr);
            int m = Integer.parseInt(monthStr);
            int d = Integer.parseInt(dayStr);
            return isValidYear(y) && isValidMonth(m) && isValidDay(d);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isValidYear(int year) {
        // Accepts years 1901 through 2999.
        return year > 1900 && year <= 2999;
    }

    private static boolean isValidMonth(int month) {
        return month > 0 && month <= 12;
    }

    private static boolean isValidDay(int day) {
        return day > 0 && day <= 31;
    }
}

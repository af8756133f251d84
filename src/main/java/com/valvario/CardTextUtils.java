package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.smscard.DataEntry;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Text helpers of the card and bubble parsers.
 */
public class CardTextUtils {
    private static final String[] FULL_FORMATS = {"yyyy年M月d日 HH:mm", "yyyy年M月d日HH:mm", "yyyy-M-d HH:mm", "yyyy/M/d HH:mm",
            "yyyy年M月d日", "yyyy-M-d"};
    private static final String[] MONTH_DAY_FORMATS = {"M月d日 HH:mm", "M月d日HH:mm", "M-d HH:mm", "M月d日"};
    private static final String[] YEAR_MONTH_DAY_FORMATS = {"yyyy M月d日 HH:mm", "yyyy M月d日HH:mm", "yyyy M-d HH:mm", "yyyy M月d日"};

    /**
     * The time an entry's value names, in milliseconds; a value without a year takes the year of
     * baseTime. -1 when the entry is missing or the value is no time.
     */
    public static long toTimeMillis(long baseTime, DataEntry entry) {
        if (entry == null || TextUtils.isEmpty(entry.getValue())) {
            return -1L;
        }
        String value = entry.getValue().trim();
        Date date = parse(value, FULL_FORMATS);
        if (date != null) {
            return date.getTime();
        }
        Calendar base = Calendar.getInstance();
        base.setTimeInMillis(baseTime > 0 ? baseTime : System.currentTimeMillis());
        date = parse(base.get(Calendar.YEAR) + " " + value, YEAR_MONTH_DAY_FORMATS);
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.YEAR, base.get(Calendar.YEAR));
            return calendar.getTimeInMillis();
        }
        return -1L;
    }

    private static Date parse(String value, String[] formats) {
        for (String format : formats) {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            sdf.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = sdf.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }

    /**
     * The time a text names, counted from baseTime as toTimeMillis does; 0 when it names none.
     */
    public static long parseTimeFromText(long baseTime, String text) {
        long millis = toTimeMillis(baseTime, new DataEntry("", text));
        return millis == -1L ? 0L : millis;
    }

    /**
     * An end time given without its date takes the date written before the start's time, e.g.
     * start "7月14日 15:00" and end "18:00" give "7月14日 18:00".
     */
    public static String replaceDatePlaceholders(String startText, String endText) {
        if (TextUtils.isEmpty(startText) || TextUtils.isEmpty(endText) || endText.matches(".*[年月日/\\-].*")) {
            return endText;
        }
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("\\d{1,2}[:：点]").matcher(startText);
        String date = matcher.find() ? startText.substring(0, matcher.start()) : startText;
        return date.trim() + " " + endText.trim();
    }

    /**
     * A blank name is skipped when spacing out carrier names.
     */
    public static boolean isIgnored(String text) {
        return text == null || text.trim().isEmpty();
    }
}

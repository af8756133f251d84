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
public class StringUtils3 {
    private static final String[] FULL_FORMATS = {"yyyy年M月d日 HH:mm", "yyyy年M月d日HH:mm", "yyyy-M-d HH:mm", "yyyy/M/d HH:mm",
            "yyyy年M月d日", "yyyy-M-d"};
    private static final String[] MONTH_DAY_FORMATS = {"M月d日 HH:mm", "M月d日HH:mm", "M-d HH:mm", "M月d日"};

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
        date = parse(value, MONTH_DAY_FORMATS);
        if (date != null) {
            Calendar base = Calendar.getInstance();
            base.setTimeInMillis(baseTime > 0 ? baseTime : System.currentTimeMillis());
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
     * A blank name is skipped when spacing out carrier names.
     */
    public static boolean isIgnored(String text) {
        return text == null || text.trim().isEmpty();
    }
}

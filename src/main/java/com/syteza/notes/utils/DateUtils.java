/*
 * Decides whether a timestamp lies on a calendar day before today. It reuses one Calendar from
 * Calendar.getInstance(), which uses the default time zone, and compares year and day-of-year of
 * the timestamp against the current time.
 */
package com.syteza.notes.utils;

import java.util.Calendar;

public class DateUtils {
    private DateUtils() {

    }

    public static boolean isBehindDayTime(long createdTime) {
        Calendar date = Calendar.getInstance();
        date.setTimeInMillis(createdTime);
        int createYear = date.get(Calendar.YEAR);
        int createDay = date.get(Calendar.DAY_OF_YEAR);

        date.setTimeInMillis(System.currentTimeMillis());
        int nowYear = date.get(Calendar.YEAR);
        int nowDay = date.get(Calendar.DAY_OF_YEAR);

        // The same day returns false; an earlier year, or an earlier day in the same year, returns
        // true; a later timestamp falls through to false. Because the same-day case returns first,
        // the >= below acts as >. Example: created on day 365 of one year and checked on day 1 of
        // the next, nowYear > createYear gives true even though nowDay < createDay.
        if (createDay == nowDay && createYear == nowYear) {
            return false;
        } else if (nowYear > createYear || (nowYear == createYear && nowDay >= createDay)) {
            return true;
        }
        return false;
    }
}

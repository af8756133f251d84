/*
 * Turns regex matches over text into reminder bubbles, either for one point in time (parseMatch)
 * or for a start–end range (parseRange). The group-index fields name which groups of the matcher
 * to read. The group texts are copied into the shared parsed DateMatch. A missing year, month or
 * day is filled from nowTime, the device clock, a relative word or a weekday name. The resulting
 * milliseconds go to buildAction and buildEntity. Capture writes only the fields whose group
 * matched, so text left in parsed by an earlier match stays until it is cleared.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;
import com.calrorix.android.utils.TedSDKLog;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;

public abstract class TimeParser extends ReminderParserBase {

    /**
     * Log tag used when inferMeridiem cannot read an hour as a number.
     */
    private static final String TAG = "se";
    /**
     * Compared case-insensitively with the relative-day text; any other word resolves to today.
     */
    private final String tomorrowWord = "tomorrow";
    private final String yesterdayWord = "yesterday";

    /**
     * Resolved date of each side of a range, with the month counted from 1. fillDefaultDates
     * writes these fields, applyRelativeDay and applyWeekday may overwrite them, and parseRange
     * reads them.
     */
    private int startYear;
    private int startMonth;
    private int startDay;
    private int endYear;
    private int endMonth;
    private int endDay;

    protected int startIndex;
    protected int endIndex;

    /**
     * initialize replaces this with an empty list; parseMatch and parseRange build their own
     * result lists.
     */
    protected List<BubbleEntity> entities;
    /**
     * Must be assigned before parseMatch or parseRange, because both write into it without a null
     * check.
     */
    protected DateMatch parsed = null;

    /**
     * Group numbers into the matcher; a value of zero or below, such as the default -1, skips the
     * group, and a positive number is read only if it is within the matcher's group count.
     */
    protected int monthGroup = -1;
    protected int dayGroup = -1;
    protected int yearGroup = -1;
    protected int hourGroup = -1;
    protected int minuteGroup = -1;
    protected int secondGroup = -1;
    protected int meridiemGroup = -1;
    protected int startHourGroup = -1;
    protected int startMinuteGroup = -1;
    protected int startMeridiemGroup = -1;
    protected int endYearGroup = -1;
    protected int endMonthGroup = -1;
    protected int endDayGroup = -1;
    protected int monthNameGroup = -1;
    protected int dayOfMonthGroup = -1;
    protected int yearNameGroup = -1;
    protected int endSecondGroup = -1;
    protected int endMeridiemGroup = -1;
    protected int endHourGroup = -1;
    protected int relativeDayGroup = -1;
    protected int weekdayGroup = -1;

    protected List<String> words=new ArrayList<>();

    public TimeParser() {
    }

    /**
     * entities is created before resetState runs, so a resetState override already sees a non-null
     * list.
     */
    protected void initialize() {
        entities = new ArrayList<>();

        resetState();
    }

    public abstract List<BubbleEntity> parse(String text, long nowTime);

    public abstract void resetState();

    /**
     * Builds at most one entity: copies the groups into parsed, parses the date with fallbacks,
     * adds the time of day only when both hour and minute matched, then calls buildAction and
     * buildEntity.
     */
    protected List<BubbleEntity> parseMatch(Matcher matcher, long nowTime, String text, int entity_type) {
        List<BubbleEntity> result = new ArrayList<>();
        captureFirstGroups(matcher, matcher.groupCount());

        // Type 3 with only a short year and no day is not treated as a date
        if(entity_type==3){
            // For example, a year text of " 24" with no day trims to length 2 and returns an empty
            // list, while "2024" carries on.
            if(TextUtils.isEmpty(parsed.dayText)&&!TextUtils.isEmpty(parsed.yearText)){
                if(parsed.yearText.trim().length()<=2){
                    return result;
                }
            }
        }

        // A missing or unparsable year (0 or below) falls back to the year of nowTime; the month
        // falls back the same way.
        int year = DateTimeParser.parseYear(parsed.yearText);
        if (year <= 0) {
            year = ChineseDateParser.yearOf(nowTime);
        }

        int month = DateTimeParser.parseMonth(parsed.monthText);
        if (month <= 0) {
            month = ChineseDateParser.monthOf(nowTime);
        }

        // With no usable day, a bare time takes today's day, while a given year or month gives day
        // 1, so a match on just a month lands on the 1st.
        int day = DateTimeParser.parseDay(year, month, parsed.dayText);
        if (day <= 0) {
            if (TextUtils.isEmpty(parsed.yearText) && TextUtils.isEmpty(parsed.monthText)) {
                day = ChineseDateParser.dayOf(nowTime);
            } else {
                day = 1;
            }
        }

        long startTime = ChineseDateParser.toMillis(year, month, day);
        // Seconds are read with parseMinute. If parsePeriodHour returns 9 and the minute is 30,
        // then 32,400,000 + 1,800,000 = 34,200,000 ms are added.
        if(!TextUtils.isEmpty(parsed.hourText) && !TextUtils.isEmpty(parsed.minuteText)) {
            startTime += ChineseDateParser.parsePeriodHour(parsed.hourText, parsed.ampmText) * 3600000L;
            startTime += DateTimeParser.parseMinute(parsed.minuteText) * 60000L;
            startTime += DateTimeParser.parseMinute(parsed.secondText) * 1000L;
        }

        long endTime = startTime;

        // A null action from buildAction passes through buildEntity, which leaves the result
        // empty.
        DateReminderAction action = buildAction(parsed, startTime, endTime);
        BubbleEntity entity = buildEntity(text, parsed, action);

        if (entity != null) {
            result.add(entity);
        }

        return result;
    }

    /**
     * Skips groups that are unset or matched empty text, so earlier values in parsed survive for
     * those groups.
     */
    private void captureFirstGroups(Matcher matcher, int groups) {
        if (matcher == null) {
            return;
        }

        if (dayGroup > 0 && !TextUtils.isEmpty(matcher.group(dayGroup)) && groups >= dayGroup) {
            parsed.dayText = matcher.group(dayGroup);
        }

        if (monthGroup > 0 && !TextUtils.isEmpty(matcher.group(monthGroup)) && groups >= monthGroup) {
            parsed.monthText = (matcher.group(monthGroup));
        }

        if (yearGroup > 0 && !TextUtils.isEmpty(matcher.group(yearGroup)) && groups >= yearGroup) {
            parsed.yearText = (matcher.group(yearGroup));
        }

        if (hourGroup > 0 && !TextUtils.isEmpty(matcher.group(hourGroup)) && groups >= hourGroup) {
            parsed.hourText = (matcher.group(hourGroup));
        }

        if (minuteGroup > 0 && !TextUtils.isEmpty(matcher.group(minuteGroup)) && groups >= minuteGroup) {
            parsed.minuteText = (matcher.group(minuteGroup));
        }

        if (secondGroup > 0 && !TextUtils.isEmpty(matcher.group(secondGroup)) && groups >= secondGroup) {
            parsed.secondText = (matcher.group(secondGroup));
        }

        if (meridiemGroup > 0 && !TextUtils.isEmpty(matcher.group(meridiemGroup)) && groups >= meridiemGroup) {
            parsed.ampmText = (matcher.group(meridiemGroup));
        }
    }

    /**
     * Returns null for a null matcher, but an empty list when buildAction rejects the match.
     */
    protected List<BubbleEntity> parseRange(Matcher matcher, long nowTime, String text, int entity_type) {
        if (matcher == null) {
            return null;
        }

        List<BubbleEntity> result = new ArrayList<>();
        String relativeDay = null;
        String weekday = null;
        int groups = matcher.groupCount();

        // These texts are checked only for null; fillDefaultDates then treats empty ones as
        // absent.
        if (relativeDayGroup > 0 && matcher.group(relativeDayGroup) != null && groups >= relativeDayGroup) {
            relativeDay = matcher.group(relativeDayGroup);
        }

        if (weekdayGroup > 0 && matcher.group(weekdayGroup) != null && groups >= weekdayGroup) {
            weekday = matcher.group(weekdayGroup);
        }


        // Order matters: fillDefaultDates reads the texts that captureRangeGroups has just stored
        // and mirrored between start and end.
        captureRangeGroups(matcher, groups);
        fillDefaultDates(nowTime, relativeDay, weekday);

        // Unlike parseMatch, seconds are ignored here, and the hour and minute parsers are called
        // even when their texts are empty.
        int startHour = ChineseDateParser.parsePeriodHour(parsed.hourText, parsed.ampmText);
        int startMinute = DateTimeParser.parseMinute(parsed.minuteText);
        long startTime = ChineseDateParser.toMillis(startYear, startMonth, startDay) + startHour * 3600000L + startMinute * 60000L;

        int endHour = ChineseDateParser.parsePeriodHour(parsed.endHourText, parsed.endAmpmText);
        int endMinute = DateTimeParser.parseMinute(parsed.endMinuteText);
        long endTime = ChineseDateParser.toMillis(endYear, endMonth, endDay) + endHour * 3600000L + endMinute * 60000L;

        DateReminderAction action = buildAction(parsed, startTime, endTime);
        BubbleEntity entity = buildEntity(text, parsed, action);

        if (entity != null) {
            result.add(entity);
        }

        return result;
    }

    /**
     * Stores the range groups, settles the start and end meridiem, then copies a missing day,
     * month or year across from the other side. Only null is tested here, so a group that matched
     * empty text still overwrites its field.
     */
    private void captureRangeGroups(Matcher matcher, int groupCount) {
        if (matcher == null) {
            return;
        }

        if (startHourGroup > 0 && matcher.group(startHourGroup) != null && groupCount >= startHourGroup) {
            parsed.hourText = matcher.group(startHourGroup);
        }

        if (startMinuteGroup > 0 && matcher.group(startMinuteGroup) != null && groupCount >= startMinuteGroup) {
            parsed.minuteText = matcher.group(startMinuteGroup);
        }

        if (endYearGroup > 0 && matcher.group(endYearGroup) != null && groupCount >= endYearGroup) {
            parsed.endHourText = matcher.group(endYearGroup);
        }

        if (endMonthGroup > 0 && matcher.group(endMonthGroup) != null && groupCount >= endMonthGroup) {
            parsed.endMinuteText = matcher.group(endMonthGroup);
        }

        if (endDayGroup > 0 && matcher.group(endDayGroup) != null && groupCount >= endDayGroup) {
            parsed.endAmpmText = matcher.group(endDayGroup);
        }

        if (startMeridiemGroup > 0 && matcher.group(startMeridiemGroup) != null && groupCount>= startMeridiemGroup) {
            parsed.ampmText = matcher.group(startMeridiemGroup);
        }

        if (monthNameGroup > 0 && matcher.group(monthNameGroup) != null && groupCount >= monthNameGroup) {
            parsed.monthText = (matcher.group(monthNameGroup));
        }

        if (dayOfMonthGroup > 0 && matcher.group(dayOfMonthGroup) != null && groupCount >= dayOfMonthGroup) {
            parsed.dayText = (matcher.group(dayOfMonthGroup));
        }

        if (yearNameGroup > 0 && matcher.group(yearNameGroup) != null && groupCount >= yearNameGroup) {
            parsed.yearText = (matcher.group(yearNameGroup));
        }

        if (endSecondGroup > 0 && matcher.group(endSecondGroup) != null && groupCount >= endSecondGroup) {
            parsed.endMonthText = (matcher.group(endSecondGroup));
        }

        if (endMeridiemGroup > 0 && matcher.group(endMeridiemGroup) != null && groupCount >= endMeridiemGroup) {
            parsed.endDayText = (matcher.group(endMeridiemGroup));
        }

        if (endHourGroup > 0 && matcher.group(endHourGroup) != null && groupCount >= endHourGroup) {
            parsed.endYearText = (matcher.group(endHourGroup));
        }

        // An existing start meridiem is returned unchanged, so this line only affects an empty
        // ampmText.
        parsed.ampmText = resolveMeridiem(matcher, parsed);

        // Runs after the start meridiem is settled; a non-empty result replaces the end meridiem.
        String inferred = inferMeridiem(parsed);
        if (!TextUtils.isEmpty(inferred)) {
            parsed.endAmpmText = inferred;
        }

        // Fill a missing start or end date part from the other side of the range
        if (TextUtils.isEmpty(parsed.dayText) && !TextUtils.isEmpty(parsed.endDayText)) {
            parsed.dayText = (parsed.endDayText);
        } else if (TextUtils.isEmpty(parsed.endDayText) && !TextUtils.isEmpty(parsed.dayText)) {
            parsed.endDayText = (parsed.dayText);
        }

        // For example, if only the start month was captured, the end month gets the same text, so
        // both sides resolve in that month.
        if (TextUtils.isEmpty(parsed.endMonthText) && !TextUtils.isEmpty(parsed.monthText)) {
            parsed.endMonthText = (parsed.monthText);
        } else if (TextUtils.isEmpty(parsed.monthText) && !TextUtils.isEmpty(parsed.endMonthText)) {
            parsed.monthText = (parsed.endMonthText);
        }

        if (TextUtils.isEmpty(parsed.yearText) && !TextUtils.isEmpty(parsed.endYearText)) {
            parsed.yearText = (parsed.endYearText);
        } else if (TextUtils.isEmpty(parsed.endYearText) && !TextUtils.isEmpty(parsed.yearText)) {
            parsed.endYearText = (parsed.yearText);
        }
    }

    /**
     * A day that does not parse falls back to today or the 1st when no relative word or weekday
     * matched; otherwise it comes from the relative word, which takes priority over the weekday.
     */
    private void fillDefaultDates(long nowTime, String relativeDay, String weekday) {
        startYear = DateTimeParser.parseYear(parsed.yearText);
        if (startYear <= 0) {
            startYear = ChineseDateParser.yearOf(nowTime);
        }

        startMonth = DateTimeParser.parseMonth(parsed.monthText);
        if (startMonth <= 0) {
            startMonth = ChineseDateParser.monthOf(nowTime);
        }

        startDay = DateTimeParser.parseDay(startYear, startMonth, parsed.dayText);
        if (startDay <= 0) {
            if (TextUtils.isEmpty(relativeDay) && TextUtils.isEmpty(weekday)) {
                if (TextUtils.isEmpty(parsed.yearText) && TextUtils.isEmpty(parsed.monthText)) {
                    startDay = ChineseDateParser.dayOf(nowTime);
                } else {
                    startDay = 1;
                }
            } else if (!TextUtils.isEmpty(relativeDay)) {
                applyRelativeDay(relativeDay, true);
            } else if (!TextUtils.isEmpty(weekday)) {
                applyWeekday(weekday, true);
            }
        }

        // The end side repeats these steps with the end texts and the same relative word or
        // weekday.
        endYear = DateTimeParser.parseYear(parsed.endYearText);
        if (endYear <= 0) {
            endYear = ChineseDateParser.yearOf(nowTime);
        }

        endMonth = DateTimeParser.parseMonth(parsed.endMonthText);
        if (endMonth <= 0) {
            endMonth = ChineseDateParser.monthOf(nowTime);
        }

        endDay = DateTimeParser.parseDay(endYear, endMonth, parsed.endDayText);
        if (endDay <= 0) {
            if (TextUtils.isEmpty(relativeDay) && TextUtils.isEmpty(weekday)) {
                if (TextUtils.isEmpty(parsed.endYearText) && TextUtils.isEmpty(parsed.endMonthText)) {
                    endDay = ChineseDateParser.dayOf(nowTime);
                } else {
                    endDay = 1;
                }
            } else if (!TextUtils.isEmpty(relativeDay)) {
                applyRelativeDay(relativeDay, false);
            } else if (!TextUtils.isEmpty(weekday)) {
                applyWeekday(weekday, false);
            }
        }
    }

    /**
     * Takes today from the device clock through Calendar, not from nowTime, and shifts it one day
     * for tomorrow or yesterday. isFrom picks the start or end fields. The day is always set,
     * while year and month are set only under the empty-text checks below.
     */
    private void applyRelativeDay(String relativeDay, boolean isFrom) {
        if (TextUtils.isEmpty(relativeDay)) return;
        Calendar c = Calendar.getInstance();
        long nowTime = c.getTimeInMillis();

        if (tomorrowWord.equalsIgnoreCase(relativeDay)) {
            nowTime += (1000 * 60 * 60 * 24);
        } else if (yesterdayWord.equalsIgnoreCase(relativeDay)) {
            nowTime -= (1000 * 60 * 60 * 24);
        }

        Date date = new Date(nowTime);
        c.setTime(date);

        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the + 1 when it is stored.
        int month = c.get(Calendar.MONTH);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);


        if (isFrom) {
            if (TextUtils.isEmpty(parsed.yearText)) {
                startYear = year;
            }
            if (TextUtils.isEmpty(parsed.endMonthText)) {
                startMonth = month + 1;
            }
            startDay = dayOfMonth;
        } else {
            if (TextUtils.isEmpty(parsed.endYearText)) {
                endYear = year;
            }
            if (TextUtils.isEmpty(parsed.endMonthText)) {
                endMonth = month + 1;
            }
            endDay = dayOfMonth;
        }
    }

    /**
     * Moves one side's date to the named weekday within the current Sunday-to-Saturday week of the
     * device clock, using the same field rules as applyRelativeDay.
     */
    private void applyWeekday(String wordWeekday, boolean isFrom) {

        if (TextUtils.isEmpty(wordWeekday)) {
            return;
        }

        Calendar c = Calendar.getInstance();

        int currWeekDay = c.get(Calendar.DAY_OF_WEEK);
        int weekDayNumber = -1;

        for (Weekday weekday : Weekday.values()) {
            if (weekday.word.equalsIgnoreCase(wordWeekday)) {
                weekDayNumber = weekday.dayNumber;
                break;
            }
        }

        // An unknown name leaves weekDayNumber at -1, so the date from fillDefaultDates stays.
        if (weekDayNumber > 0) {
            long nowTime = c.getTimeInMillis();

            // The offset can be negative: on a Wednesday (4), "mon" (2) gives -2, two days back,
            // and "fri" (6) gives +2.
            int diff = weekDayNumber - currWeekDay;
            nowTime += diff * (1000 * 60 * 60 * 24);

            Date date = new Date(nowTime);
            c.setTime(date);

            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);


            if (isFrom) {
                if (TextUtils.isEmpty(parsed.yearText)) {
                    startYear = year;
                }
                if (TextUtils.isEmpty(parsed.endMonthText)) {
                    startMonth = month + 1;
                }
                startDay = dayOfMonth;
            } else {
                if (TextUtils.isEmpty(parsed.endYearText)) {
                    endYear = year;
                }
                if (TextUtils.isEmpty(parsed.endMonthText)) {
                    endMonth = month + 1;
                }
                endDay = dayOfMonth;
            }
        }

    }

    /**
     * Returns the start meridiem: the captured one if present. Otherwise it borrows the end
     * meridiem when both hours are present and the start hour is below an end hour other than 12.
     * In every other case it returns null.
     */
    private String resolveMeridiem(Matcher matcher, DateMatch parsed) {
        if (matcher == null) {
            return null;
        }

        String meridiem = null;
        if (!TextUtils.isEmpty(parsed.ampmText)) {
            meridiem = parsed.ampmText;
        } else if (!TextUtils.isEmpty(parsed.endAmpmText) && !TextUtils.isEmpty(parsed.hourText) && !TextUtils.isEmpty(parsed.endHourText)) {
            int startHourInt = Integer.parseInt(parsed.hourText.trim());
            int endHourInt = Integer.parseInt(parsed.endHourText.trim());

            // For example, start 9 and end 11 pm make the start pm, while 9 to 12 pm or 11 to 2 pm
            // leave it unset.
            if (startHourInt < endHourInt && endHourInt != 12) {
                meridiem = parsed.endAmpmText;
            }
        }

        return meridiem;
    }

    private String inferMeridiem(DateMatch parsed) {
        if (TextUtils.isEmpty(parsed.endAmpmText) && !TextUtils.isEmpty(parsed.hourText) && !TextUtils.isEmpty(parsed.endHourText)) {
            try {
                int startHourInt = Integer.parseInt(parsed.hourText.trim());
                int endHourInt = Integer.parseInt(parsed.endHourText.trim());

                // For example, 11 to 2 with no end meridiem marks the end as pm.
                if (startHourInt > endHourInt) {
                    return "pm";
                }
            } catch (Exception e) {
                TedSDKLog.e(TAG, e.getMessage());
            }
        }

        return null;
    }

    /**
     * Maps weekday words to Calendar.DAY_OF_WEEK numbers from Sunday = 1 to Saturday = 7; the full
     * and three-letter forms of a day share a number.
     */
    enum Weekday {
        SUNDAY("sunday", 1),
        MONDAY("monday", 2),
        TUESDAY("tuesday", 3),
        WEDNESDAY("wednesday", 4),
        THURSDAY("thursday", 5),
        FRIDAY("friday", 6),
        SATURDAY("saturday", 7),
        SUN("sun", 1),
        MON("mon", 2),
        TUE("tue", 3),
        WED("wed", 4),
        THU("thu", 5),
        FRI("fri", 6),
        SAT("sat", 7);

        private String word;
        private int dayNumber;

        Weekday(String word, int dayNumber) {
            this.word = word;
            this.dayNumber = dayNumber;
        }
    }
}

package com.valvario;

import android.text.TextUtils;

/**
 * One date or time found in a text: the matched words, where they stand, and the parts as they
 * were written (year, month, day, 上午/下午 period, hour, minute, second, am/pm; and the same for
 * the end of a range). ChineseDateParser turns the parts into a time.
 */
public class DateMatch {
    public String sourceText;
    public String matchedText;
    public int start = -1;
    public int end = -1;

    public String yearText;
    public String monthText;
    public String dayText;
    public String periodText;
    public String hourText;
    public String minuteText;
    public String secondText;
    public String ampmText;
    public String trailingText;

    public String endYearText;
    public String endMonthText;
    public String endDayText;
    public String endPeriodText;
    public String endHourText;
    public String endMinuteText;
    public String endSecondText;
    public String endAmpmText;
    public String endTrailingText;

    /**
     * The parts as numbers once parsed; 0 for a part not written, -1 for one that failed to parse.
     */
    public int yearValue;
    public int monthValue;
    public int dayValue;
    public int hourValue;
    public int minuteValue;
    public int secondValue;
    public int endYearValue;
    public int endMonthValue;
    public int endDayValue;
    public int endHourValue;
    public int endMinuteValue;
    public int endSecondValue;

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setMatchedText(String matchedText) {
        this.matchedText = matchedText;
    }

    public String getRawText() {
        return matchedText;
    }

    /**
     * A date written without a time of day.
     */
    public boolean isAllDay() {
        return TextUtils.isEmpty(hourText);
    }

    /**
     * The time the parts name, in milliseconds, counted from contextTime; -1 when they name none.
     */
    public long resolveTime(long contextTime, long anchorTime) {
        return ChineseDateParser.resolveDateTime(this, contextTime, anchorTime);
    }
}

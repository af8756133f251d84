/*
 * Finds date-time ranges in text with regex rules from DateTimeRules and turns each match into a
 * BubbleEntity carrying a DateReminderAction. parseRange reloads the rule list and normalizes the
 * text. It then reads the year, month, day, period, hour, minute and second groups into a
 * DateMatch, builds a start time, and builds an end time on the same date from the end groups.
 * Each accepted bubble masks its span, so patterns tried later do not match it again.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses dates with a start time (including seconds) and an optional end time.
 */
public class LongDateBubbleParser extends RangeParser {
    private List<String> patterns = new ArrayList<>();
    private int matchStart;
    private int matchEnd;
    private String currentText;

    /**
     * Each key pair is looked up in DateTimeRules, and empty results are skipped, so the list
     * holds only non-empty rules.
     */
    public void loadPatterns() {
        patterns.clear();
        String pattern = DateTimeRules.getPattern(1, 2);
        if (!TextUtils.isEmpty(pattern)) {
            patterns.add(pattern);
        }

        pattern = DateTimeRules.getPattern(8, 2);
        if (!TextUtils.isEmpty(pattern)) {
            patterns.add(pattern);
        }

    }

    @Override
    public List<BubbleEntity> parseRange(String text, long contextTime, long anchorTime) {
        List<BubbleEntity> result = new ArrayList<>();
        loadPatterns();
        Matcher matcher;
        currentText = text;
        text = normalize(text);
        for (String patternStr : patterns) {
            // Each pattern string must appear in DateTimeRules.patternStrings; otherwise indexOf
            // returns -1 and the array access throws.
            Pattern pattern = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(patternStr)];
            matcher = pattern.matcher(text);
            while (matcher.find()) {
                // Only matches with exactly 11 groups are read: 1 year, 2 month, 3 day, 4 and 8
                // period (8 wins when present), 5-7 hour, minute and second, 9-10 end hour and
                // minute, and 11 the end period.
                if (matcher.groupCount() == 11) {
                    DateMatch match = new DateMatch();
                    match.sourceText = text;
                    matchStart = matcher.start(0);
                    matchEnd = matcher.end(0);
                    // A zero-length match stops this pattern's scan entirely.
                    if (matchStart == matchEnd)
                        break;
                    match.setStart(matchStart);
                    match.setEnd(matchEnd);
                    match.setMatchedText(matcher.group(0));
                    match.yearText = matcher.group(1);
                    // enabled is set per match from whether a year was captured, and is later
                    // copied to the action as isIncludeYearInOriginText.
                    if (match.yearText == null || match.yearText.length() == 0) {
                        enabled = false; //意味着解析到的时间缺少年份信息
                    } else {
                        enabled = true;
                    }
                    match.monthText = matcher.group(2);
                    match.dayText = matcher.group(3);
                    // Group 4 may hold the literal text null, which is not taken as a period.
                    if(!"null".equals(matcher.group(4)))
                        match.periodText = matcher.group(4);
                    match.hourText = matcher.group(5);
                    match.minuteText = matcher.group(6);
                    if (matcher.group(7) != null)
                        match.secondText = matcher.group(7);
                    if(matcher.group(8) != null)
                        match.periodText = matcher.group(8);

                    int year = DateTimeParser.parseYear(match.yearText);
                    int month = DateTimeParser.parseMonth(match.monthText);
                    int day = DateTimeParser.parseDay(year, month, match.dayText);
                    // 如果没有年，则使用contextTime的年，没有月也是
                    if (year <= 0)
                        year = ChineseDateParser.yearOf(contextTime);
                    if (month <= 0)
                        month = ChineseDateParser.monthOf(contextTime);

                    int hour = ChineseDateParser.parsePeriodHour(match.hourText, match.periodText);
                    int minute = DateTimeParser.parseMinute(match.minuteText);
                    // Seconds reuse the minute parser.
                    int second = DateTimeParser.parseMinute(match.secondText);
                    long startTime = ChineseDateParser.toMillis(year, month, day) + hour * 3600000L
                            + minute * 60000L + second * 1000L;

                    String endHourText = null;
                    if (matcher.group(11) != null){
                        endHourText = matcher.group(11);
                    }

                    if (matcher.group(9) != null){
                        // The end hour is shifted by group 11's period, not the start's; without
                        // group 9 the end keeps the start hour, and end seconds are dropped.
                        hour = ChineseDateParser.parsePeriodHour(matcher.group(9), endHourText);
                    }

                    if (matcher.group(10) != null){
                        minute = DateTimeParser.parseMinute(matcher.group(10));
                    }

                    long endTime = ChineseDateParser.toMillis(year, month, day) + hour * 3600000L
                            +  minute * 60000L;

                    DateReminderAction action = buildAction(match, startTime, endTime);
                    BubbleEntity bubble = null;
                    if ((action != null) && accept(text, match)) {
                        action.isIncludeYearInOriginText = enabled;
                        bubble = buildEntity(text, match, action);
                    }
                    if (bubble != null) {
                        // Masking only affects patterns tried later, since the running matcher
                        // keeps scanning the string it was created on.
                        text = maskRange(text, match.start, match.end);
                        result.add(bubble);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Accepts every match; parseRange checks it before building each bubble.
     */
    public boolean accept(String text, DateMatch match) {
        return true;
    }
}

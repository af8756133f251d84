/*
 * Finds date ranges with hour and minute in text using two DateTimeRules patterns and turns each
 * match into a BubbleEntity with a DateReminderAction. parseRange normalizes the text and reads
 * the year, month, day, period, hour and minute groups into a DateMatch. It fills a missing year
 * or month from contextTime, builds a start time, and builds an end time on the same date from the
 * end-hour groups. Each accepted bubble masks its span for the patterns tried after it.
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
 * Parses dates with a start time (hour and minute) and an optional end time.
 *
 */
public class ShortDateBubbleParser extends RangeParser {
    private List<String> patterns = new ArrayList<>();
    private int matchStart;
    private int matchEnd;
    private String currentText;

    public void loadPatterns() {
        patterns.clear();
        String pattern = DateTimeRules.getPattern(2, 2);
        if (!TextUtils.isEmpty(pattern)) {
            patterns.add(pattern);
        }

        pattern = DateTimeRules.getPattern(7, 2);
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
                // Only 8-group matches are read: 1-3 year, month and day, 4 period unless it is
                // the literal null, 5-6 hour and minute, and 7-8 end hour and minute.
                if (matcher.groupCount() == 8) {
                    DateMatch match = new DateMatch();
                    match.sourceText = text;
                    matchStart = matcher.start(0);
                    matchEnd = matcher.end(0);
                    // A zero-length match stops scanning with this pattern.
                    if(matchStart == matchEnd)
                        break;
                    match.setStart(matchStart);
                    match.setEnd(matchEnd);
                    match.setMatchedText(matcher.group(0));
                    match.yearText = matcher.group(1);
                    if(match.yearText == null || match.yearText.length()==0)
                    {
                        // enabled records per match whether a year was captured, and is copied to
                        // the action as isIncludeYearInOriginText.
                        enabled = false; //意味着解析到的时间缺少年份信息
                    }
                    else
                    {
                        enabled = true;
                    }
                    match.monthText = matcher.group(2);
                    match.dayText = matcher.group(3);
                    if(!"null".equals(matcher.group(4)))
                        match.periodText = matcher.group(4);
                    match.hourText = matcher.group(5);
                    match.minuteText = matcher.group(6);

                    int year = DateTimeParser.parseYear(match.yearText);
                    int month = DateTimeParser.parseMonth(match.monthText);
                    int day = DateTimeParser.parseDay(year, month, match.dayText);
                    if(year <= 0)
                        year = ChineseDateParser.yearOf(contextTime);
                    if(month<=0)
                        month = ChineseDateParser.monthOf(contextTime);
                    int hour = ChineseDateParser.parsePeriodHour(match.hourText, match.periodText);
                    int minute =  DateTimeParser.parseMinute(match.minuteText);
                    // The start is local midnight plus offsets: 9:30 adds 9 * 3600000 + 30 * 60000
                    // = 34,200,000 ms.
                    long startTime = ChineseDateParser.toMillis(year, month, day) + hour * 3600000L + minute * 60000L;

                    if (matcher.group(7) != null){
                        // The end hour reuses the start's period, so 2 to 4 after 下午 gives 14 to
                        // 16; without groups 7 and 8 the end keeps the start hour and minute.
                        hour = ChineseDateParser.parsePeriodHour(matcher.group(7), match.periodText);
                    }

                    if (matcher.group(8) != null){
                        minute = DateTimeParser.parseMinute(matcher.group(8));
                    }

                    long endTime = ChineseDateParser.toMillis(year, month, day) + hour * 3600000L
                            +  minute * 60000L;

                    DateReminderAction action = buildAction(match, startTime, endTime);
                    BubbleEntity bubble = null;
                    if ((action != null)&& accept(text, match)) {
                        action.isIncludeYearInOriginText = enabled;
                        bubble = buildEntity(text, match,action);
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

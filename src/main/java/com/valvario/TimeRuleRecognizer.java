/*
 * Scans the text with each rule's pattern in the order rules() gives them, turns each non-empty
 * hit into a DateMatch, fills a missing year or month from contextTime, and computes start and
 * optional end millis from the day, hour and minute. The inherited buildAction and buildEntity
 * decide whether a hit becomes a bubble. When it does, maskRange's result over the hit's range
 * replaces the text, so the next rule's matcher runs on the masked text while the current matcher
 * keeps scanning the string it was built on.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Shared work of the time recognisers of RecognitionPipeline: each runs its week/time rules
 * (DateTimeRules type 2) and turns a match into a reminder bubble. A rule's group map names the
 * groups holding year, month, day, period, hour, minute, end hour and end minute (0: none).
 */
abstract class TimeRuleRecognizer extends RangeParser {

    /**
     * Rule ids and their group maps, in the order they are tried.
     */
    protected abstract int[][] rules();

    @Override
    public List<BubbleEntity> parseRange(String text, long contextTime, long anchorTime) {
        List<BubbleEntity> result = new ArrayList<>();
        for (int[] rule : rules()) {
            String patternText = DateTimeRules.getPattern(rule[0], 2);
            // The compiled pattern sits at the same index in compiledPatterns as its text in
            // patternStrings.
            Matcher matcher = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(patternText)].matcher(text);
            while (matcher.find()) {
                // An empty match ends this rule's scan, so hits later in the text are not looked
                // for.
                if (matcher.start() == matcher.end()) {
                    break;
                }
                DateMatch match = new DateMatch();
                match.sourceText = text;
                match.setStart(matcher.start());
                match.setEnd(matcher.end());
                match.setMatchedText(matcher.group());
                match.yearText = group(matcher, rule[1]);
                match.monthText = group(matcher, rule[2]);
                match.dayText = group(matcher, rule[3]);
                match.periodText = group(matcher, rule[4]);
                match.hourText = group(matcher, rule[5]);
                match.minuteText = group(matcher, rule[6]);

                int year = DateTimeParser.parseYear(match.yearText);
                int month = DateTimeParser.parseMonth(match.monthText);
                // A year or month of zero or less counts as absent and is taken from contextTime.
                if (year <= 0) {
                    year = ChineseDateParser.yearOf(contextTime);
                }
                if (month <= 0) {
                    month = ChineseDateParser.monthOf(contextTime);
                }
                // The day is parsed against the resolved year and month; a hit without a usable
                // day makes no bubble.
                int day = DateTimeParser.parseDay(year, month, match.dayText);
                if (day <= 0) {
                    continue;
                }
                int hour = ChineseDateParser.parsePeriodHour(match.hourText, match.periodText);
                int minute = DateTimeParser.parseMinute(match.minuteText);
                long dayStart = ChineseDateParser.toMillis(year, month, day);
                // -1 marks a hit without a time; for example hour 14, minute 30 gives dayStart +
                // 50,400,000 + 1,800,000 = dayStart + 52,200,000.
                long startTime = hour < 0 || minute < 0 ? -1L : dayStart + hour * 3600000L + minute * 60000L;
                long endTime = startTime;
                String endHour = group(matcher, rule[7]);
                if (endHour != null && startTime != -1L) {
                    // The end hour is read with the start's period text.
                    int eh = ChineseDateParser.parsePeriodHour(endHour, match.periodText);
                    int em = DateTimeParser.parseMinute(group(matcher, rule[8]));
                    // An unparseable end falls back to the start, so endTime is never -1 once
                    // startTime is set.
                    endTime = eh < 0 || em < 0 ? startTime : dayStart + eh * 3600000L + em * 60000L;
                }
                DateReminderAction action = buildAction(match, startTime, endTime);
                if (action == null) {
                    continue;
                }
                action.isIncludeYearInOriginText = match.yearText != null && !match.yearText.isEmpty();
                BubbleEntity bubble = buildEntity(text, match, action);
                if (bubble != null) {
                    text = maskRange(text, match.start, match.end);
                    result.add(bubble);
                }
            }
        }
        return result;
    }

    private static String group(Matcher matcher, int index) {
        // Index 0 means the rule has no such group; an index past groupCount is treated the same
        // way.
        if (index <= 0 || index > matcher.groupCount()) {
            return null;
        }
        String value = matcher.group(index);
        // An empty group counts as absent, so the parsers get null instead of "".
        return value == null || value.isEmpty() ? null : value;
    }
}

/*
 * Normalizes the input, scans it with one precompiled pattern from DateTimeRules, and turns each
 * eight-group match into a DateMatch whose time is resolved against baseTime and targetTime. Each
 * match that yields an action and passes isAcceptable becomes a bubble, and its span is masked in
 * the working string. The matcher, text and offsets live in instance fields, and isAcceptable
 * reads the current matcher, so it is only meaningful inside the match loop of parseRange.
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
 * RangeParser that uses the single pattern from DateTimeRules.getPattern(1, 1), with groups 1..8
 * laid out as the start part in DateReminderParser.
 */
public class PatternDateParser extends RangeParser {

    private List<String> patterns= new ArrayList<>();
    private String text;
    private int startIndex, endIndex;
    private Matcher matcher;

    /**
     * Leaves the list empty when DateTimeRules gives no pattern for these keys, and parseRange
     * then returns an empty list.
     */
    public void loadPatterns() {
        patterns.clear();
        String pattern = DateTimeRules.getPattern(1, 1);
        if (!TextUtils.isEmpty(pattern)) {
            patterns.add(pattern);
        }
    }

    @Override
    public List<BubbleEntity> parseRange(String input, long baseTime, long targetTime) {
        List<BubbleEntity> result = new ArrayList<BubbleEntity>();
        // Patterns are reloaded on every call.
        loadPatterns();

        // this.text keeps the input as given, while matching and every DateMatch use the
        // normalized string.
        this.text = input;

        input = normalize(input);

        for (String pattern : patterns) {
            // The pattern string must be present in DateTimeRules.patternStrings, because its
            // position selects the precompiled pattern.
            int registerCode = DateTimeRules.patternStrings.indexOf(pattern);
            Pattern compiledPattern = DateTimeRules.compiledPatterns[registerCode];
            matcher = compiledPattern.matcher(input);
            while (matcher.find()) {

                // Only matches from patterns with exactly eight groups are used.
                if (matcher.groupCount() == 8) {
                    DateMatch dateMatch = new DateMatch();

                    dateMatch.sourceText = input;
                    startIndex = matcher.start(0);
                    endIndex = matcher.end(0);

                    // An empty match ends the scan instead of advancing.
                    if (startIndex == endIndex) {
                        break;
                    }

                    dateMatch.setStart(startIndex);
                    dateMatch.setEnd(endIndex);

                    dateMatch.setMatchedText(matcher.group(0));

                    dateMatch.yearText = matcher.group(1);
                    // enabled is set for each match, so it reports whether this match has a year.
                    if (dateMatch.yearText == null || dateMatch.yearText.length() == 0) {
                        enabled = false;
                    } else {
                        enabled = true;
                    }

                    dateMatch.monthText = matcher.group(2);
                    dateMatch.dayText = matcher.group(3);
                    // Compared with the word null itself; an unmatched group is null and is still
                    // assigned.
                    if (!"null".equals(matcher.group(4))) {
                        dateMatch.periodText = matcher.group(4);
                    }
                    dateMatch.hourText = matcher.group(5);
                    dateMatch.minuteText = matcher.group(6);
                    dateMatch.secondText = matcher.group(7);

                    if (!"null".equals(matcher.group(8))) {
                        dateMatch.trailingText = matcher.group(8);
                    }

                    long altStartTime = -1;

                    // without an hour, derive one from the day period
                    if (!TextUtils.isEmpty(dateMatch.periodText)
                            && TextUtils.isEmpty(dateMatch.hourText)) {
                        // When only a day period is present, the alternate start is resolved with
                        // periodToHourAlt's hour. For a start part (targetTime -1) the hour is
                        // then switched to periodToHour before the main resolve; with a target
                        // time both resolves use the alternate hour and give the same result.
                        dateMatch.hourText = "" + ChineseDateParser.periodToHourAlt(dateMatch.periodText);
                        altStartTime = dateMatch.resolveTime(baseTime, targetTime);

                        if(targetTime==-1){
                            dateMatch.hourText = "" + ChineseDateParser.periodToHour(dateMatch.periodText);
                        }
                    }
                    long startTime = dateMatch.resolveTime(baseTime, targetTime);

                    // Without a period-derived hour, the alternate start equals the main one.
                    if (altStartTime == -1) {
                        altStartTime = startTime;
                    }

                    DateReminderAction dateReminderAction = buildAction(dateMatch, startTime, altStartTime);

                    BubbleEntity bubbleEntityResult = null;

                    boolean isValid = dateReminderAction != null && isAcceptable(input, dateMatch);

                    if (isValid) {
                        dateReminderAction.isIncludeYearInOriginText = enabled;
                        bubbleEntityResult = buildEntity(input, dateMatch, dateReminderAction);
                    }

                    if (bubbleEntityResult != null) {
                        // The matcher keeps scanning the string it was built on, but later matches
                        // get the masked string as sourceText and as the text passed to
                        // isAcceptable.
                        input = maskRange(input, dateMatch.start, dateMatch.end);
                        result.add(bubbleEntityResult);
                    }
                }

            }
        }

        // DateReminderParser takes startTime from the first action of the first bubble in this
        // list, so the earliest accepted match decides the result there.
        return result;
    }

    /**
     * Rejects a match with a day but neither 日 nor 号 in it, no hour and no period, unless the
     * character right before the day group is a dash, backslash, slash, dot, full-width dot or 月;
     * a day group preceded by '-' survives. It reads this.matcher, so it must be called while the
     * matcher still holds this match.
     */
    public boolean isAcceptable(String text, DateMatch dateMatch) {
        boolean isValid = true;
        if (!TextUtils.isEmpty(dateMatch.dayText)
                && !dateMatch.getRawText().contains("日")
                && !dateMatch.getRawText().contains("号")
                && TextUtils.isEmpty(dateMatch.hourText)
                && TextUtils.isEmpty(dateMatch.periodText)
                && !"-\\/.．月".contains("" + text.charAt(matcher.start(3) - 1))
        ) {
            return false;
        }
        return isValid;
    }
}

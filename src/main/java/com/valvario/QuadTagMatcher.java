/*
 * Scans a message with the group-4 date and time rules from DateTimeRules and turns each match
 * into entities through the inherited parseRange. resetState fills the inherited words list with
 * rule patterns in the order 1, 2, 4, 5, 6, 3. parse then runs each pattern over the message and
 * records the match bounds in a new DateMatch. Before calling parseRange, it sets the inherited
 * group-index fields to tell it which capture group holds each date or time part. Results from
 * every match are appended to entities, which parse returns.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Matches the rules of pattern group 4 and maps their capture groups to the index fields.
 */
public class QuadTagMatcher extends TimeParser {

    /**
     * Empty patterns are skipped, and the list order is the order parse tries the rules. The
     * message is not masked after a match, so matches from different rules that overlap can each
     * add entities.
     */
    @Override
    public void resetState() {
        words.clear();
        String pattern1 = DateTimeRules.getPattern(1, 4);
        if (!TextUtils.isEmpty(pattern1)) {
            words.add(pattern1);
        }
        String pattern2 = DateTimeRules.getPattern(2, 4);
        if (!TextUtils.isEmpty(pattern2)) {
            words.add(pattern2);
        }
        String pattern4 = DateTimeRules.getPattern(4, 4);
        if (!TextUtils.isEmpty(pattern4)) {
            words.add(pattern4);
        }
        String pattern5 = DateTimeRules.getPattern(5, 4);
        if (!TextUtils.isEmpty(pattern5)) {
            words.add(pattern5);
        }
        String pattern6 = DateTimeRules.getPattern(6, 4);
        if (!TextUtils.isEmpty(pattern6)) {
            words.add(pattern6);
        }
        String pattern3 = DateTimeRules.getPattern(3, 4);
        if (!TextUtils.isEmpty(pattern3)) {
            words.add(pattern3);
        }
    }

    @Override
    public List<BubbleEntity> parse(String msg, long sentTime) {
        initialize();
        for (String word : this.words) {
            // The compiled Pattern is found by the position of the pattern string in
            // patternStrings, so each word must appear there.
            Matcher matcher = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(word)].matcher(msg);
            while (matcher.find()) {
                // The rule id depends only on the pattern and the group, here 4.
                int ruleId = DateTimeRules.findRuleId(word, 4);
                parsed = new DateMatch();
                parsed.sourceText = msg;
                startIndex = matcher.start(0);
                endIndex = matcher.end(0);
                // A zero-length match stops scanning with this pattern, including any later
                // non-empty matches.
                if (startIndex == endIndex) {
                    break;
                }
                parsed.setStart(startIndex);
                parsed.setEnd(endIndex);
                parsed.setMatchedText(matcher.group(0));

                List<BubbleEntity> parsedResult = null;
                // Each id selects an index layout before parsing; an unknown id leaves
                // parsedResult null, so the match adds nothing.
                switch (ruleId) {
                    case 1:
                        applyRuleSet1();
                        parsedResult = parseRange(matcher, sentTime, msg, ruleId);
                        break;
                    case 2:
                        applyRuleSet2();
                        parsedResult = parseRange(matcher, sentTime, msg, ruleId);
                        break;
                    case 3:
                        applyRuleSet3();
                        parsedResult = parseRange(matcher, sentTime, msg, ruleId);
                        break;
                    case 4:
                        applyRuleSet4();
                        parsedResult = parseRange(matcher, sentTime, msg, ruleId);
                        break;
                    case 5:
                        applyRuleSet5();
                        parsedResult = parseRange(matcher, sentTime, msg, ruleId);
                        break;
                    case 6:
                        applyRuleSet6();
                        parsedResult = parseRange(matcher, sentTime, msg, ruleId);
                        break;
                    default:
                        break;
                }
                if (parsedResult != null && !parsedResult.isEmpty()) {
                    entities.addAll(parsedResult);
                }
            }
        }
        return entities;
    }

    /**
     * -1 marks a part that has no capture group. Each applyRuleSet calls this first, so indexes
     * from a previous match's rule cannot carry over.
     */
    public void resetIndexes() {
        startHourGroup = -1;
        startMinuteGroup = -1;
        startMeridiemGroup = -1;
        endYearGroup = -1;
        endMonthGroup = -1;
        endDayGroup = -1;
        relativeDayGroup = -1;
        weekdayGroup = -1;
        monthNameGroup = -1;
        dayOfMonthGroup = -1;
        yearNameGroup = -1;
        endSecondGroup = -1;
        endMeridiemGroup = -1;
        endHourGroup = -1;
    }

    /**
     * Layout: start hour, minute and meridiem in groups 1 to 3, end year, month and day in 4 to 6,
     * then end second, meridiem and hour in 7 to 9.
     */
    private void applyRuleSet1() {
        resetIndexes();
        startHourGroup = 1;
        startMinuteGroup = 2;
        startMeridiemGroup = 3;
        endYearGroup = 4;
        endMonthGroup = 5;
        endDayGroup = 6;
        endSecondGroup = 7;
        endMeridiemGroup = 8;
        endHourGroup = 9;
    }

    /**
     * Date first: day, month name and year in groups 1 to 3, then start time in 4 to 6 and end
     * date in 7 to 9.
     */
    private void applyRuleSet2() {
        resetIndexes();
        dayOfMonthGroup = 1;
        monthNameGroup = 2;
        yearNameGroup = 3;
        startHourGroup = 4;
        startMinuteGroup = 5;
        startMeridiemGroup = 6;
        endYearGroup = 7;
        endMonthGroup = 8;
        endDayGroup = 9;
    }

    /**
     * A relative day and weekday in groups 1 and 2 replace an explicit date.
     */
    private void applyRuleSet3() {
        resetIndexes();
        relativeDayGroup = 1;
        weekdayGroup = 2;
        startHourGroup = 3;
        startMinuteGroup = 4;
        startMeridiemGroup = 5;
        endYearGroup = 6;
        endMonthGroup = 7;
        endDayGroup = 8;
    }

    /**
     * Same as rule set 1 except that end meridiem and end second swap to groups 7 and 8.
     */
    private void applyRuleSet4() {
        resetIndexes();
        startHourGroup = 1;
        startMinuteGroup = 2;
        startMeridiemGroup = 3;
        endYearGroup = 4;
        endMonthGroup = 5;
        endDayGroup = 6;
        endMeridiemGroup = 7;
        endSecondGroup = 8;
        endHourGroup = 9;
    }

    /**
     * Like rule set 2, but the month name comes before the day.
     */
    private void applyRuleSet5() {
        resetIndexes();
        monthNameGroup = 1;
        dayOfMonthGroup = 2;
        yearNameGroup = 3;
        startHourGroup = 4;
        startMinuteGroup = 5;
        startMeridiemGroup = 6;
        endYearGroup = 7;
        endMonthGroup = 8;
        endDayGroup = 9;
    }

    /**
     * There is no start time here: start hour, minute and meridiem stay -1.
     */
    private void applyRuleSet6() {
        resetIndexes();
        dayOfMonthGroup = 1;
        monthNameGroup = 2;
        yearNameGroup = 3;
        endMeridiemGroup = 4;
        endSecondGroup = 5;
        endHourGroup = 6;
    }
}

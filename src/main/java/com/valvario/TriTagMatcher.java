/*
 * Scans a message with the group-3 rules and converts each match into entities through the
 * inherited parseMatch. resetState lists the patterns in the order 7, 8, 1, 2, 6, 4, 5, 3. parse
 * runs them in that order and sets the inherited tag index fields for each rule. When a match
 * yields entities, it replaces that span of msg with maskRange, so patterns later in the list are
 * matched against the masked text.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Matches the rules of pattern group 3 and maps their capture groups to the tag index fields.
 */
public class TriTagMatcher extends TimeParser {

    @Override
    public void resetState() {
        // Empty patterns are skipped, and this order decides which rules see the message before
        // any masking.
        words.clear();
        String pattern7 = DateTimeRules.getPattern(7, 3);
        if (!TextUtils.isEmpty(pattern7)) {
            words.add(pattern7);
        }
        String pattern8 = DateTimeRules.getPattern(8, 3);
        if (!TextUtils.isEmpty(pattern8)) {
            words.add(pattern8);
        }
        String pattern1 = DateTimeRules.getPattern(1, 3);
        if (!TextUtils.isEmpty(pattern1)) {
            words.add(pattern1);
        }
        String pattern2 = DateTimeRules.getPattern(2, 3);
        if (!TextUtils.isEmpty(pattern2)) {
            words.add(pattern2);
        }
        String pattern6 = DateTimeRules.getPattern(6, 3);
        if (!TextUtils.isEmpty(pattern6)) {
            words.add(pattern6);
        }
        String pattern4 = DateTimeRules.getPattern(4, 3);
        if (!TextUtils.isEmpty(pattern4)) {
            words.add(pattern4);
        }
        String pattern5 = DateTimeRules.getPattern(5, 3);
        if (!TextUtils.isEmpty(pattern5)) {
            words.add(pattern5);
        }
        String pattern3 = DateTimeRules.getPattern(3, 3);
        if (!TextUtils.isEmpty(pattern3)) {
            words.add(pattern3);
        }
    }

    @Override
    public List<BubbleEntity> parse(String msg, long sentTime) {
        initialize();
        for (String word : this.words) {
            // Each matcher is built from the current msg, so reassigning msg below only affects
            // the matchers for later patterns, not this one.
            Matcher matcher = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(word)].matcher(msg);
            while (matcher.find()) {
                int ruleId = DateTimeRules.findRuleId(word, 3);
                parsed = new DateMatch();
                parsed.sourceText = msg;
                startIndex = matcher.start(0);
                endIndex = matcher.end(0);
                // A zero-length match ends scanning with this pattern.
                if (startIndex == endIndex) {
                    break;
                }
                parsed.setStart(startIndex);
                parsed.setEnd(endIndex);
                parsed.setMatchedText(matcher.group(0));

                List<BubbleEntity> entityResult = null;
                // Rules 1, 2, 3, 7 and 8 share the day-month-year layout; rule 4 is year-first,
                // rule 5 is month-first and rule 6 is time-first.
                switch (ruleId) {
                    case 1:
                        applyRuleSet1();
                        entityResult = parseMatch(matcher, sentTime, msg, ruleId);
                        break;
                    case 2:
                        applyRuleSet1();
                        entityResult = parseMatch(matcher, sentTime, msg, ruleId);
                        break;
                    case 3:
                        applyRuleSet1();
                        entityResult = parseMatch(matcher, sentTime, msg, ruleId);
                        break;
                    case 4:
                        applyRuleSet2();
                        entityResult = parseMatch(matcher, sentTime, msg, ruleId);
                        break;
                    case 5:
                        applyRuleSet3();
                        entityResult = parseMatch(matcher, sentTime, msg, ruleId);
                        break;
                    case 6:
                        applyRuleSet4();
                        entityResult = parseMatch(matcher, sentTime, msg, ruleId);
                        break;
                    case 7:
                        applyRuleSet1();
                        entityResult = parseMatch(matcher, sentTime, msg, ruleId);
                        break;
                    case 8:
                        applyRuleSet1();
                        entityResult = parseMatch(matcher, sentTime, msg, ruleId);
                        break;
                    default:
                        break;
                }
                if (entityResult != null && !entityResult.isEmpty()) {
                    // Masking happens only when entities were produced, so spans that yielded
                    // nothing stay visible to later patterns.
                    msg = maskRange(msg, parsed.start, parsed.end);
                    entities.addAll(entityResult);
                }
            }
        }
        return entities;
    }

    private void applyRuleSet1() {
        resetTagIndexes();
        dayGroup = 1;
        monthGroup = 2;
        yearGroup = 3;
        hourGroup = 4;
        minuteGroup = 5;
        secondGroup = 6;
        meridiemGroup = 7;
    }

    private void applyRuleSet2() {
        resetTagIndexes();
        yearGroup = 1;
        monthGroup = 2;
        dayGroup = 3;
        hourGroup = 4;
        minuteGroup = 5;
        secondGroup = 6;
        meridiemGroup = 7;
    }

    private void applyRuleSet3() {
        resetTagIndexes();
        monthGroup = 1;
        dayGroup = 2;
        yearGroup = 3;
        hourGroup = 4;
        minuteGroup = 5;
        secondGroup = 6;
        meridiemGroup = 7;
    }

    /**
     * Time before date: hour, minute, second and meridiem in groups 1 to 4, then day, month and
     * year in 5 to 7.
     */
    private void applyRuleSet4() {
        resetTagIndexes();
        hourGroup = 1;
        minuteGroup = 2;
        secondGroup = 3;
        meridiemGroup = 4;
        dayGroup = 5;
        monthGroup = 6;
        yearGroup = 7;
    }

    /**
     * -1 marks a part with no capture group; each applyRuleSet calls this before assigning its own
     * indexes.
     */
    private void resetTagIndexes() {
        monthGroup = -1;
        dayGroup = -1;
        yearGroup = -1;
        hourGroup = -1;
        minuteGroup = -1;
        secondGroup = -1;
        meridiemGroup = -1;
    }
}

/*
 * Scans the text for the pattern keyed 10 in DateTimeRules. parseRange reads the eight capture
 * groups of each match into a DateMatch and fills a missing hour from a period word. It then
 * resolves a reference and a relative time with DateMatch.resolveTime and passes both to
 * buildAction, and buildEntity wraps the action. The working text is masked after each accepted
 * match. startPos, endPos, sourceText and the inherited enabled flag are rewritten on every call
 * and every match.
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
 * Turns each accepted match of the DateTimeRules pattern with key 10 into a BubbleEntity.
 */
public class FullDateWithYearParser extends RangeParser {
    private List<String> patterns = new ArrayList();
    private String sourceText;
    private int startPos;
    private int endPos;

    /**
     * Clears before adding, so the list holds at most one pattern. With an empty pattern string it
     * holds none, and parseRange returns an empty list.
     */
    public void loadPatterns() {
        this.patterns.clear();
        String pt = DateTimeRules.getPattern(10, 1);
        if(!TextUtils.isEmpty(pt)) {
            this.patterns.add(pt);
        }
    }

    /**
     * Every match passes, so only a null action or entity drops one.
     */
    public boolean isValid(String str, DateMatch m) {
        return true;
    }

    @Override
    public List<BubbleEntity> parseRange(String originText, long ahead, long behind) {
        List<BubbleEntity> result = new ArrayList();
        loadPatterns();
        this.sourceText = originText;
        String text = normalize(originText);

        for (String pattern: this.patterns) {
            // The pattern string must be listed in DateTimeRules.patternStrings, because its index
            // selects the precompiled Pattern.
            Pattern p = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(pattern)];
            Matcher matcher = p.matcher(text);
            while(matcher.find()) {
                int count = matcher.groupCount();
                // Other group counts skip the match; the eight groups are year, month, day,
                // period, hour, minute, second and trailing text.
                if(count == 8) {
                    DateMatch item = new DateMatch();
                    item.sourceText = text;
                    this.startPos = matcher.start(0);
                    this.endPos = matcher.end(0);

                    // A zero-width match ends the scan for this pattern, so nothing after it in
                    // the text is examined.
                    if(startPos == endPos) { break; }
                    item.setStart(startPos);
                    item.setEnd(endPos);
                    item.setMatchedText(matcher.group(0));

                    item.yearText = matcher.group(1);
                    // enabled is set for each match, so it reports whether this match has a year.
                    if(item.yearText == null || item.yearText.length() == 0) {
                        this.enabled = false;
                    } else {
                        this.enabled = true;
                    }

                    item.monthText = matcher.group(2);
                    item.dayText = matcher.group(3);
                    // Only the literal text "null" is excluded here; a group that did not take
                    // part still yields null.
                    if(!"null".equals(matcher.group(4))) {
                        item.periodText = matcher.group(4); // 上午/下午/...
                    }
                    item.hourText = matcher.group(5);
                    item.minuteText = matcher.group(6);
                    item.secondText = matcher.group(7);
                    if(!"null".equals(matcher.group(8))) {
                        item.trailingText = matcher.group(8);
                    }

                    // -1 means not yet resolved; relaTime takes its place below when no period
                    // branch sets it.
                    long refTime = -1;
                    // With a period and no hour, refTime uses the periodToHourAlt hour. When
                    // behind is -1, the hour is switched to periodToHour before relaTime is
                    // resolved; otherwise both times use the Alt hour.
                    if(!TextUtils.isEmpty(item.periodText) && TextUtils.isEmpty(item.hourText)) {
                        item.hourText = "" + ChineseDateParser.periodToHourAlt(item.periodText);
                        refTime = item.resolveTime(ahead, behind);
                        if(behind == -1) {
                            item.hourText = "" + ChineseDateParser.periodToHour(item.periodText);
                        }
                    }
                    long relaTime = item.resolveTime(ahead, behind);
                    if(refTime == -1) {
                        refTime = relaTime;
                    }
                    DateReminderAction action = buildAction(item, relaTime, refTime);
                    BubbleEntity e = null;
                    if(action != null && isValid(text, item)) {
                        // The year flag comes from the latest match's year group, so it matches
                        // this item.
                        action.isIncludeYearInOriginText = this.enabled;
                        e = buildEntity(text, item, action);
                    }

                    if(e != null) {
                        // The masked copy replaces the working text for later isValid and
                        // buildEntity calls.
                        text = maskRange(text, item.start, item.end);
                        result.add(e);
                    }
                }//endif
            }
        }

        return result;
    }
}

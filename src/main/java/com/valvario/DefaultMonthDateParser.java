/*
 * Scans the text for the date-time pattern that DateTimeRules.getPattern(5, 1) returns and turns
 * each match into a BubbleEntity. parseRange reads the eight capture groups into a DateMatch, sets
 * a missing day to "1" and passes the match through ChineseDateParser.fillDefaultDay. It then
 * fills a missing hour from a period word and resolves the reference and relative times. Finally
 * it builds the action and entity and masks each accepted span. The fields are rewritten on every
 * call.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DefaultMonthDateParser extends RangeParser {
    private List<String> patterns = new ArrayList();
    private String sourceText;
    private int startPos;
    private int endPos;

    /**
     * Clearing first means at most one pattern is loaded; an empty pattern string leaves none, and
     * parseRange then returns an empty list.
     */
    public void loadPatterns() {
        this.patterns.clear();
        String pt = DateTimeRules.getPattern(5, 1);
        if(!TextUtils.isEmpty(pt)) {
            this.patterns.add(pt);
        }
    }

    /**
     * Accepts every match; only a null result from buildAction or buildEntity drops one.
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

        for (String pattern : this.patterns) {
            // A pattern string missing from patternStrings gives index -1, and this lookup throws.
            Pattern p = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(pattern)];
            Matcher matcher = p.matcher(text);
            while(matcher.find()) {
                int count = matcher.groupCount();
                // A match is read only when there are exactly eight groups: year, month, day,
                // period, hour, minute, second and trailing text.
                if(count == 8) {
                    DateMatch item = new DateMatch();
                    item.sourceText = text;
                    this.startPos = matcher.start(0);
                    this.endPos = matcher.end(0);

                    // A zero-width match ends this pattern's scan instead of being skipped.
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
                    // A month with no day resolves to the first day, so a match that captured only
                    // a month gets dayText "1" before any time is resolved.
                    if(TextUtils.isEmpty(item.dayText)) {
                        item.dayText = "1";
                    }

                    // The literal text "null" is kept out; an unmatched group still leaves null.
                    if(!"null".equals(matcher.group(4))) {
                        item.periodText = matcher.group(4); // 上午/下午/...
                    }
                    item.hourText = matcher.group(5);
                    item.minuteText = matcher.group(6);
                    item.secondText = matcher.group(7);
                    if(!"null".equals(matcher.group(8))) {
                        item.trailingText = matcher.group(8);
                    }

                    // The returned DateMatch replaces item, so every later step works on what
                    // fillDefaultDay returns.
                    item = ChineseDateParser.fillDefaultDay(item);

                    // -1 marks an unresolved reference time; if no period branch runs, it takes
                    // relaTime.
                    long refTime = -1;
                    // A period with no hour gives refTime the periodToHourAlt hour. relaTime
                    // switches to the periodToHour hour only when behind is -1.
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
                        action.isIncludeYearInOriginText = this.enabled;
                        e = buildEntity(text, item, action);
                    }

                    if(e != null) {
                        // Only accepted spans are masked, and later matches are checked against
                        // the masked copy.
                        text = maskRange(text, item.start, item.end);
                        result.add(e);
                    }
                }//endif
            }
        }

        return result;
    }//parseRange
}

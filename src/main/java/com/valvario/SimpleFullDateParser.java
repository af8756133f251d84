/*
 * Scans the text for the date-time pattern that DateTimeRules.getPattern(2, 1) returns and turns
 * each accepted match into a BubbleEntity. parseRange reloads the pattern list, normalizes the
 * input and reads the eight capture groups of each match into a DateMatch. It resolves one
 * timestamp and passes it as both times to buildAction, then calls buildEntity. Each accepted span
 * is masked in the working text. The fields are rewritten on every call.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleFullDateParser extends RangeParser {
    private List<String> patterns = new ArrayList();
    private String sourceText;
    private int startPos;
    private int endPos;

    /**
     * Accepts every match, so only a null action or entity keeps a match out.
     */
    public boolean isValid(String str, DateMatch m) {
        return true;
    }

    /**
     * The list is cleared first, so it never holds more than one pattern. When the pattern string
     * is empty it holds none, and parseRange returns an empty list.
     */
    public void loadPatterns() {
        this.patterns.clear();
        String pt = DateTimeRules.getPattern(2, 1);
        if(!TextUtils.isEmpty(pt)) {
            this.patterns.add(pt);
        }
    }

    @Override
    public List<BubbleEntity> parseRange(String originText, long ahead, long behind) {
        List<BubbleEntity> result = new ArrayList();
        loadPatterns();
        this.sourceText = originText;
        String text = normalize(originText);

        for(String pattern : this.patterns) {
            // indexOf gives -1 for a string not in patternStrings, and this array access then
            // throws.
            Pattern p = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(pattern)];
            Matcher matcher = p.matcher(text);
            while(matcher.find()) {
                int count = matcher.groupCount();
                // Only eight-group matches are read: year, month, day, period, hour, minute,
                // second and trailing text.
                if(count == 8) {
                    DateMatch item = new DateMatch();
                    item.sourceText = text;
                    this.startPos = matcher.start(0);
                    this.endPos = matcher.end(0);

                    // A zero-width match ends this pattern's scan, so no match after it is
                    // considered.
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
                    // Only the literal text "null" is filtered out; an absent group still yields
                    // null.
                    if(!"null".equals(matcher.group(4))) {
                        item.periodText = matcher.group(4); // 上午/下午/...
                    }
                    item.hourText = matcher.group(5);
                    item.minuteText = matcher.group(6);
                    item.secondText = matcher.group(7);
                    if(!"null".equals(matcher.group(8))) {
                        item.trailingText = matcher.group(8);
                    }

                    // No hour is filled in from a period word here, so one resolveTime result
                    // serves as both the reference and the relative time.
                    long refTime = item.resolveTime(ahead, behind);
                    long relaTime = refTime;
                    DateReminderAction action = buildAction(item, relaTime, refTime);
                    BubbleEntity e = null;
                    if(action != null && isValid(text, item)) {
                        action.isIncludeYearInOriginText = this.enabled;
                        e = buildEntity(text, item, action);
                    }

                    if(e != null) {
                        // The working text becomes the masked copy, which later isValid and
                        // buildEntity calls receive.
                        text = maskRange(text, item.start, item.end);
                        result.add(e);
                    }
                }//endif
            }
        }

        return result;
    }//parseRange
}

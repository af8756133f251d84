/*
 * Scans the text for the date-time pattern that DateTimeRules.getPattern(6, 1) returns and turns
 * each accepted match into a BubbleEntity. parseRange reads the eight capture groups of each match
 * into a DateMatch and fills a missing hour from a period word. It resolves the reference and
 * relative times, then builds the action and entity, and masks each accepted span in the working
 * text. isValid rejects day text that is a plain number unless getFlag() is set. The fields are
 * rewritten on every call.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DayOfMonthValidatingParser extends RangeParser {
    private List<String> patterns = new ArrayList();
    private String sourceText;
    private int startPos;
    private int endPos;

    /**
     * The list is cleared first, so it holds one pattern at most, or none when the pattern string
     * is empty, which makes parseRange return an empty list.
     */
    public void loadPatterns() {
        this.patterns.clear();
        String pt = DateTimeRules.getPattern(6, 1);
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
            // The pattern string must appear in patternStrings; an index of -1 would make this
            // array access throw.
            Pattern p = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(pattern)];
            Matcher matcher = p.matcher(text);
            while(matcher.find()) {
                int count = matcher.groupCount();
                // Any other group count skips the match; eight groups are read as year, month,
                // day, period, hour, minute, second and trailing text.
                if(count == 8) {
                    DateMatch item = new DateMatch();
                    item.sourceText = text;
                    this.startPos = matcher.start(0);
                    this.endPos = matcher.end(0);

                    // An empty match stops this pattern's scan, so later matches in the text are
                    // not examined.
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
                    // Only the literal text "null" is excluded; an absent group still assigns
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

                    // -1 is the "not resolved" marker, replaced by relaTime when no period branch
                    // sets it.
                    long refTime = -1;
                    // The reference time uses the periodToHourAlt hour. Only when behind is -1
                    // does the relative time switch to the periodToHour hour; otherwise both times
                    // resolve the same hour.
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
                    // Validation follows action building. A rejected match adds no entity and
                    // leaves the text unmasked.
                    if(action != null && isValid(text, item)) {
                        action.isIncludeYearInOriginText = this.enabled;
                        e = buildEntity(text, item, action);
                    }

                    if(e != null) {
                        // Later isValid and buildEntity calls get the masked copy of the text.
                        text = maskRange(text, item.start, item.end);
                        result.add(e);
                    }
                }//endif
            }
        }

        return result;
    }//parseRange

    // Unless the flag is set, a match whose day text is a plain number is rejected
    public boolean isValid(String str, DateMatch m) {
        // A set flag accepts every match, so dayText may then be null without harm.
        if(getFlag()) { return true; }

        // Without the flag, dayText must not be null, since replace is called on it.
        String day = m.dayText;
        // Strips 号, 日 and 天, so a day text such as "三日" becomes "三".
        day = day.replace("号", "").replace("日", "").replace("天", "");
        int n = -1;
        // A Chinese numeral is tried before an Arabic one. Either successful parse sets n and
        // rejects the match.
        if(DateTimeParser.isChineseNumeral(day)) {
            n = DateTimeParser.parseChineseNumber(day);
        } else if(DateTimeParser.isArabicNumber(day)) {
            n = Integer.parseInt(day.trim());
        }

        // n stays -1 only when the text is neither numeral form, and such a match is accepted.
        if(n != -1) {
            return false;
        }

        return true;
    }
}

/*
 * Recognizes phrases that give a count of days followed by 内 or 后, using the pattern keyed 11 in
 * DateTimeRules. parseRange takes the year, month and day of ahead and parses the count from group
 * 1. It then computes an end date by carrying the day total across month lengths in
 * computeDateOffsetMillis. The relative and reference times go to buildAction and buildEntity, and
 * each accepted span is masked.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelativeDayOffsetParser extends RangeParser {
    private List<String> patterns = new ArrayList();
    private String sourceText;
    private int startPos;
    private int endPos;

    public boolean isValid(String str, DateMatch m) {
        return true;
    }

    public void loadPatterns() {
        this.patterns.clear();
        // Clearing first keeps at most one pattern; an empty pattern string leaves none, and no
        // entities are produced.
        String pt = DateTimeRules.getPattern(11, 1);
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
            // The pattern string must be in patternStrings, or index -1 makes this lookup throw.
            Pattern p = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(pattern)];
            Matcher matcher = p.matcher(text);
            while(matcher.find()) {
                int count = matcher.groupCount();
                // This pattern must have exactly two groups: the count, and the 内 or 后 word.
                if(count == 2) {
                    DateMatch item = new DateMatch();
                    item.sourceText = text;
                    this.startPos = matcher.start(0);
                    this.endPos = matcher.end(0);

                    // A zero-width match stops the scan of this pattern.
                    if(startPos == endPos) { break; }
                    item.setStart(startPos);
                    item.setEnd(endPos);
                    item.setMatchedText(matcher.group(0));

                    // The start date comes from ahead, not from the matched text; behind is not
                    // used in this parser.
                    int year = ChineseDateParser.yearOf(ahead);
                    int month = ChineseDateParser.monthOf(ahead);
                    int day = ChineseDateParser.dayOf(ahead);

                    // A count that is neither a Chinese nor an Arabic numeral stays 0.
                    int num = 0;
                    String after_before = matcher.group(1);
                    if(DateTimeParser.isChineseNumeral(after_before)) { // 三日内
                        num = DateTimeParser.parseChineseNumber(after_before);
                    } else if(DateTimeParser.isArabicNumber(after_before)) { // 3日内
                        num = Integer.parseInt(after_before.trim());
                    }

                    String inner_after = matcher.group(2); // 内/后

                    long refTime = 0;

                    Calendar cal = Calendar.getInstance(Locale.CHINA);
                    // Calendar months are zero-based, so the month is reduced by one. The fields
                    // that are not set keep the current time of day.
                    cal.set(year, month-1, day);
                    long relaTime = cal.getTimeInMillis();

                    if(inner_after.equals("内")) {
                        // The range includes the start day, so a start on day 10 with 三日内 gives a
                        // day total of 10 + 3 - 1 = 12, the 12th. A total of 0 comes back as 0,
                        // and refTime then falls back to the start date.
                        refTime = computeDateOffsetMillis(day + num - 1, year, month);
                        if(refTime == 0) {
                            refTime = relaTime;
                        }
                    } else if(inner_after.equals("后")) {
                        // 后 counts whole days past the start, so day 10 plus 3 gives the 13th.
                        // Both times then point at that date; with a total of 0 both stay at the
                        // start date.
                        refTime = computeDateOffsetMillis(day + num, year, month);
                        if(refTime != 0) {
                            relaTime = refTime;
                        } else {
                            refTime = relaTime;
                        }
                    }

                    // For any other word in group 2, refTime stays 0 and relaTime stays at the
                    // start date.
                    DateReminderAction action = buildAction(item, relaTime, refTime);
                    BubbleEntity e = null;

                    // isIncludeYearInOriginText is never assigned in this parser, so the action
                    // keeps whatever value buildAction gave it.
                    if(action != null && isValid(text, item)) {
                        e = buildEntity(text, item, action);
                    }

                    if(e != null) {
                        text = maskRange(text, item.start, item.end);
                        result.add(e);
                    }
                }
            }
        }

        return result;
    }

    // Carries the day count over into the following months until it fits into one month.
    private long computeDateOffsetMillis(int dayTotal, int year, int sigMonth) {
        // 0 is returned as the "no date" signal that the parseRange branches test for.
        if(dayTotal == 0) {
            return 0;
        }

        int month = sigMonth;
        Calendar cal = Calendar.getInstance(Locale.CHINA);
        int remainder = dayTotal;
        do {
            int maxDay = ChineseDateParser.maxDayOfMonth(year, month);
            // The loop body always runs at least once; a total that fits in the current month
            // leaves the month and day unchanged.
            remainder -= maxDay;
            if(remainder > 0) {
                month++;
                if(month > 12) {
                    year++;
                    month = 1;
                }
                dayTotal = remainder;
            }
        } while(remainder > 0);
        // Unset Calendar fields keep the current time of day, as in the start date.
        cal.set(year, month-1, dayTotal);
        return cal.getTimeInMillis();
    }//computeDateOffsetMillis
}

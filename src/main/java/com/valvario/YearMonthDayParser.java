/*
 * Picks up compact dates where a four-digit year runs straight into the month digits, with an
 * optional day, hour and minute. Each match becomes a reminder entity whose start and end time are
 * the same resolved value. The pattern is compiled on each call, and matched spans are masked in
 * the working text as entities are built.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 年月时间点的解析
 */

public class YearMonthDayParser extends RangeParser {

    private int start;
    private int end;
    private List<String> patterns = new ArrayList<>();
    private String text;

    public void loadPatterns() {
        patterns.clear();

        // The year must start with 20 or 21 and be exactly four digits, so 20235 followed by the
        // month mark gives year 2023 and month 5. Group 5 keeps its unit character, while group 4
        // does not.
        String Text = "(2[10][0-9]{2})([0-9]{1,2})\u6708(?:([0-9]{1,2})\u65e5)?(?:([0-9]{1,2})[\u70b9\u65f6:：])?(?:([0-9]{1,2}[\u5206\u523b:：]))?";

        //加载patterns
        patterns.add(Text);
    }

    @Override
    public List<BubbleEntity> parseRange(String text,long refTime,long specifiedTime) {
        List<BubbleEntity> result = new ArrayList<>();

        loadPatterns();

        this.text = text;
        text = normalize(text);
        for (String p : patterns) {
            // Compiled on each call from the local pattern, so it needs no entry in
            // DateTimeRules.patternStrings.
            Matcher matcher = Pattern.compile(p).matcher(text);

            while (matcher.find()) {
                if (matcher.groupCount() == 5) {
                    DateMatch dateMatch = new DateMatch();
                    dateMatch.sourceText = text;
                    start = matcher.start(0);
                    end = matcher.end(0);

                    if (start == end)
                        break;

                    dateMatch.setStart(start);
                    dateMatch.setEnd(end);
                    dateMatch.setMatchedText(matcher.group(0));

                    dateMatch.yearText = matcher.group(1);
                    // The year group is mandatory, so any match sets enabled to true before it is
                    // copied into the action.
                    if(dateMatch.yearText==null||dateMatch.yearText.length()==0)
                        this.enabled = false;
                    else
                        this.enabled = true;

                    dateMatch.monthText = matcher.group(2);
                    dateMatch.dayText = matcher.group(3);
                    dateMatch.hourText = matcher.group(4);
                    dateMatch.minuteText = matcher.group(5);

                    long millis = dateMatch.resolveTime(refTime, specifiedTime);
                    // With no range, the same millis is passed as both times.
                    DateReminderAction reminderAction = buildAction(dateMatch,millis,millis);

                    BubbleEntity entity = null;
                    if (reminderAction != null && accept(text,dateMatch)) {
                        reminderAction.isIncludeYearInOriginText = this.enabled;
                        entity = buildEntity(text,dateMatch, reminderAction);
                    }

                    if (entity != null) {
                        text = maskRange(text, dateMatch.start, dateMatch.end);
                        result.add(entity);
                    }
                }
            }
        }
        return result;
    }

    public boolean accept(String sourceText, DateMatch matchedDate) {
        return true;
    }
}

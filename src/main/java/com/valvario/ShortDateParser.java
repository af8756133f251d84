/*
 * Attaches times of day matched by rule 9's pattern to the date of refTime, or of specifiedTime
 * when it is not -1. Each match fills the date from that base time and the period, hour, minute,
 * second and trailing groups from the match. It then resolves the timestamp and builds a reminder
 * entity, masking the matched span in the working text.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class ShortDateParser extends RangeParser {

    private int start;
    private int end;
    private List<String> patterns = new ArrayList<>();
    private String text;

    public void loadPatterns() {
        patterns.clear();
        String Text = DateTimeRules.getPattern(9, 1);

        if(!TextUtils.isEmpty(Text)){
            //加载patterns
            patterns.add(Text);
        }
    }

    @Override
    public List<BubbleEntity> parseRange(String text,long refTime,long specifiedTime) {
        List<BubbleEntity> result = new ArrayList<>();

        loadPatterns();

        this.text = text;
        text = normalize(text);
        for (String p : patterns) {
            // The pattern string must be in DateTimeRules.patternStrings, or the index is -1 and the
            // lookup throws.
            Matcher matcher = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(p)].matcher(text);

            // The matcher scans the string it was created on; text reassigned by maskRange below
            // only affects later buildEntity calls.
            while (matcher.find()) {
                if (matcher.groupCount() == 8) {
                    DateMatch dateMatch = new DateMatch();
                    dateMatch.sourceText = text;
                    start = matcher.start(0);
                    end = matcher.end(0);

                    if (start == end)
                        break;

                    dateMatch.setStart(start);
                    dateMatch.setEnd(end);
                    dateMatch.setMatchedText(matcher.group(0));

                    // The year, month and day always come from the base time, never from the
                    // match, so only the time groups vary between entities.
                    if(specifiedTime == -1) {
                        dateMatch.yearText = "" + ChineseDateParser.yearOf(refTime);
                        dateMatch.monthText = "" + ChineseDateParser.monthOf(refTime);
                        dateMatch.dayText = "" + ChineseDateParser.dayOf(refTime);
                    }else {
                        dateMatch.yearText = "" + ChineseDateParser.yearOf(specifiedTime);
                        dateMatch.monthText = "" + ChineseDateParser.monthOf(specifiedTime);
                        dateMatch.dayText = "" + ChineseDateParser.dayOf(specifiedTime);
                    }

                    // Period and trailing groups are skipped only when their text is the literal
                    // string "null"; an absent group stores null.
                    if(!"null".equals(matcher.group(4)))
                        dateMatch.periodText = matcher.group(4);

                    dateMatch.hourText = matcher.group(5);
                    dateMatch.minuteText = matcher.group(6);
                    dateMatch.secondText = matcher.group(7);

                    if(!"null".equals(matcher.group(8)))
                        dateMatch.trailingText = matcher.group(8);

                    long old_millis = -1;
                    // For imported text, where specifiedTime is set, that has an hour but no
                    // period, a base time past 12 o'clock sets the period to 下午 before resolving.
                    // With an imported message time of 15:00, a bare 8点 is resolved with period
                    // 下午.
                    if(specifiedTime != -1 && !TextUtils.isEmpty(dateMatch.hourText) && (TextUtils.isEmpty(dateMatch.periodText))){
                        //导入识别
                        if(ChineseDateParser.hourOf(specifiedTime)>12){
                            dateMatch.periodText = "下午";
                            old_millis = dateMatch.resolveTime(refTime, specifiedTime);
                        }
                    }

                    // millis is resolved after the period change as well, so when the afternoon
                    // branch runs both values come from the same fields; otherwise old_millis
                    // copies millis.
                    long millis = dateMatch.resolveTime(refTime, specifiedTime);
                    if(old_millis == -1)
                        old_millis = millis;
                    DateReminderAction reminderAction = buildAction(dateMatch,millis,old_millis);

                    BubbleEntity entity = null;
                    if (reminderAction != null && accept(text,dateMatch))
                        entity = buildEntity(text,dateMatch, reminderAction);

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

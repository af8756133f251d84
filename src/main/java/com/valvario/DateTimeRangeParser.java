/*
 * Finds full dates with a start and end hour, such as 2023年5月6日下午3点到5点, and turns each into a
 * reminder entity. parseRange reloads its single pattern on every call. It resolves the date once
 * with the start hour and once with the end hour, and hands both times to buildAction. Matched
 * spans are masked in the working text as entities are built.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**某年某月某日加起止时间段的解析
 */

public class DateTimeRangeParser extends RangeParser {

    private int start;//start_index
    private int end;//end_index
    private List<String> patterns = new ArrayList<>();
    private String text;


    public void loadPatterns() {
        patterns.clear();

        // Six groups: year (two to four digits), month, day, an optional period word, the start
        // hour and the end hour. Both hour groups keep their unit, such as 点 or 点半.
        String Text = "([零〇一二三四五六七八九0-9]{2,4})年([零〇一二三四五六七八九0-9]{1,3})月([零〇一二三四五六七八九0-9]{1,3})[日号](凌晨|黎明|拂晓|清晨|早上|上午|今晚|早晨|中午|下午|黄昏|傍晚|晚上|夜里|深夜|半夜|前半夜|上半夜|后半夜|下半夜|夜间|午夜|早|晚)?([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))(?:～|~|\\-|至|到|、|\\—|起到|起至|--|---)([零〇一二两三四五六七八九十0-9]{1,3}(?:(?:点半)|[时点:：]))";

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
              // The matcher keeps scanning the string it was created on, so masking text below
              // does not change what later find calls see.
              Matcher matcher = Pattern.compile(p).matcher(text);
              while (matcher.find()) {
                if (matcher.groupCount() == 6) {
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
                    // The year group is mandatory in this pattern, so a successful match always
                    // sets enabled to true, and that value is copied into the action below.
                    if(dateMatch.yearText==null||dateMatch.yearText.length()==0)
                        this.enabled = false;
                    else
                        this.enabled = true;

                    dateMatch.monthText = matcher.group(2);
                    dateMatch.dayText = matcher.group(3);
                    dateMatch.periodText = matcher.group(4);
                    dateMatch.hourText = matcher.group(5);

                    // hourText is swapped between the two resolveTime calls. old_millis comes from
                    // the start hour and millis from the end hour, and buildAction receives them
                    // in that order.
                    long old_millis = dateMatch.resolveTime(refTime,specifiedTime);
                    dateMatch.hourText = matcher.group(6);

                    long millis = dateMatch.resolveTime(refTime,specifiedTime);
                    DateReminderAction reminderAction = buildAction(dateMatch,old_millis,millis);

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

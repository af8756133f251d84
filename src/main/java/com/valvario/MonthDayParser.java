/*
 * Resolves weekday expressions, including next-week forms that start with 下, into calendar dates.
 * The base is refTime, or specifiedTime when it is not -1. For each match of rule 8's pattern it
 * takes the current date and weekday and shifts the day by the difference to the target weekday,
 * plus seven for next week. It then carries the day across a month or year boundary, copies the
 * time groups, and resolves one or two timestamps for buildAction. Matched spans are masked in the
 * working text before the next entity is built.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**星期几（含“下周几”）日期的解析
 */

public class MonthDayParser extends RangeParser {

    private int start;
    private int end;
    private List<String> patterns = new ArrayList<>();
    private String text;

    /**
     * Clears the list first, so each call keeps at most the one pattern from
     * DateTimeRules.getPattern(8, 1). An empty pattern leaves the list empty and nothing is found.
     */
    public void loadPatterns() {
        patterns.clear();
        String Text = DateTimeRules.getPattern(8, 1);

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
            // The pattern string must also be in DateTimeRules.patternStrings, or indexOf returns -1
            // and the array access throws.
            Matcher matcher = DateTimeRules.compiledPatterns[DateTimeRules.patternStrings.indexOf(p)].matcher(text);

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

                    // A specifiedTime of -1 means no imported time was given, so the reference
                    // time supplies the base year, month and day.
                    int today;
                    if(specifiedTime == -1) {
                        dateMatch.yearText = "" + ChineseDateParser.yearOf(refTime);
                        dateMatch.monthText = "" + ChineseDateParser.monthOf(refTime);
                        today = ChineseDateParser.dayOf(refTime);
                    }else {
                        dateMatch.yearText = "" + ChineseDateParser.yearOf(specifiedTime);
                        dateMatch.monthText = "" + ChineseDateParser.monthOf(specifiedTime);
                        today = ChineseDateParser.dayOf(specifiedTime);
                    }

                    // Weekday of the base date, used as the zero point for the shift.
                    int currentWeek = 0;
                    //导入的原始文本标准化后的周几
                    dateMatch.dayText=matcher.group(3);//日期

                    if(specifiedTime == -1){
                        currentWeek = ChineseDateParser.weekdayOfDate(ChineseDateParser.yearOf(refTime),ChineseDateParser.monthOf(refTime),ChineseDateParser.dayOf(refTime));//当前日期是周几
                    }else {
                        currentWeek = ChineseDateParser.weekdayOfDate(ChineseDateParser.yearOf(specifiedTime), ChineseDateParser.monthOf(specifiedTime), ChineseDateParser.dayOf(specifiedTime));//当前日期是周几
                    }

                    String temp=dateMatch.dayText;
                    // Only the last character of group 3 is read as the target weekday number; a
                    // character that neither number check accepts gives 0.
                    temp = temp.substring(temp.length()-1,dateMatch.dayText.length());
                    int incWeeks = DateTimeParser.isChineseNumeral(temp) ? DateTimeParser.parseChineseNumber(temp) :
                            DateTimeParser.isArabicNumber(temp) ? Integer.parseInt(temp.trim()) : 0;

                    // Worked example: today is the 10th, weekdayOfDate gives 3 and the last
                    // character parses as 5, so account is 2 and the day becomes 12; with a
                    // leading 下 it becomes 19.
                    int account = incWeeks - currentWeek;//变化天数


                    int year = Integer.parseInt(dateMatch.yearText.trim());
                    int month = Integer.parseInt(dateMatch.monthText.trim());
                    // The next-week branch adds seven days and relies only on the overflow check
                    // below to fix the month.
                    if(dateMatch.dayText.startsWith("下")){
                        //下周几
                        dateMatch.dayText = "" + (today + account + 7);
                    }else {
                        int temp_day = today + account;//+带符号的天数
                        // A day of zero or less is taken from the previous month's length. With temp_day
                        // -2 and a 30-day previous month the day becomes 28.
                        if(temp_day <= 0){
                            //上个月
                            month --;
                            if(month <= 0){
                                month = 12;
                                year -- ;
                            }
                            int max_day = ChineseDateParser.maxDayOfMonth(year,month);
                            dateMatch.dayText =  "" + (max_day + temp_day);
                        }else {
                            dateMatch.dayText = "" + temp_day;
                        }
                    }

                    //检测date有效性
                    int max_day =ChineseDateParser.maxDayOfMonth(year,month);
                    if(Integer.parseInt(dateMatch.dayText.trim()) > max_day){
                        int temp_day = Integer.parseInt(dateMatch.dayText.trim()) - max_day;
                        month ++;
                        if(month > 12){
                            month = 1 ;
                            year ++ ;
                        }
                        dateMatch.dayText =  "" + temp_day;
                    }

                    dateMatch.yearText = "" + year;
                    dateMatch.monthText = "" + month;

                    // Groups 4 and 8 are skipped only when their text is the literal string
                    // "null". A group that did not take part still passes this check and stores
                    // null.
                    if(!"null".equals(matcher.group(4)))
                        dateMatch.periodText = matcher.group(4);

                    dateMatch.hourText = matcher.group(5);
                    dateMatch.minuteText = matcher.group(6);
                    dateMatch.secondText = matcher.group(7);

                    if(!"null".equals(matcher.group(8)))
                        dateMatch.trailingText = matcher.group(8);

                    long old_millis = -1;
                    // A period word without an hour gets an hour from periodToHourAlt for
                    // old_millis. Without specifiedTime the hour is then replaced from
                    // periodToHour for millis. In every other case old_millis falls back to
                    // millis.
                    if(!TextUtils.isEmpty(dateMatch.periodText) && (TextUtils.isEmpty(dateMatch.hourText))){
                        dateMatch.hourText = ChineseDateParser.periodToHourAlt(dateMatch.periodText)+"";
                        old_millis = dateMatch.resolveTime(refTime, specifiedTime);
                        if(specifiedTime == -1)
                            dateMatch.hourText = ChineseDateParser.periodToHour(dateMatch.periodText)+"";
                    }

                    long millis = dateMatch.resolveTime(refTime, specifiedTime);
                    if(old_millis == -1)
                        old_millis = millis;
                    // Unlike DateTimeRangeParser, the resolved time comes first here and the
                    // fallback time second.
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

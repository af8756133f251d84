/*
 * Turns the parts of a Chinese date expression held in a DateMatch into epoch milliseconds,
 * filling gaps from an anchor time or, when the anchor is -1, from a context time. resolveDateTime
 * drives the work: it strips unit characters from the year, day and hour texts and asks
 * DateTimeParser for numbers. It then resolves relative words such as 明年, 下个月 and 明天 and weekday
 * phrases, builds local midnight through toMillis and adds hour, minute and second. Weekday
 * phrases go through fillDefaultDay, weekIndexInMonth and firstWeekdayOfMonth, and period words
 * become hours through periodToHour and the 12-hour shift in normalizeHour or parsePeriodHour.
 * resolveReminderTime separately moves a past reminder one year forward relative to a message's
 * date.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.SmsEntity;
import com.calrorix.android.utils.TedSDKLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ChineseDateParser {
    private static final String logTag = "sz";

    /**
     * Shared by every toMillis call; parsing uses the JVM default time zone, so each result is
     * local midnight of the given date.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.ROOT);

    /**
     * Returns the resolved instant in milliseconds, or -1 when any part cannot be resolved. An
     * anchorTime of -1 means no anchor, and each default then comes from contextTime instead. The
     * match is edited in place: texts are stripped or rewritten and the resolved numbers are
     * stored back, so the caller sees every change.
     */
    public static long resolveDateTime(DateMatch match, long contextTime, long anchorTime) {
        boolean yearDefaulted = TextUtils.isEmpty(match.yearText);
        boolean hasRelativeHourText = false;
        DateMatch normalizedMatch = match;
        // With no hour but a period word, the period's default hour stands in, e.g. 下午 alone
        // becomes hour 14. Every other case, including an hour given next to a period, is flagged
        // so the afternoon shift can be applied later.
        if (TextUtils.isEmpty(normalizedMatch.hourText) && !TextUtils.isEmpty(normalizedMatch.periodText)) {
            normalizedMatch.hourText = periodToHour(normalizedMatch.periodText) + "";
        } else {
            hasRelativeHourText = true;
        }
        if (!TextUtils.isEmpty(normalizedMatch.yearText)) {
            normalizedMatch.yearText = normalizedMatch.yearText.replace("年", "").replace(".", "").replace("．", "").replace("/", "");
        }
        if (!TextUtils.isEmpty(normalizedMatch.dayText)) {
            normalizedMatch.dayText = normalizedMatch.dayText.replace("号", "").replace("日", "").replace("天", "");
            // A non-numeric day next to an explicit month, such as a relative word after 3月, is
            // rejected; without a month it is left for the relative-day branch below.
            if (!DateTimeParser.isNumeralText(normalizedMatch.dayText)) {
                if (!TextUtils.isEmpty(normalizedMatch.monthText)) {
                    return -1L;
                }
            }
        }
        // Going by the checks below, 0 from these parsers means the field is absent and gets a
        // default, while -1 means a relative word that is resolved from its text.
        int year = DateTimeParser.parseYear(normalizedMatch.yearText);
        int month = DateTimeParser.parseMonth(normalizedMatch.monthText);
        int day = DateTimeParser.parseDay(year, month, normalizedMatch.dayText);
        // Only hours that came from the text, not ones filled from a period above, go through
        // normalizeHour here.
        if (hasRelativeHourText && !TextUtils.isEmpty(normalizedMatch.hourText)) {
            normalizedMatch = normalizeHour(normalizedMatch);
        }
        if (!TextUtils.isEmpty(normalizedMatch.hourText)) {
            normalizedMatch.hourText = normalizedMatch.hourText.replace("时", "").replace("点", "").replace("半", "").replace(":", "").replace("：", "");
        }
        if (year == 0) {
            if (anchorTime == -1L)
                year = yearOf(contextTime);
            else
                year = yearOf(anchorTime);
        }
        if (year == -1) {// 处理类似 明年 后年 去年 前年
            if (anchorTime == -1L)
                year = yearOf(contextTime);
            else
                year = yearOf(anchorTime);
            // Offsets count from the anchor or context year, e.g. 后 with a 2024 anchor gives 2026;
            // a word not listed sets -1, which makes the whole result -1.
            if ("明".equals(normalizedMatch.yearText) || "次".equals(normalizedMatch.yearText) || "下一".equals(normalizedMatch.yearText) || "来".equals(normalizedMatch.yearText))
                year += 1;
            else if ("今".equals(normalizedMatch.yearText)) {

            } else if ("后".equals(normalizedMatch.yearText))
                year += 2;
            else if ("大后".equals(normalizedMatch.yearText))
                year += 3;
            else if ("去".equals(normalizedMatch.yearText) || "上".equals(normalizedMatch.yearText) || "上一".equals(normalizedMatch.yearText))
                year -= 1;
            else if ("前".equals(normalizedMatch.yearText))
                year -= 2;
            else if ("大前".equals(normalizedMatch.yearText))
                year -= 3;
            else
                year = -1;
        }
        if (month == 0) {
            if (anchorTime == -1L) {
                month = monthOf(contextTime);
            } else {
                month = monthOf(anchorTime);
            }
        }
        if (month == -1 && !TextUtils.isEmpty(normalizedMatch.monthText)) {// 处理类型 下个月 上个月 上上个月 下下个月
            if (anchorTime == -1L) {
                month = monthOf(contextTime);
            } else {
                month = monthOf(anchorTime);
            }
            // Same scheme for months: 下个 with anchor month 5 gives 6, and a word not listed sets
            // -1.
            if ("次".equals(normalizedMatch.monthText) || "下".equals(normalizedMatch.monthText) || "下一个".equals(normalizedMatch.monthText) || "下个".equals(normalizedMatch.monthText)) {
                month += 1;
            } else if ("这个".equals(normalizedMatch.monthText) || "本".equals(normalizedMatch.monthText)|| "当".equals(normalizedMatch.monthText)) {
            } else if ("上个".equals(normalizedMatch.monthText) || "上一个".equals(normalizedMatch.monthText) || "前个".equals(normalizedMatch.monthText) || "前一个".equals(normalizedMatch.monthText)
                    || "上".equals(normalizedMatch.monthText) || "前".equals(normalizedMatch.monthText)) {
                month -= 1;
                // Backward steps wrap into the previous year: 上个 in January gives 0, then 12 of
                // the prior year. The year is left alone while it is still the -1 marker.
                if (month < 1) {
                    month += 12;
                    if (year != -1)
                        year--;
                }
            } else if ("上上个".equals(normalizedMatch.monthText)) {
                month -= 2;
                if (month < 1) {
                    month += 12;
                    if (year != -1)
                        year--;
                }
            } else if ("下下个".equals(normalizedMatch.monthText)|| "本".equals(normalizedMatch.monthText)) {
                month += 2;
            } else
                month = -1;
            // A forward step past December moves into the next year.
            if (month > 12) {
                // Clearing yearDefaulted stops the rollover check below from adding a second year,
                // e.g. 下个月 in December already lands in January of the next year.
                year++;
                month -= 12;
                yearDefaulted = false;
            }
        }
        if (yearDefaulted && month < 3 && year != -1) {// 处理跨年的情况 不考虑跨年后的下下个月
            // An unstated year for January or February seen in a December context is taken as next
            // year: 1月5日 in a December 2023 message gives 2024.
            if (monthOf(contextTime) == 12) {
                year++;
            }
        }
        // With no day text the anchor's day is used, or the 1st when there is no anchor.
        if (day == 0) {
            if (anchorTime == -1L)
                day = 1;
            else
                day = dayOf(anchorTime);
        }
        if (day == -1) {// 处理类似 明天 后天 前天
            int anchorDay = 0;
            if (anchorTime == -1L)
                anchorDay = dayOf(contextTime);
            else
                anchorDay = dayOf(anchorTime);
            // 明晚 and 今晚 set 下午 so the normalizeHour call below moves an hour such as 8 to 20; 明早
            // sets 上午, which leaves the hour unchanged.
            if ("明早".equals(normalizedMatch.dayText)) {
                anchorDay += 1;
                normalizedMatch.periodText = "上午";
            } else if ("明晚".equals(normalizedMatch.dayText)) {
                anchorDay += 1;
                normalizedMatch.periodText = "下午";
            } else if ("今晚".equals(normalizedMatch.dayText)) {
                normalizedMatch.periodText = "下午";
            } else if ("明".equals(normalizedMatch.dayText) || "次".equals(normalizedMatch.dayText)) {
                anchorDay += 1;
            } else if ("今".equals(normalizedMatch.dayText) || "当".equals(normalizedMatch.dayText) || "即".equals(normalizedMatch.dayText)|| "本".equals(normalizedMatch.dayText)) {

            } else if ("后".equals(normalizedMatch.dayText)) {
                anchorDay += 2;
            } else if ("大后".equals(normalizedMatch.dayText)) {
                anchorDay += 3;
            } else if ("昨".equals(normalizedMatch.dayText)) {
                anchorDay -= 1;
            } else if ("前一".equals(normalizedMatch.dayText) || "前".equals(normalizedMatch.dayText)) {
                anchorDay -= 2;
            }
            else if (normalizedMatch.dayText.startsWith("周") || normalizedMatch.dayText.startsWith("星期")
                    || normalizedMatch.dayText.startsWith("礼拜")) {
                // Weekday phrases need a concrete year and month, so the resolved numbers are
                // written back as text before fillDefaultDay works out the day of month, which is
                // then read back as the day.
                normalizedMatch.yearText = year + "";
                normalizedMatch.monthText = month + "";
                normalizedMatch = fillDefaultDay(normalizedMatch);
                anchorDay = Integer.parseInt(normalizedMatch.dayText);
            } else
                anchorDay = -1;
            normalizedMatch = normalizeHour(normalizedMatch);
            if (anchorDay != -1) {
                // Days past the month's end roll into the next month: 明天 on 31 January gives 32 -
                // 31 = 1, so 1 February. Days at or below zero are not moved back and fail the
                // checks that follow, e.g. 昨 on the 1st gives 0.
                int inc = anchorDay - maxDayOfMonth(year, month);
                if (inc > 0) {
                    month++;
                    if (month > 12) {
                        month = 1;
                        year++;
                    }
                    day = inc;
                } else
                    day = anchorDay;
            } else
                day = anchorDay;
            if (day == 0)
                return -1;
            if (1 > day || day > maxDayOfMonth(year, month)) {
                return -1L;
            }
        }
        int hour = DateTimeParser.parseHour(normalizedMatch.hourText);
        int minute = DateTimeParser.parseMinute(normalizedMatch.minuteText);
        // Seconds are read with the minute parser.
        int second = DateTimeParser.parseMinute(normalizedMatch.secondText);
        // Any field still at -1 rejects the whole match.
        if (hour == -1 || minute == -1 || second == -1 || year == -1 || month == -1 || day == -1) {
            return -1L;
        }
        // Written back before the roll-forward below, so match.dayValue holds the day before any +1.
        normalizedMatch.yearValue = year;
        normalizedMatch.monthValue = month;
        normalizedMatch.dayValue = day;
        normalizedMatch.hourValue = hour;
        normalizedMatch.minuteValue = minute;
        normalizedMatch.secondValue = second;
        // 与锚定时间同一天且锚定时间的小时已过时，日期顺延一天
        if (anchorTime != -1L) {
            int curHour = hourOf(anchorTime);
            if (day > 0 && day == dayOf(anchorTime) && month == monthOf(anchorTime) && year == yearOf(anchorTime)) {
                // E.g. an anchor at 15:00 on the 10th and a resolved 10th at 9:00 give the 11th;
                // an equal hour keeps the same day.
                if (curHour > hour) {
                    day++;
                }
            }
        }
        // toMillis gives local midnight and the time is added as plain offsets: 20:30:00 adds 20 *
        // 3600000 + 30 * 60000 = 73,800,000 ms.
        long timestamp = toMillis(year, month, day);
        timestamp += hour * 3600000L;
        timestamp += minute * 60000L;
        timestamp += second * 1000L;
        return timestamp;
    }

    /**
     * Writes the numbers as text in the shared pattern and parses them back; SimpleDateFormat is
     * lenient by default, so a day past the month end carries over, e.g. 32 January becomes 1
     * February. A ParseException yields -1.
     */
    public static long toMillis(int year, int month, int day) {
        StringBuilder builder = new StringBuilder();
        // Single-digit months and days still parse because the 月 and 日 characters end each number
        // field.
        builder.append(year).append("").append("年").append(month).append("月").append(day).append("日");
        long millis;
        try {
            millis = dateFormat.parse(builder.toString()).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            millis = -1L;
        }
        return millis;
    }

    /**
     * Reads the hour of day in the default time zone; Locale.CHINA only sets week rules, not the
     * zone.
     */
    public static int hourOf(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new java.util.Date(time));
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int yearOf(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new java.util.Date(time));
        return calendar.get(Calendar.YEAR);
    }

    public static int monthOf(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new java.util.Date(time));
        // Calendar months are 0-based, so 1 is added to give 1-12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public static int dayOf(long time) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.setTime(new java.util.Date(time));
        return calendar.get(Calendar.DATE);
    }

    /**
     * Returns the weekday as 1 for Monday through 7 for Sunday: Calendar numbers Sunday 1 to
     * Saturday 7, subtracting 1 gives an index 0-6, and the table moves Sunday to 7.
     */
    public static int weekdayOfDate(int year, int month, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.DATE, dayOfMonth);
        calendar.set(Calendar.MONTH, month - 1);
        int weekday = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        int[] week = new int[]{7, 1, 2, 3, 4, 5, 6};
        return week[weekday];
    }

    // 根据月份和年 来确定该月的第一天是星期几 用于解析类似 第一个星期五
    public static int firstWeekdayOfMonth(String yearStr, String monthStr) {
        // Uses the same 1 Monday to 7 Sunday numbering as weekdayOfDate, and returns -1 when
        // either text fails to parse.
        int[] week = new int[]{7, 1, 2, 3, 4, 5, 6};
        int year = DateTimeParser.parseYear(yearStr);
        int month = DateTimeParser.parseMonth(monthStr);
        if (year == -1 || month == -1)
            return -1;
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(Calendar.YEAR, year);
        // Day 1 is set explicitly, so the current day of month cannot push the date into another
        // month.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, month - 1);
        int firstDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return week[firstDay];
    }

    // 处理类似 第一个星期五 与 周五 星期五 情况不同 分开处理
    public static DateMatch fillDefaultDay(DateMatch match) {
        // A bare weekday such as 周五 is treated as the first such weekday of the month by prefixing
        // 第一个, which weekIndexInMonth then parses.
        if (!TextUtils.isEmpty(match.dayText) && (match.dayText.startsWith("周") || match.dayText.startsWith("星期") || match.dayText.startsWith("礼拜"))) {
            match.dayText = "第一个" + match.dayText;
        }
        int dayOfMonth = weekIndexInMonth(match.yearText, match.monthText, match.dayText);
        // A day above 31 leaves dayText as it was; a -1 result falls back to the 1st.
        if (dayOfMonth != -1) {
            if (dayOfMonth <= 31)
                match.dayText = dayOfMonth + "";
        }
        if (dayOfMonth == -1) {
            match.dayText = "1";
        }
        return match;
    }

    /**
     * Turns an hour text into a 24-hour number: Arabic digits are parsed directly, Chinese
     * numerals through DateTimeParser, and an empty or unreadable text gives 0. Afternoon, noon
     * and evening words, or pm in any case, add 12 to hours 1-11, so 3 with 下午 gives 15 while 12
     * with 中午 stays 12.
     */
    public static int parsePeriodHour(String hourText, String periodText) {
        int hour = 0;
        if (!TextUtils.isEmpty(hourText)) {
            if (DateTimeParser.isArabicNumber(hourText)) {
                hour = Integer.parseInt(hourText.trim());
            } else {
                hour = DateTimeParser.parseChineseNumber(hourText) == -1 ? 0 : DateTimeParser.parseChineseNumber(hourText);
            }
        }
        if (!TextUtils.isEmpty(hourText) && !TextUtils.isEmpty(periodText)
                && ("下午".equals(periodText) || "中午".equals(periodText) || "晚上".equals(periodText)
                || "今晚".equals(periodText) || "晚".equals(periodText) || periodText.matches("(?i:pm)")) && hour > 0 && hour < 12)
            hour += 12;
        return hour;
    }

    /**
     * Rewrites hourText in place to a 24-hour value when the period is 下午, 中午, 晚上 or 晚, or
     * ampmText contains p; 7 with 晚上 becomes 19. Other cases leave hourText as it was, unit
     * characters included. 点半 also sets minuteText to 30, so this must run before those characters
     * are stripped.
     */
    public static DateMatch normalizeHour(DateMatch match) {
        if (!TextUtils.isEmpty(match.hourText)) {
            if (match.hourText.contains("点半")) {// 处理半点
                match.minuteText = "30";
            }
            // Unit marks and colons are removed only from this local copy, which is used just for
            // the number.
            String hourText = match.hourText.replace("点", "").replace("时", "").replace("半", "").replace(":", "").replace("：", "");
            if (!TextUtils.isEmpty(match.hourText) && (!TextUtils.isEmpty(match.periodText) || !TextUtils.isEmpty(match.ampmText))) {
                if ("下午".equals(match.periodText) || "中午".equals(match.periodText) || "晚上".equals(match.periodText) || "晚".equals(match.periodText) || (!TextUtils.isEmpty(match.ampmText) && (match.ampmText.contains("p") || match.ampmText.contains("P")))) {
                    int hour = -1;
                    if (DateTimeParser.isArabicNumber(hourText)) {
                        hour = Integer.parseInt(hourText.trim());
                    } else {
                        hour = DateTimeParser.parseChineseNumber(hourText) == -1 ? -1 : DateTimeParser.parseChineseNumber(hourText);
                    }
                    if (hour > 0 && hour < 12)
                        match.hourText = (hour + 12) + "";
                }
            }
        }
        return match;
    }

    /**
     * Setting day 1 keeps a current day such as 31 from rolling a shorter month into the next;
     * February 2024 gives 29.
     */
    public static int maxDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }


    // 第?周?
    public static int weekIndexInMonth(String year, String month, String weekText) {
        int dayOfMonth = -1;
        if (weekText.startsWith("第")) {
            String indexStr = "";
            String weekdayStr = "";
            if (weekText.length() <= 3) {
                weekdayStr = weekText.charAt(weekText.length() - 1) + "";
                indexStr = 1 + "";
            } else {
                indexStr = weekText.charAt(1) + "";
                weekdayStr = weekText.charAt(weekText.length() - 1) + "";
            }
            int index = -1;
            if (DateTimeParser.isArabicNumber(indexStr)) {
                index = Integer.parseInt(indexStr.trim());
            } else {
                index = DateTimeParser.parseChineseNumber(indexStr) == -1 ? -1 : DateTimeParser.parseChineseNumber(indexStr);
            }
            int weekday = -1;
            if (DateTimeParser.isArabicNumber(weekdayStr)) {
                weekday = Integer.parseInt(weekdayStr.trim());
            } else {
                weekday = DateTimeParser.parseChineseNumber(weekdayStr) == -1 ? -1 : DateTimeParser.parseChineseNumber(weekdayStr);
                if (weekday == -1 && ("末".equals(weekdayStr) || "日".equals(weekdayStr)))
                    weekday = 7;
            }
            int firstDay = firstWeekdayOfMonth(year, month);
            // With the month's first weekday f and a target w, both 1 Monday to 7 Sunday: if w
            // comes after f, the first match is on day w - f + 1, e.g. a Wednesday start and
            // Friday give the 3rd. If w comes earlier it falls in the next week, e.g. a Friday
            // start and Monday give 1 - 5 + 1 + 7 = 4.
            if (firstDay == weekday) {
                dayOfMonth = 1 + (index - 1) * 7;
            } else if (firstDay < weekday) {
                int diff = weekday - firstDay + 1;
                dayOfMonth = diff + (index - 1) * 7;
            } else if (firstDay > weekday) {
                // 目标星期在月初第一天之后的下一周
                int diff = weekday - firstDay + 1;
                dayOfMonth = diff + index * 7;
            }
        }
        return dayOfMonth;
    }

    /**
     * Default hour for a period word, used when a time gives only the period; unknown words give
     * 0.
     */
    public static int periodToHour(String period) {
        if (period.equals("凌晨")) {
            return 0;
        } else if (period.equals("黎明")) {
            return 4;
        } else if (period.equals("拂晓")) {
            return 4;
        } else if (period.equals("清晨")) {
            return 6;
        } else if (period.equals("早上")) {
            return 7;
        } else if (period.equals("上午")) {
            return 8;
        } else if (period.equals("早晨")) {
            return 6;
        } else if (period.equals("中午")) {
            return 12;
        } else if (period.equals("下午")) {
            return 14;
        } else if (period.equals("黄昏")) {
            return 16;
        } else if (period.equals("傍晚")) {
            return 17;
        } else if (period.equals("晚上")) {
            return 18;
        } else if (period.equals("夜里")) {
            return 18;
        } else if (period.equals("深夜")) {
            return 0;
        } else if (period.equals("半夜")) {
            return 23;
        } else if (period.equals("前半夜")) {
            return 18;
        } else if (period.equals("上半夜")) {
            return 18;
        } else if (period.equals("后半夜")) {
            return 0;
        } else if (period.equals("下半夜")) {
            return 0;
        } else if (period.equals("夜间")) {
            return 19;
        } else if (period.equals("午夜")) {
            return 23;
        } else
            return 0;
    }

    /**
     * A second hour table for the same period words, mostly later than periodToHour, with 24 for
     * some midnight words and early-morning hours for some night words; unknown words give 0.
     */
    public static int periodToHourAlt(String period) {
        if (period.equals("凌晨")) {
            return 2;
        } else if (period.equals("黎明")) {
            return 5;
        } else if (period.equals("拂晓")) {
            return 6;
        } else if (period.equals("清晨")) {
            return 7;
        } else if (period.equals("早上")) {
            return 9;
        } else if (period.equals("上午")) {
            return 11;
        } else if (period.equals("早晨")) {
            return 8;
        } else if (period.equals("中午")) {
            return 13;
        } else if (period.equals("下午")) {
            return 17;
        } else if (period.equals("黄昏")) {
            return 17;
        } else if (period.equals("傍晚")) {
            return 18;
        } else if (period.equals("晚上")) {
            return 22;
        } else if (period.equals("夜里")) {
            return 5;
        } else if (period.equals("深夜")) {
            return 1;
        } else if (period.equals("半夜")) {
            return 24;
        } else if (period.equals("前半夜")) {
            return 24;
        } else if (period.equals("上半夜")) {
            return 24;
        } else if (period.equals("后半夜")) {
            return 5;
        } else if (period.equals("下半夜")) {
            return 5;
        } else if (period.equals("夜间")) {
            return 5;
        } else if (period.equals("午夜")) {
            return 1;
        } else
            return 0;
    }

    /**
     * Returns reminderTime, moved one year forward in some cases when it is earlier than the
     * message date, which falls back to the current time when sms is null. Nothing moves when
     * isYearDefaulted is true.
     */
    public static long resolveReminderTime(SmsEntity sms, long reminderTime, boolean isYearDefaulted, boolean isPeriodExplicit) {
        long regTime;
        if (sms != null)
            regTime = sms.getDate();
        else {
            TedSDKLog.d(logTag, "CardBase's parent is null");
            regTime = System.currentTimeMillis();
        }
        if (regTime > reminderTime && !isYearDefaulted) {
            // With an explicit period the year is added only if the reminder falls on a different
            // day or month from the message.
            if (isPeriodExplicit) {
                if (dayOf(regTime) != dayOf(reminderTime) || monthOf(regTime) != monthOf(reminderTime)) {
                    reminderTime = oneYearLater(reminderTime);
                }
            } else {
                long oneYearLater = oneYearLater(reminderTime);
                // Otherwise the move happens only when the reminder a year later lands less than
                // 60 days (5,184,000,000 ms) after the message date, e.g. a 10 January reminder in
                // a 1 December message moves to the next 10 January, 40 days on.
                if (oneYearLater - regTime < 3600L * 24L * 1000L * 30L * 2L) {
                    reminderTime = oneYearLater;
                }
            }
        }
        return reminderTime;
    }

    /**
     * Calendar.add keeps the date valid, so 29 February moves to 28 February.
     */
    public static long oneYearLater(long reminderTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new java.util.Date(reminderTime));
        calendar.add(Calendar.YEAR, 1);
        return calendar.getTimeInMillis();
    }
}

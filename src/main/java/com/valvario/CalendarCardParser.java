/*
 * Turns a parsed SMS card into a CalenderInfo calendar entry. parseCard checks the card's
 * formatted type against the subclass list. buildCalendarInfo then reads the start and end times
 * from the card's key/value data and lets plane-ticket cards re-resolve their departure text. It
 * also fills in the title, reminder name, alarm offset, all-day flag and the position of the
 * matched time text in the message. Subclasses supply the types, time keys, title and name. The
 * start must be parsed before the end, because rawTimeText, saved while reading the start key, is
 * the base for the end text.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.CalenderInfo;
import com.calrorix.android.data.bubbleAction.ActionBase;
import com.calrorix.android.data.bubbleAction.DateReminderAction;
import com.calrorix.android.smscard.CardBase;
import com.calrorix.android.smscard.CardPlaneTicket_CH;
import com.calrorix.android.utils.TedSDKLog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CalendarCardParser {
    /**
     * Returned by resolveLeapDay when a 2月29日 departure falls in a following year that is not a
     * leap year; resolveDateWithPattern turns it into -1, so no entry is built.
     */
    private static int invalidValue = -2;
    private final String logTag = "pv";
    /**
     * Departure text matching either form (month and day with 月日, or month-dash-day plus an
     * hour:minute time) is re-resolved for plane tickets; both patterns are anchored at the start
     * of the text.
     */
    private static String[] datePatterns = new String[] {
            "^\\d{1,2}月\\d{1,2}日",// 前部分是12月2日
            "^\\d{1,2}[\\-]\\d{1,2}\\s+\\d{1,2}\\s*[:：]\\s*\\d{2}" };// 12-2 18:00的样式
    /**
     * Filled once by the static block, so every call reuses the compiled patterns.
     */
    private static Pattern[] compiledPatterns = new Pattern[datePatterns.length];
    /**
     * Raw text of the start-time key, stored by parseTimeByKeys on the start pass and read by
     * resolveDateText on the end pass; it is kept per instance, so the end parse sees whatever the
     * last start parse stored.
     */
    private String rawTimeText;
    /**
     * Set by buildCalendarInfo for a non-null card and kept after it returns.
     */
    protected CardBase card;

    static {
        for (int i = 0; i < datePatterns.length; i++) {
            compiledPatterns[i] = Pattern.compile(datePatterns[i]);//编译正则表达式
        }
    }

    public CalendarCardParser() {}

    /**
     * 判断对应卡片类型是否在 getFormattedTypes() 内
     * @param type - 某一 卡片类型
     * @return 判断对应卡片类型 是否在 getFormattedTypes() 内
     */
    protected boolean isFormattedType(String type) {
        String[] types = getFormattedTypes();
        // A null or empty type list matches nothing, so parseCard then returns null for every
        // card.
        if (types != null && types.length > 0) {
            for (String currType : types) {
                if (TextUtils.equals(type, currType))
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns null for a null card or a type outside getFormattedTypes; otherwise it returns the
     * result of buildCalendarInfo, which is also null when no start time can be found.
     */
    public CalenderInfo parseCard(CardBase card) {
        if (card == null)
            return null;
        if (isFormattedType(card.getFormattedType())) {
            return buildCalendarInfo(card);
        }
        return null;
    }

    protected CalenderInfo buildCalendarInfo(CardBase card) {
        if (card != null)
            this.card = card;
        if (card == null || card.getAllData() == null)
            return null;

        CalenderInfo calendarInfo = null;

        //【获取出行时间】
        long startTime = getStartTime(card.getAllData());
        // The start is read first: parseTimeByKeys stores its raw text in rawTimeText, which
        // getEndTime then uses through resolveDateText.
        long endTime = getEndTime(card.getAllData());

        // Runs after the end time is read, so a re-resolved plane departure does not move the end;
        // it may return -1 for an unreachable 2月29日, which then fails the check below.
        startTime = resolveDateWithPattern(card, startTime);//解析卡片中显示的时间(航班).

        // With the default adjustTime the end stays -1 when no end key matched; subclasses can
        // derive it from the start.
        if (endTime == -1) {
            endTime = adjustTime(startTime);//由开始时间推算结束时间
        }
        // Checked only after the end adjustment, so adjustTime may receive -1.
        if (startTime == -1)
            return null;

        calendarInfo = new CalenderInfo();
        calendarInfo.startTime = startTime;
        calendarInfo.endTime = endTime;
        calendarInfo.alarmTime = getAlarmOffset();//提前的时间120

        calendarInfo.body = card.getMessage();//添加完整的短信的字段显示
        calendarInfo.context = this.getReminderName();//提醒的名称
        calendarInfo.title = buildTitle(card);

        // Computed from the final times; an end of -1 counts as midnight, so a start at exactly
        // 00:00:00 with no end gives an all-day entry.
        calendarInfo.isAllDateEvent = isAllDayEvent(startTime, endTime);
        calendarInfo.matchedWords = getMatchedWords(card.getAllData());
        // index keeps its default when either the message or the matched text is empty; indexOf
        // gives -1 if the raw key value does not occur verbatim in the message.
        if (!TextUtils.isEmpty(calendarInfo.body)
                && !TextUtils.isEmpty(calendarInfo.matchedWords)) {
            calendarInfo.index = calendarInfo.body.indexOf(calendarInfo.matchedWords);
        }
        calendarInfo.body = card.getMessage();
        return calendarInfo;

    }

    /**
     * Changes only plane-ticket cards with a positive start. The first departure key present in
     * the data decides, and each date pattern is tried against its value in order. A match first
     * applies the 2月29日 year rule, then asks ChineseDateParser.resolveReminderTime using the
     * card's parent. The first positive result is returned; otherwise the loop moves on to the
     * next pattern.
     */
    private long resolveDateWithPattern(CardBase card, long startTime) {
        String patternTime = null;

        if (card == null || startTime <= 0 || !(card instanceof CardPlaneTicket_CH))
            return startTime;
        Map<String, String> allData = card.getAllData();

        if (BoardingReminderParser.departureTimeKeys == null
                || BoardingReminderParser.departureTimeKeys.length <= 0) {
            return startTime;
        }

        // 只处理卡片数据中第一个存在的出发时间键
        for (String key : BoardingReminderParser.departureTimeKeys) {
            if (allData == null || !allData.containsKey(key))
                continue;
            patternTime = allData.get(key);
            if (compiledPatterns == null || compiledPatterns.length <= 0)
                return startTime;

            for (int i = 0; i < compiledPatterns.length; i++) {
                Pattern pattern = compiledPatterns[i];
                Matcher matchTime = pattern.matcher(patternTime);
                boolean found = matchTime.find();
                if (found) {
                    long date = resolveLeapDay(patternTime, startTime);
                    // A -2 from resolveLeapDay aborts with -1, while -1 means the text was not a
                    // reachable leap day and the start stays as parsed.
                    if (date == invalidValue)
                        return -1;
                    if (date != -1) {
                        startTime = date;
                    }

                    date = ChineseDateParser
                            .resolveReminderTime(card.getParent(), startTime, false, true);
                    if (date > 0) {
                        startTime = date;
                        return startTime;
                    }
                }
            }
            // Reached after the first present key, so later keys in departureTimeKeys are never
            // examined.
            return startTime;
        }
        return startTime;
    }

    /**
     * 2月29日只在闰年存在：当前月份已过2月时，按下一年补全年份再解析，下一年不是闰年则返回无效值
     */
    private long resolveLeapDay(String leapDayStr, long startTime) {
        // Index 0 is the 月日 form and index 1 the dash form; the index picks the separator used
        // when the year is prefixed below.
        final String leapDays[] = new String[] { "^0?2月29日", "^0?2-29" };
        for (int i = 0; i < leapDays.length; i++) {
            String regPattern = leapDays[i];
            Pattern pattern = Pattern.compile(regPattern);
            Matcher matchTime = pattern.matcher(leapDayStr);
            boolean found = matchTime.find();
            if (found) {

                long current = System.currentTimeMillis();
                int year = ChineseDateParser.yearOf(current);
                int month = ChineseDateParser.monthOf(current);
                // The year is advanced only when ChineseDateParser.monthOf reports a month above
                // 2; otherwise the text falls through and -1 is returned, leaving the caller's
                // start unchanged.
                if (month > 2) {
                    year++;
                    if (DateTimeParser.isLeapYear(year)) {
                        // The year is prefixed to the whole departure text, as year + "年" + "2月29日
                        // ..." or year + "-" + "2-29 ...", and parsed like any start text, so a
                        // parse failure here yields -1 rather than -2.
                        return getStartTimeFromText(i == 0 ? (year + "年" + leapDayStr)
                                : (year + "-" + leapDayStr));
                    } else {
                        return invalidValue;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * get the start time(long type) according the time keys of the card
     * @return the start time of the card
     */
    protected long getStartTime(Map<String, String> data) {
        return parseTimeByKeys(getStartKeys(), data, true);
    }

    /**
     * get the end time according the time keys of the card
     * @return the end time of the card
     */
    protected long getEndTime(Map<String, String> data) {
        return parseTimeByKeys(getEndKeys(), data, false);
    }

    /**
     * Unlike getEndTime, this parses the first present end key's text without merging it with
     * rawTimeText, and a matching DateReminderAction supplies its endTime rather than its
     * startTime.
     */
    protected long getAltEndTime(Map<String, String> data) {
        String[] altTimes = getEndKeys();
        if (altTimes != null && altTimes.length > 0) {
            for (String key : altTimes) {
                if (data.containsKey(key)) {
                    String time = data.get(key);
                    return getEndTimeFromText(time);
                }
            }
        }

        return -1;
    }

    /**
     * Uses only the first key of timeKeys that exists in data, even when its value cannot be
     * parsed; it returns -1 when the key list is null or empty or no key is present. Both passes
     * end in getStartTimeFromText, so end text is also read through a reminder action's startTime.
     */
    protected long parseTimeByKeys(String[] timeKeys, Map<String, String> data, boolean isStart) {
        if (timeKeys != null && timeKeys.length > 0) {

            for (String timeKey : timeKeys) {
                if (data.containsKey(timeKey)) {
                    String time = data.get(timeKey);
                    String timeStr = null;
                    if (isStart) {
                        // Side effect: saves the unmodified start text for the later end pass.
                        timeStr = rawTimeText = time;
                    } else {
                        timeStr = resolveDateText(time);
                    }
                    return getStartTimeFromText(timeStr);
                }
            }
        }

        return -1;

    }

    protected String resolveDateText(String time) {
        // Combines the saved start text with the end text through CardTextUtils; rawTimeText is
        // null if no start key matched.
        String timeString = CardTextUtils.replaceDatePlaceholders(rawTimeText, time);

        return timeString;
    }

    /**
     * Returns the raw value of the same start key that parseTimeByKeys picks, so buildCalendarInfo
     * can locate it in the message body.
     */
    protected String getMatchedWords(Map<String, String> data) {
        String[] timeKeys = getStartKeys();
        if (timeKeys != null && timeKeys.length > 0) {

            for (String timeKey : timeKeys) {
                if (data.containsKey(timeKey)) {
                    return data.get(timeKey);
                }
            }
        }
        return null;

    }

    /**
     * Parse the start time of the time text
     * @return the start time, or -1 if it can't be parsed
     */
    protected long getStartTimeFromText(String time) {

        // Bubble parsing is tried first. Only when the text yields no DateReminderAction is the
        // plain text parsed against TimeReminderParser's reference time, and a 0 result from that
        // parse is mapped to -1.
        DateReminderAction reminderAction = findReminderAction(time);
        if (reminderAction != null)
            return reminderAction.startTime;
        long timeMillis = CardTextUtils.parseTimeFromText(
                TimeReminderParser.getInstance().getReferenceTime(), time);
        return timeMillis == 0 ? -1 : timeMillis;

    }

    /**
     * Parse the end time of the time text
     * @return the end time, or -1 if it can't be parsed
     */
    protected long getEndTimeFromText(String time) {
        // find reminder action in bubbles
        DateReminderAction reminderAction = findReminderAction(time);
        if (reminderAction != null)
            return reminderAction.endTime;

        long timeMillis = CardTextUtils.parseTimeFromText(
                TimeReminderParser.getInstance().getReferenceTime(), time);
        return timeMillis == 0 ? -1 : timeMillis;
    }

    /**
     * Parse the time text into bubble entities, and find the {@link DateReminderAction}
     * @param dateText
     * @return the first action if it is a {@link DateReminderAction}, otherwise null
     */
    protected DateReminderAction findReminderAction(String dateText) {

        // Only the first bubble's first action is examined; a date action in a later bubble or
        // position is ignored.
        List<BubbleEntity> bubbles = TimeReminderParser.getInstance().parseBubbles(dateText, null);

        if (bubbles != null && bubbles.size() > 0) {
            List<ActionBase> actions = bubbles.get(0).getActions();
            if (actions != null && actions.size() > 0) {
                ActionBase firstAction = actions.get(0);
                if (firstAction instanceof DateReminderAction) {
                    return (DateReminderAction) firstAction;
                }
            }
        }
        return null;
    }

    /**
     * get the card value of the specified key
     * @param card
     * @param key
     * @return key对应的值
     */
    protected String getCardValue(CardBase card, String key) {
        // Direct map lookup: an absent key gives null, which the subclasses' TextUtils.isEmpty
        // checks treat as empty.
        return card.getAllData().get(key);

    }

    /**
     * judge is AllDayEvent
     * @param startTime
     * @param endTime
     * @return
     */
    protected boolean isAllDayEvent(long startTime, long endTime) {
        int startHours, startMinutes, startSeconds, endHours, endMinutes, endSeconds;
        startHours = startMinutes = startSeconds = endHours = endMinutes = endSeconds = 0;

        TedSDKLog.d(logTag, "start =" + startTime);
        TedSDKLog.d(logTag, "endTime =" + endTime);

        // Fields are read in the default time zone of Calendar.getInstance; non-positive times
        // leave their fields at 0, so they count as midnight.
        Calendar calendar = Calendar.getInstance();

        if (startTime > 0) {// 如果开始时间大于0
            calendar.setTime(new Date(startTime));
            startHours = calendar.get(Calendar.HOUR_OF_DAY);
            startMinutes = calendar.get(Calendar.MINUTE);
            startSeconds = calendar.get(Calendar.SECOND);
        }

        if (endTime > 0) {
            calendar.setTime(new Date(endTime));
            endHours = calendar.get(Calendar.HOUR_OF_DAY);
            endMinutes = calendar.get(Calendar.MINUTE);
            endSeconds = calendar.get(Calendar.SECOND);
        }
        TedSDKLog.d(logTag, "startHours = " + startHours + //
                "startMinutes =" + startMinutes + //
                "startSeconds =" + startSeconds + //
                "endHours =" + endHours + //
                "endMinutes =" + endMinutes + //
                "endSeconds =" + endSeconds);

        // Example: a start whose clock reads 00:00:00 and an end at a later 00:00:00 give true; a
        // start at 18:30:00 gives false whatever the end.
        if (startHours == 0 && startMinutes == 0 && startSeconds == 0//
                && endHours == 0 && endMinutes == 0 && endSeconds == 0) {
            return true;
        }

        return false;
    }

    /**
     * adjust the start time to the end time
     * @param startTime
     * @return
     */
    protected long adjustTime(long startTime) {
        // The default yields -1, so buildCalendarInfo stores an end of -1 unless a subclass
        // overrides this.
        return -1;
    }

    /**
     * get calendar info title according to the content of the card
     * @param card
     * @return
     */
    abstract protected String buildTitle(CardBase card);

    /**
     * Formatted type codes this parser accepts; isFormattedType compares them exactly with
     * TextUtils.equals.
     */
    abstract protected String[] getFormattedTypes();

    /**
     * Card data keys tried in order for the start time and for the matched words.
     */
    abstract protected String[] getStartKeys();

    /**
     * Keys for the end time; an empty array makes getEndTime return -1.
     */
    abstract protected String[] getEndKeys();

    abstract protected String getReminderName();

    /**
     * @return 120 by default
     */
    protected long getAlarmOffset() {
        // Stored unchanged in calendarInfo.alarmTime; subclasses can override the offset.
        return 120L;
    };
}

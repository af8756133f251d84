/*
 * Finds date-time ranges in text with caller-supplied patterns of sixteen groups and turns each
 * accepted match into a reminder bubble. extractReminders first returns the text untouched if the
 * built-in pattern occurs anywhere. Otherwise it cuts each match into a start substring and an end
 * substring, resolves the start through the RangeParser list, and then resolves the end relative
 * to that start. buildDateAction, isValidMatch and buildBubble filter and wrap the result, and
 * insertPlaceholder masks the span. The instance fields carry text, parsers and base time from
 * extractReminders to the two resolve helpers, so those helpers depend on that call coming first.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateReminderParser {

    /**
     * Matches a relative-day word and a day-period word followed by a month between 1 and 12 and a
     * day, with an optional year and an optional opening bracket in between.
     */
    private final static String[] DATE_PATTERNS = new String[]{
            "(?:[今明后]天)\\s*(上午|下午|中午|晚上|早上)\\s*[\\(（]?\\s*(?:([0-9]+)?[\\.年])?(1[0-2]|0?[1-9])[\\.月]([0-9]+)[号日]?",
    };

    /**
     * Compiled once at class load, index for index with DATE_PATTERNS.
     */
    private final static Pattern[] COMPILED_PATTERNS = new Pattern[DATE_PATTERNS.length];

    static {
        for (int i = 0; i < COMPILED_PATTERNS.length; i++) {
            COMPILED_PATTERNS[i] = Pattern.compile(DATE_PATTERNS[i]);
        }
    }

    /**
     * Per-call state: extractReminders overwrites these at its start and the resolve helpers read
     * them, so two overlapping calls on one instance would mix their values.
     */
    private long baseTime;
    private int matchStart, matchEnd;
    private String text;
    private List<RangeParser> parsers;

    /**
     * Returns the input with each accepted span masked and appends one bubble per accepted match
     * to bubbleHolder; patterns whose group count is not sixteen produce nothing.
     */
    public String extractReminders(List<RangeParser> parser, List<String> patterns, List<BubbleEntity> bubbleHolder, String text, long baseTime) {

        this.text = text;
        this.parsers = parser;
        this.baseTime = baseTime;

        // texts with a relative day and day period are left unchanged
        for (int i = 0; i < COMPILED_PATTERNS.length; i++) {
            Matcher matcher = COMPILED_PATTERNS[i].matcher(text);

            if (matcher.find()) {
                return text;
            }
        }

        for (String pattern : patterns) {
            // Each caller pattern is compiled anew on every call.
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(text);

            while (matcher.find()) {
                // Groups 1 to 8 hold the start part (year, month, day, period, hour, minute,
                // second, trailing text) and groups 9 to 16 hold the same fields for the end part.
                if (matcher.groupCount() == 16){

                    // Matches shorter than five characters are skipped, so a bare '3.5' or '5月6日'
                    // never becomes a reminder here.
                    if (matcher.group(0).length()<5){continue;}

                    DateMatch dateMatch = new DateMatch();

                    dateMatch.sourceText = text;
                    matchStart = matcher.start(0);
                    matchEnd = matcher.end(0);

                    // An empty match stops the scan of this pattern entirely rather than moving
                    // on.
                    if (matchStart == matchEnd) {
                        break;
                    }

                    dateMatch.setStart(matchStart);
                    dateMatch.setEnd(matchEnd);
                    dateMatch.setMatchedText(matcher.group(0));

                    dateMatch.yearText = matcher.group(1);

                    dateMatch.monthText = matcher.group(2);
                    dateMatch.dayText = matcher.group(3);
                    // The test is against the four-letter word null; an unmatched group is null
                    // itself and is still assigned.
                    if (!"null".equals(matcher.group(4))) {
                        dateMatch.periodText = matcher.group(4);
                    }
                    dateMatch.hourText = matcher.group(5);
                    dateMatch.minuteText = matcher.group(6);
                    dateMatch.secondText = matcher.group(7);

                    if (!"null".equals(matcher.group(8))) {
                        dateMatch.trailingText = matcher.group(8);
                    }
                    dateMatch.endYearText = matcher.group(9);
                    dateMatch.endMonthText = matcher.group(10);
                    dateMatch.endDayText = matcher.group(11);

                    if (!"null".equals(matcher.group(12))) {
                        dateMatch.endPeriodText = matcher.group(12);
                    }
                    dateMatch.endHourText = matcher.group(13);
                    dateMatch.endMinuteText = matcher.group(14);
                    dateMatch.endSecondText = matcher.group(15);


                    if (!"null".equals(matcher.group(16))) {
                        dateMatch.endTrailingText = matcher.group(16);
                    }

                    // end of the start part and start of the end part
                    int drEnd = -1;
                    int startDrEnd = -1;
                    // Walks groups 8 down to 1 and keeps the end offset of the last start-part
                    // group that took part in the match.
                    for (int k = 8; k > 0; k--) {
                        if (matcher.end(k) != -1) {
                            drEnd = matcher.end(k);
                            break;
                        }
                    }

                    // Walks groups 9 to 16 and keeps the start offset of the first end-part group
                    // that took part.
                    for (int k = 9; k < 17; k++) {
                        if (matcher.start(k) != -1) {
                            startDrEnd = matcher.start(k);
                            break;
                        }
                    }

                    // Example: a match at 0..12 whose start part ends at 6 and whose end part
                    // begins at 7 gives start text of chars 0..5 and end text of chars 7..11;
                    // whatever sits between, such as a range dash, goes to neither.
                    String startDateStr = this.text.substring(matcher.start(0), drEnd);
                    String timeReminderStr = this.text.substring(startDrEnd, matcher.end(0));

                    long startTime = -1;
                    long endTime = -1;

                    // The end is resolved with the start time passed in, so the parsers can
                    // resolve the end relative to the start.
                    startTime = resolveStartTime(startDateStr);
                    endTime = resolveEndTime(startTime, timeReminderStr);

                    // If either part fails to resolve to a time, the match is dropped and the text
                    // is not masked.
                    if (startTime == -1 || endTime == -1) {
                        continue;
                    }

                    DateReminderAction dateReminderAction = buildDateAction(dateMatch, startTime, endTime);

                    BubbleEntity bubbleEntityResult = null;

                    // A bubble is built only when the action survived buildDateAction and the raw
                    // match passes isValidMatch.
                    boolean isValid = dateReminderAction != null && isValidMatch(text, dateMatch);

                    bubbleEntityResult = isValid ? buildBubble(this.text, dateMatch, dateReminderAction) : null;

                    if (bubbleEntityResult != null) {
                        // Uses the span offsets on the current text; the matcher keeps scanning
                        // the unmasked string, so the masking only affects later patterns.
                        text = insertPlaceholder(text, matchStart, matchEnd);
                        bubbleHolder.add(bubbleEntityResult);
                    }
                }

            }

        }

        return text;
    }

    /**
     * Returns null when either time is -1 or DateTimeParser.isValidDate rejects the match;
     * otherwise the action carries both times, the all-day flag and the raw matched text.
     */
    public DateReminderAction buildDateAction(DateMatch dateMatch, long startDateTime, long endDateTime) {
        DateReminderAction action = new DateReminderAction(null);

        if (dateMatch.isAllDay()) {
            action.isAllDay = true;
        } else {
            action.isAllDay = false;
        }

        action.startTime = startDateTime;
        action.endTime = endDateTime;
        action.matchWorld = dateMatch.getRawText();

        if (action.startTime == -1 || action.endTime == -1) {
            return null;
        }

        if(!DateTimeParser.isValidDate(dateMatch))
            return null;

        return action;
    }

    /**
     * The matched words and index come from the span in text, and the action gets the new entity
     * as parent and the whole text as body.
     */
    public BubbleEntity buildBubble(String text, DateMatch dateMatch, DateReminderAction action) {
        if (action == null) return null;

        BubbleEntity entity = createDefaultBubble();
        entity.setMatchedWords(text.substring(dateMatch.getStart(), dateMatch.getEnd()));
        entity.setIndex(dateMatch.getStart());
        if (action != null) {
            action.setParent(entity);
            action.setBody(text);
            entity.addAction(action);
        }
        return entity;
    }

    /**
     * Every bubble from this class gets the same fixed id and show type.
     */
    private BubbleEntity createDefaultBubble() {
        BubbleEntity bubbleEntity = new BubbleEntity();

        bubbleEntity.setId("-" + "4");
        bubbleEntity.setShowType(2);
        return bubbleEntity;
    }

    // masks the matched span so later patterns do not match it again
    public String insertPlaceholder(String text, int start, int end) {
        String replacedText = text.substring(0, start);
        String originText = text.substring(end, text.length());
        // One ▲ per removed character keeps the length unchanged, so offsets found earlier still
        // point at the same places; start 3 and end 7 yield four ▲.
        for (int i = 0; i < end - start; i++) {
            replacedText += "▲";
        }
        return replacedText + originText;
    }

    /**
     * Text that is all digits once dots are removed must have at least three dot-separated parts:
     * '2023.5.6' passes, '5.6' fails; any other text passes.
     */
    public boolean isValidMatch(String string, DateMatch dateMatch) {
        boolean pass = false;

        if (DateTimeParser.isArabicNumber(dateMatch.getRawText().replace(".", ""))) {
            if (dateMatch.getRawText().split("\\.").length >= 3) {
                pass = true;
            }
        } else {
            pass = true;
        }

        return pass;
    }

    /**
     * Tries each parser in list order with target time -1 and stops at the first non-empty result;
     * the start time comes from the first action of its first bubble. An empty parser list or no
     * result gives -1.
     */
    private long resolveStartTime(String dateText) {
        List<BubbleEntity> parsed = new ArrayList<>();
        if (parsers.size() > 0) {
            for (RangeParser parser : parsers) {
                parser.setFlag(true);
                parsed = parser.parseRange(dateText, baseTime, -1);
                if (parsed.size() != 0) break;
            }
        }
        long startTime = -1;
        if (parsed.size() > 0) {
            DateReminderAction action = (DateReminderAction) parsed.get(0).getActions().get(0);
            startTime = action.startTime;
        }
        return startTime;
    }

    /**
     * Same search as resolveStartTime, but the first argument, which extractReminders passes as
     * the resolved start, goes to parseRange as target time; the returned action's startTime is
     * used as the end time.
     */
    private long resolveEndTime(long endTime, String dateText) {
        List<BubbleEntity> parsed = new ArrayList<>();
        if (parsers.size() > 0) {
            for (RangeParser parser : parsers) {
                parser.setFlag(true);
                parsed = parser.parseRange(dateText, baseTime, endTime);
                if (parsed.size() != 0) break;
            }
        }
        long result = -1;
        if (parsed.size() > 0) {
            DateReminderAction action = (DateReminderAction) parsed.get(0).getActions().get(0);
            result = action.startTime;
        }
        return result;
    }

}

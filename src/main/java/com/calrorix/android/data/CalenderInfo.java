package com.calrorix.android.data;

/**
 * A calendar event made from a card: times, reminder offset, texts and where the words stand.
 */
public class CalenderInfo {
    public long startTime;
    public long endTime;
    public long alarmTime;
    public String body;
    public String context;
    public String title;
    public boolean isAllDateEvent;
    public String matchedWords;
    public int index = -1;
}

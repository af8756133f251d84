package com.valvario;

import com.calrorix.android.data.BubbleEntity;

import java.util.List;

/**
 * Finds dates and times in a Chinese message (RecognitionPipeline) and offers each as a calendar
 * reminder bubble. Relative dates (明天, 下周二) count from the reference time, the message's date.
 */
public class TimeReminderParser implements BubbleProvider {
    private static volatile TimeReminderParser instance;
    private final RecognitionPipeline pipeline = new RecognitionPipeline();
    private long referenceTime = System.currentTimeMillis();

    private TimeReminderParser() {
    }

    public static TimeReminderParser getInstance() {
        if (instance == null) {
            synchronized (TimeReminderParser.class) {
                if (instance == null) {
                    instance = new TimeReminderParser();
                }
            }
        }
        return instance;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    @Override
    public synchronized List<BubbleEntity> parseBubbles(String body, String number) {
        pipeline.init();
        pipeline.setRefTime(referenceTime > 0 ? referenceTime : System.currentTimeMillis());
        return pipeline.recognize(body);
    }

    @Override
    public boolean isReady() {
        return true;
    }
}

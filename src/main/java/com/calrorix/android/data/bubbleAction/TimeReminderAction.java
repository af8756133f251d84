/*
 * Bubble action that reads a time span and an all-day flag from JSON, and holds a match string and
 * a body that are set only from outside; built empty it takes action code 7.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class TimeReminderAction extends CommonAction {
    /**
     * Stays -1 when built empty or when the JSON lacks the key, so callers must check for -1
     * before using either value as a time.
     */
    public long startTime = -1;
    public long endTime = -1;
    public boolean isAllDay;
    public String matchWorld;
    private String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public TimeReminderAction(BubbleEntity parent) {
        super(parent);
        action = 7;
    }

    public TimeReminderAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
        startTime = json.optLong("startTime", -1);
        endTime = json.optLong("endTime", -1);
        isAllDay = json.optBoolean("isAllDay");
    }

    public static TimeReminderAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new TimeReminderAction(parent, jsonString);
    }
}

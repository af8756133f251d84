package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

/**
 * A date to put in the calendar: a time reminder that also knows whether the text gave the year.
 */
public class DateReminderAction extends TimeReminderAction {
    public boolean isIncludeYearInOriginText;

    public DateReminderAction(BubbleEntity parent) {
        super(parent);
        action = 21;
    }

    public DateReminderAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
        isIncludeYearInOriginText = json.optBoolean("isIncludeYearInOriginText");
    }

    public static DateReminderAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new DateReminderAction(parent, jsonString);
    }
}

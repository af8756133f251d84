package com.calrorix.sdk.libdotting;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One telemetry dot: what happened (its fields, which also make its key in the dotting database)
 * and each time it happened. An immediate dot is uploaded as soon as it is saved.
 */
public class DotItem {
    protected final Map<String, String> fields = new LinkedHashMap<>();
    private final List<EventTime> eventTimeList = new ArrayList<>();
    private boolean immediate;

    /** When a dot's event happened (milliseconds, as text) and its type. */
    public static class EventTime {
        private final String eventTime;
        private final int eventType;

        public EventTime(String eventTime, int eventType) {
            this.eventTime = eventTime;
            this.eventType = eventType;
        }

        public String getEventTime() {
            return eventTime;
        }

        public int getEventType() {
            return eventType;
        }
    }

    public static class Builder {
        protected DotItem item;

        public Builder() {
            this(new DotItem());
        }

        protected Builder(DotItem item) {
            this.item = item;
        }

        public Builder set(String name, Object value) {
            item.fields.put(name, String.valueOf(value));
            return this;
        }

        public Builder setImmediate(boolean immediate) {
            item.immediate = immediate;
            return this;
        }

        /** The dot, with one event of type 0 now. */
        public DotItem build() {
            item.eventTimeList.add(new EventTime(String.valueOf(System.currentTimeMillis()), 0));
            return item;
        }
    }

    public String getGeneratedKey() {
        return new JSONObject(fields).toString();
    }

    public boolean isImmediate() {
        return immediate;
    }

    public List<EventTime> getEventTimeList() {
        return eventTimeList;
    }

    public Map<String, String> getFields() {
        return fields;
    }

    /** The dot of a dotting database row: key, count, event time, event type. */
    public static DotItem from(Cursor cursor) {
        DotItem item = new DotItem();
        try {
            JSONObject key = new JSONObject(cursor.getString(0));
            for (Iterator<String> it = key.keys(); it.hasNext(); ) {
                String name = it.next();
                item.fields.put(name, key.getString(name));
            }
        } catch (JSONException ignored) {
        }
        item.eventTimeList.add(new EventTime(cursor.getString(2), cursor.getInt(3)));
        return item;
    }
}

/*
 * Helpers that turn a parsed DateMatch into a reminder bubble. buildAction packs the start and end
 * milliseconds into a DateReminderAction or returns null. buildEntity wraps a non-null action in
 * an entity covering the matched span and passes null through, so the two calls chain. maskRange
 * blanks out a span of text.
 */
package com.valvario;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.DateReminderAction;

public abstract class ReminderParserBase {

    protected static DateReminderAction buildAction(DateMatch parsed, long startTime, long endTime) {
        DateReminderAction action = new DateReminderAction(null);

        if (parsed.isAllDay()) {
            action.isAllDay = true;
        } else {
            action.isAllDay = false;
        }

        action.startTime = startTime;
        action.endTime = endTime;
        action.matchWorld = parsed.getRawText();

        // A time equal to -1L on either side rejects the match, and the action filled in above is
        // discarded.
        if(action.startTime==-1L||action.endTime==-1L){
            return null;
        }

        if (!DateTimeParser.isValidDate(parsed)) {
            return null;
        }
        return action;
    }

    protected static BubbleEntity buildEntity(String text, DateMatch parsed, DateReminderAction action) {
        if (action == null) {
            return null;
        }

        BubbleEntity entity = createEntity();
        // parsed start and end must lie within text, or substring throws.
        entity.setMatchedWords(text.substring(parsed.getStart(), parsed.getEnd()));
        entity.setIndex(parsed.getStart());
        action.setParent(entity);
        action.setBody(text);
        entity.addAction(action);

        return entity;
    }

    protected static BubbleEntity createEntity() {
        BubbleEntity entity = new BubbleEntity();
        entity.setId("-4");
        entity.setShowType(2);
        return entity;
    }

    // Replaces the characters in [start, end) with \u25b2 placeholders
    protected static String maskRange(String text, int start, int end) {

        // Length is kept, so offsets into the rest of the text stay valid; for example
        // maskRange("abcdef", 1, 3) gives "a", then two placeholders, then "def".
        String t1 = text.substring(0, start);
        String t2 = text.substring(end, text.length());
        for (int i = 0; i < end-start; i++) {
            t1 += "\u25b2";
        }
        t1 += t2;
        return t1;
    }
}

/*
 * Event carrying one int type code, chosen from two constant groups whose values overlap.
 */
package com.syteza.notes.main.utils;

public class Event {
    /**
     * Finish-reason codes, 0 to 2.
     */
    public static final int CLICK_FINSH = 0;
    public static final int TODO_FINSH = 1;
    public static final int NOT_NEED_FINSH = 2;
    /**
     * Layout-mode codes, 0 to 3, reusing the same numbers as the finish codes.
     */
    public static final int LANDSCAPE_LIST_AND_NOTE = 0;
    public static final int LANDSCAPE_NOTE_ONLY = 1;
    public static final int PORTRAIT_LIST_ONLY = 2;
    public static final int PORTRAIT_NOTE_ONLY = 3;
    public int type;

    public Event(int type){
        this.type = type;
    }
}

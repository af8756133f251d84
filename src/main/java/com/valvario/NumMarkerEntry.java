/*
 * Mutable holder pairing a fixed key with a text and two optional NumItem.MarkerData values, start
 * and end, each filled and read through plain setters and getters.
 */
package com.valvario;

import com.calrorix.android.contacts.netparser.model.NumItem;

public class NumMarkerEntry {
    private String text;
    private NumItem.MarkerData startMarker;
    private NumItem.MarkerData endMarker;
    /**
     * The key is set once by the constructor and never changes; text and both markers stay null
     * until set.
     */
    private final String key;

    public NumMarkerEntry(String key) {
        this.key = key;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setStartMarker(NumItem.MarkerData startMarker) {
        this.startMarker = startMarker;
    }

    public String getText() {
        return text;
    }

    public NumItem.MarkerData getStartMarker() {
        return startMarker;
    }

    public String getKey() {
        return key;
    }

    public NumItem.MarkerData getEndMarker() {
        return endMarker;
    }

    public void setEndMarker(NumItem.MarkerData endMarker) {
        this.endMarker = endMarker;
    }
}

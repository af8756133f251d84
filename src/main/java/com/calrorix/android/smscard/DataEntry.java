package com.calrorix.android.smscard;

/**
 * One labelled value of a card, e.g. 入住时间: 2023年7月14日.
 */
public class DataEntry {
    private final String key;
    private final String value;

    public DataEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}

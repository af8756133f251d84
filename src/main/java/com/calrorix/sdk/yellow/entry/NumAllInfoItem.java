package com.calrorix.sdk.yellow.entry;

import com.calrorix.android.contacts.netparser.model.NumItem;

/**
 * A query's answer: the number asked for and what is known of it.
 */
public class NumAllInfoItem extends BaseItem {
    private final String number;
    private final NumItem numItem;

    public NumAllInfoItem(String number, NumItem numItem) {
        this.number = number;
        this.numItem = numItem;
    }

    public String getNumber() {
        return number;
    }

    public NumItem getNumItem() {
        return numItem;
    }
}

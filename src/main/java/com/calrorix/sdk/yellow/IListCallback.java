package com.calrorix.sdk.yellow;

import com.calrorix.sdk.yellow.entry.NumAllInfoItem;

import java.util.HashMap;

/**
 * Told the answers to a batch of numbers, by number: all of them, some of them, or none.
 */
public interface IListCallback {
    void onSuccess(HashMap<String, NumAllInfoItem> items);

    void onPartSuccess(HashMap<String, NumAllInfoItem> items);

    void onFail();
}

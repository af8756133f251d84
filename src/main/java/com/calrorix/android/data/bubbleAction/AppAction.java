/*
 * Bubble action with code 6: the plain constructor sets that code, while the JSON constructor and
 * fromJSON only pass the text to CommonAction's constructor.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class AppAction extends CommonAction {

    public AppAction(BubbleEntity parent) {
        super(parent);
        action = 6;
    }

    public AppAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
    }

    public static AppAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new AppAction(parent, jsonString);
    }
}

/*
 * Bubble action with no fields of its own: the empty constructor sets action code 26, and the JSON
 * constructor keeps the code and fields CommonAction reads.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class CustomAction extends CommonAction {

    public CustomAction(BubbleEntity parent) {
        super(parent);
        action = 26;
    }

    public CustomAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
    }

    public static CustomAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new CustomAction(parent, jsonString);
    }
}

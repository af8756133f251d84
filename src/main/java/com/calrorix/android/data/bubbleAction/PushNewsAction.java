/*
 * Bubble action with no state of its own: the empty constructor sets action code 27, and the JSON
 * constructor leaves the code and fields as CommonAction parsed them.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class PushNewsAction extends CommonAction {

    public PushNewsAction(BubbleEntity parent) {
        super(parent);
        action = 27;
    }

    public PushNewsAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
    }

    public static PushNewsAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new PushNewsAction(parent, jsonString);
    }
}

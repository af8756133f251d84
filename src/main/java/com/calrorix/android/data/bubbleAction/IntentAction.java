/*
 * Bubble action that adds a URI string, read by the JSON constructor from the "uri" key and left
 * null when that key is absent; the empty constructor sets action code 25.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class IntentAction extends CommonAction {
    public String mUriStr;

    public IntentAction(BubbleEntity parent) {
        super(parent);
        action = 25;
    }

    public IntentAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
        mUriStr = json.optString("uri", null);
    }

    public static IntentAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new IntentAction(parent, jsonString);
    }
}

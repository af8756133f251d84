package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

public class IntentAction extends CommonAction {
    public String mUriStr;

    public IntentAction(BubbleEntity parent) {
        super(parent);
        action = 25;
    }

    public IntentAction(BubbleEntity parent, String jsonString) {
        super(parent, jsonString);
        mUriStr = json.optString("uri", null);
    }

    public static IntentAction fromJSON(BubbleEntity parent, String jsonString) {
        return new IntentAction(parent, jsonString);
    }
}

package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

public class PushNewsAction extends CommonAction {

    public PushNewsAction(BubbleEntity parent) {
        super(parent);
        action = 27;
    }

    public PushNewsAction(BubbleEntity parent, String jsonString) {
        super(parent, jsonString);
    }

    public static PushNewsAction fromJSON(BubbleEntity parent, String jsonString) {
        return new PushNewsAction(parent, jsonString);
    }
}

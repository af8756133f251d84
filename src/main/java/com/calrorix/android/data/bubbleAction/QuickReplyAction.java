/*
 * Bubble action that holds a ReplyMsgItem beside the fields CommonAction reads; built empty it
 * takes action code 19.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.core.ReplyMsgItem;
import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class QuickReplyAction extends CommonAction {
    /**
     * Never read from JSON, so it stays null until setItem is called.
     */
    private ReplyMsgItem item;

    public ReplyMsgItem getItem() {
        return item;
    }

    public void setItem(ReplyMsgItem item) {
        this.item = item;
    }

    public QuickReplyAction(BubbleEntity parent) {
        super(parent);
        action = 19;
    }

    public QuickReplyAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
    }

    public static QuickReplyAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new QuickReplyAction(parent, jsonString);
    }
}

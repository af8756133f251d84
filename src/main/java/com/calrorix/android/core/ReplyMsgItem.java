package com.calrorix.android.core;

import android.text.TextUtils;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.bubbleAction.QuickReplyAction;
import com.valvario.Reply;

/**
 * A quick reply found in a message: the text to send, where to send it and the button's words.
 */
public class ReplyMsgItem {
    public String content;
    public String number;
    public String description;

    /**
     * Null when the reply has no content. The reply goes to the number the message names, else
     * back to the sender.
     */
    public static ReplyMsgItem fromReply(Reply reply, String address) {
        if (reply == null || TextUtils.isEmpty(reply.getContent())) {
            return null;
        }
        ReplyMsgItem item = new ReplyMsgItem();
        item.content = reply.getContent().trim();
        item.number = !TextUtils.isEmpty(reply.getPhone()) ? reply.getPhone() : address;
        item.description = !TextUtils.isEmpty(reply.getDescription()) ? reply.getDescription() : "回复" + item.content;
        return item;
    }

    public QuickReplyAction toAction(BubbleEntity parent) {
        QuickReplyAction action = new QuickReplyAction(parent);
        action.buttonText = description;
        action.number = number;
        action.setItem(this);
        return action;
    }
}

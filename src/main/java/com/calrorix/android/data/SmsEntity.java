/*
 * Holds what the parser produced for one message; SmsEntityLoader caches it by message id and
 * reuses a cached entity only when getBody equals the current message text. Links run both ways:
 * setCardBase gives the card this entity as parent, and updateBubbleParent has each bubble point
 * its actions back at itself.
 */
package com.calrorix.android.data;

import com.calrorix.android.smscard.CardBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The parse result of one message: its inputs, the card found in it and its bubbles.
 */
public class SmsEntity {
    private long msgId;
    private String body;
    private String number;
    private long date;
    private String title;
    private CardBase cardBase;
    private final List<BubbleEntity> bubbleEntities = new ArrayList<>();

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public CardBase getCardBase() {
        return cardBase;
    }

    /**
     * Passing null clears the card without calling setParent, so the old card keeps whatever
     * parent it had.
     */
    public void setCardBase(CardBase cardBase) {
        this.cardBase = cardBase;
        if (cardBase != null) {
            cardBase.setParent(this);
        }
    }

    public void addBubbleEntities(List<BubbleEntity> list) {
        // Appends in order and keeps duplicates; bubble actions are not re-parented here, and a
        // null list throws NullPointerException.
        bubbleEntities.addAll(list);
    }

    public List<BubbleEntity> getAllEntities() {
        return bubbleEntities;
    }

    /**
     * The bubbles shown in the given way (show type 2: a link in the text).
     */
    public List<BubbleEntity> getAllEntities(int showType) {
        // Builds a new list on each call, keeping the original order; for bubbles with show types
        // 2, 1, 2, getAllEntities(2) returns the first and the third.
        List<BubbleEntity> list = new ArrayList<>();
        for (BubbleEntity entity : bubbleEntities) {
            if (entity.getShowType() == showType) {
                list.add(entity);
            }
        }
        return list;
    }

    /**
     * Points each action at the bubble that holds it.
     */
    public void updateBubbleParent() {
        for (BubbleEntity entity : bubbleEntities) {
            entity.updateParent();
        }
    }
}

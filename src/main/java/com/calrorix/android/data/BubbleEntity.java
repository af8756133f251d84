/*
 * Keeps a bubble's matched words, index, showType and from values together with its actions, and
 * keeps each action's parent pointing back at it. addAction and addActions set the parent as they
 * add; updateParent sets it again for every held action and is reached through
 * SmsEntity.updateBubbleParent.
 */
package com.calrorix.android.data;

import com.calrorix.android.data.bubbleAction.ActionBase;

import java.util.ArrayList;
import java.util.List;

/**
 * A piece of a message (matched words at an index) with the actions offered on it.
 */
public class BubbleEntity {
    private String id;
    private String matchedWords;
    private int index = -1;
    private int showType;
    private int from;
    private final List<ActionBase> actions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMatchedWords() {
        return matchedWords;
    }

    public void setMatchedWords(String matchedWords) {
        this.matchedWords = matchedWords;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public List<ActionBase> getActions() {
        return actions;
    }

    /**
     * A null action is dropped without error; any other gets this bubble as parent before being
     * added, so getParent on it returns this bubble until something changes it.
     */
    public void addAction(ActionBase action) {
        if (action != null) {
            action.setParent(this);
            actions.add(action);
        }
    }

    /**
     * A null list throws NullPointerException in this loop.
     */
    public void addActions(List<ActionBase> list) {
        for (ActionBase action : list) {
            addAction(action);
        }
    }

    /**
     * getActions returns the live list, so actions added through it skip the null check and the
     * parent setting; this loop sets the parent again on each held action.
     */
    void updateParent() {
        for (ActionBase action : actions) {
            action.setParent(this);
        }
    }
}

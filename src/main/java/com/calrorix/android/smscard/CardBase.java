package com.calrorix.android.smscard;

import android.content.Context;

import com.calrorix.android.data.BubbleEntity;
import com.calrorix.android.data.SmsEntity;
import com.calrorix.android.data.bubbleAction.ActionBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A card made from a message: a title, a subtitle, labelled data and the actions offered.
 */
public class CardBase {
    public String from;
    public String template;
    public int mCardType;
    public long standParseTime;
    public long standaloneParseTime;

    private int matchedId;
    private String formattedType;
    private int subCardBaseType;
    private String message;
    private String sign;
    private long timeStamp = -1L;
    private Map<String, String> title;
    private Map<String, String> subTitle;
    private final Map<String, String> data = new LinkedHashMap<>();
    private List<ActionBase> actions = new ArrayList<>();
    private SmsEntity parent;

    /**
     * The parse result that holds this card.
     */
    public SmsEntity getParent() {
        return parent;
    }

    public void setParent(SmsEntity parent) {
        this.parent = parent;
    }

    public int getMatchedId() {
        return matchedId;
    }

    public void setMatchedId(int matchedId) {
        this.matchedId = matchedId;
    }

    /**
     * The kind of card (mCardType), e.g. 18 for a flight.
     */
    public int getCardBaseType() {
        return mCardType;
    }

    public String getFormattedType() {
        return formattedType;
    }

    public void setFormattedType(String formattedType) {
        this.formattedType = formattedType;
    }

    public int getSubCardBaseType() {
        return subCardBaseType;
    }

    public void setSubCardBaseType(int subCardBaseType) {
        this.subCardBaseType = subCardBaseType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public Map<String, String> getTitle() {
        return title;
    }

    public void setTitle(Map<String, String> title) {
        this.title = title;
    }

    public Map<String, String> getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(Map<String, String> subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * Adds labelled values; each value passes getNormalizedDateString for its label first.
     */
    public void addData(Map<String, String> map) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> entry : map.entrySet()) {
            data.put(entry.getKey(), getNormalizedDateString(entry.getKey(), entry.getValue()));
        }
    }

    public Map<String, String> getData() {
        return data;
    }

    /**
     * The subtitle entries followed by the data entries.
     */
    public Map<String, String> getAllData() {
        Map<String, String> all = new LinkedHashMap<>();
        if (subTitle != null) {
            all.putAll(subTitle);
        }
        all.putAll(data);
        return all;
    }

    public List<ActionBase> getActions() {
        return actions;
    }

    public void setActions(List<ActionBase> actions) {
        this.actions = actions;
    }

    /**
     * The bubbles that hold the card's actions, each once.
     */
    public List<BubbleEntity> getAllBubbleEntity() {
        List<BubbleEntity> list = new ArrayList<>();
        if (actions != null) {
            for (ActionBase action : actions) {
                if (action != null && action.getParent() != null && !list.contains(action.getParent())) {
                    list.add(action.getParent());
                }
            }
        }
        return list;
    }

    public DataEntry find(String key) {
        Map<String, String> all = getAllData();
        if (key != null && all.containsKey(key)) {
            return new DataEntry(key, all.get(key));
        }
        return null;
    }

    /**
     * The first of the synonym labels that the card holds.
     */
    public DataEntry find(String[] keys) {
        for (String key : keys) {
            DataEntry entry = find(key);
            if (entry != null) {
                return entry;
            }
        }
        return null;
    }

    protected String getNormalizedDateString(String key, String value) {
        return value;
    }

    /**
     * Derives values the message left out; card types that can do so override it.
     */
    public void fillMissingFiledIfNeed() {
    }

    /**
     * Puts the data entries in order; the labels keep the order the parser found them in.
     */
    public void sort(Context context) {
    }

    @Override
    public String toString() {
        return "CardBase{type=" + formattedType + ", from=" + from + ", title=" + title + ", subTitle=" + subTitle
                + ", data=" + data + "}\n";
    }
}

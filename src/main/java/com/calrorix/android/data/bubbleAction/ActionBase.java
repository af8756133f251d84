package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

/**
 * One action offered on a bubble. action is its code: 3 open URL, 6 app, 7 time reminder,
 * 8 call, 9 mail, 10 map, 12 carrier, 16 verification code, 19 quick reply, 21 date reminder,
 * 22 phone number, 23 CMCC, 25 intent, 26 custom, 27 push news, 28 quick app.
 */
public abstract class ActionBase {
    public int action;
    public String buttonText;
    public int showType;
    protected int countryCode;
    private BubbleEntity parent;

    protected ActionBase(BubbleEntity parent) {
        this.parent = parent;
    }

    public BubbleEntity getParent() {
        return parent;
    }

    public void setParent(BubbleEntity parent) {
        this.parent = parent;
    }

    public int getCountryCode() {
        return countryCode;
    }
}

/*
 * Base bubble action that parses a JSON object once and copies its common keys into public fields.
 * It keeps the parsed object so subclass constructors can read their own keys after super returns.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An action read from its JSON form, e.g. {"buttonText":"...","action":"3","icon":"","url":"..."}.
 */
public class CommonAction extends ActionBase {
    public String icon;
    public String url;
    public String number;
    public String address;
    public int service;
    public int businessType;
    public String packageName;
    public String appName;
    /**
     * Null when built without JSON, so subclass JSON constructors may read it only after calling
     * the JSON super constructor.
     */
    protected JSONObject json;

    public CommonAction(BubbleEntity parent) {
        super(parent);
    }

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public CommonAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent);
        json = new JSONObject(jsonString);
        // A missing or non-numeric "action" gives 0, and a numeric string such as "3" becomes 3.
        action = json.optInt("action");
        buttonText = json.optString("buttonText", null);
        showType = json.optInt("showType", showType);
        icon = json.optString("icon", null);
        url = json.optString("url", null);
        number = json.optString("number", null);
        address = json.optString("addr", null);
        service = json.optInt("service");
        businessType = json.optInt("businessType");
        packageName = json.optString("packageName", null);
        appName = json.optString("appName", null);
    }
}

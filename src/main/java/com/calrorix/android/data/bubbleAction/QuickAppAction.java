/*
 * Bubble action that adds nothing to CommonAction, which supplies fields such as packageName and
 * appName; built empty it takes action code 28, and built from JSON it takes the text's code.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class QuickAppAction extends CommonAction {

    public QuickAppAction(BubbleEntity parent) {
        super(parent);
        action = 28;
    }

    public QuickAppAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
    }

    public static QuickAppAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new QuickAppAction(parent, jsonString);
    }
}

/*
 * Bubble action that adds nothing to CommonAction: built from JSON it holds the inherited fields
 * such as number, and built empty it takes action code 22.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class PhoneNumberAction extends CommonAction {

    public PhoneNumberAction(BubbleEntity parent) {
        super(parent);
        action = 22;
    }

    public PhoneNumberAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
    }

    public static PhoneNumberAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new PhoneNumberAction(parent, jsonString);
    }
}

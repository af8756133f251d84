/*
 * Bubble action with no fields of its own: built empty it takes action code 23, and built from
 * JSON it keeps everything CommonAction reads, including the text's action code.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class CmccAction extends CommonAction {

    public CmccAction(BubbleEntity parent) {
        super(parent);
        action = 23;
    }

    public CmccAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
    }

    public static CmccAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new CmccAction(parent, jsonString);
    }
}

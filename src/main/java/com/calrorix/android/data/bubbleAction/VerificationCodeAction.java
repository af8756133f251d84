/*
 * Bubble action that carries a code to copy: the JSON constructor reads "clip" and starts the code
 * from it, while the code's name and country come only through setters.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class VerificationCodeAction extends CommonAction {
    public String clip;
    private String verificationCode;
    private String verificationCodeName;

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getVerificationCodeName() {
        return verificationCodeName;
    }

    public void setVerificationCodeName(String verificationCodeName) {
        this.verificationCodeName = verificationCodeName;
    }

    /**
     * Writes the countryCode field inherited from the base action, not a field of this class.
     */
    public void setVerificationCodeCountry(int country) {
        this.countryCode = country;
    }

    public VerificationCodeAction(BubbleEntity parent) {
        super(parent);
        action = 16;
    }

    public VerificationCodeAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
        clip = json.optString("clip", null);
        // The code starts as the same string as clip; setVerificationCode later changes only the
        // code, never clip.
        verificationCode = clip;
    }

    public static VerificationCodeAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new VerificationCodeAction(parent, jsonString);
    }
}

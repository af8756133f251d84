/*
 * Bubble action that adds a carrier's name, number and support name to the fields CommonAction
 * reads. The JSON constructor fills the name and the number from keys of the same name. The
 * support name is set only through its setter.
 */
package com.calrorix.android.data.bubbleAction;

import com.calrorix.android.data.BubbleEntity;

import org.json.JSONException;

public class CarrierAction extends CommonAction {
    private String carrierName;
    private String carrierNumber;
    private String carrierSupportName;

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getCarrierNumber() {
        return carrierNumber;
    }

    public void setCarrierNumber(String carrierNumber) {
        this.carrierNumber = carrierNumber;
    }

    public String getCarrierSupportName() {
        return carrierSupportName;
    }

    public void setCarrierSupportName(String carrierSupportName) {
        this.carrierSupportName = carrierSupportName;
    }

    /**
     * Building without JSON fixes the action code at 12, while the JSON constructor keeps whatever
     * "action" the text gives.
     */
    public CarrierAction(BubbleEntity parent) {
        super(parent);
        action = 12;
    }

    public CarrierAction(BubbleEntity parent, String jsonString) throws JSONException {
        super(parent, jsonString);
        carrierName = json.optString("carrierName", null);
        carrierNumber = json.optString("carrierNumber", null);
    }

    public static CarrierAction fromJSON(BubbleEntity parent, String jsonString) throws JSONException {
        return new CarrierAction(parent, jsonString);
    }
}

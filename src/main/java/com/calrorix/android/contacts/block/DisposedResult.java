package com.calrorix.android.contacts.block;

/**
 * The verdict on one message: type 1 blocked here, 2 spam by the cloud, -1 normal; the reason,
 * the category and sub-category, and the cloud's score.
 */
public class DisposedResult {
    private int resultType;
    private String reason;
    private String smsCat;
    private String smsDetailCat;
    private double scale;

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getSmsCat() {
        return smsCat;
    }

    public void setSmsCat(String smsCat) {
        this.smsCat = smsCat;
    }

    public String getSmsDetailCat() {
        return smsDetailCat;
    }

    public void setSmsDetailCat(String smsDetailCat) {
        this.smsDetailCat = smsDetailCat;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }
}

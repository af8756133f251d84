/*
 * Holds one text message's receiving number, sending number, content and time as strings, filled
 * in through the nested Builder. Callers chain its setters, each returning the same builder, then
 * call build, which copies the builder's values into a new object readable only through getters.
 */
package com.calrorix.android.contacts.block;

public class SpamRequestData {
    private String receiveNumber;
    private String sendNumber;
    private String smsContent;
    private String receiveTime;

    public String getReceiveNumber() {
        return receiveNumber;
    }

    public String getSendNumber() {
        return sendNumber;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    /**
     * Values are copied when build runs, so later setter calls on the same builder leave already
     * built objects unchanged; any setter never called leaves its field null.
     */
    private SpamRequestData(Builder builder) {
        this.receiveNumber = builder.receiveNumber;
        this.sendNumber = builder.sendNumber;
        this.smsContent = builder.smsContent;
        this.receiveTime = builder.receiveTime;
    }


    public static class Builder {
        private String receiveNumber;
        private String sendNumber;
        private String smsContent;
        private String receiveTime;

        public Builder() {
        }

        public Builder setReceiveNum(String receiveNumber) {
            this.receiveNumber = receiveNumber;
            return this;
        }


        public Builder setSendNum(String sendNumber) {
            this.sendNumber = sendNumber;
            return this;
        }


        public Builder setSmsContent(String smsContent) {
            this.smsContent = smsContent;
            return this;
        }


        public Builder setSendTime(String sendTime) {
            this.receiveTime = sendTime;
            return this;
        }


        /**
         * Each call makes a separate object, so one builder can produce several.
         */
        public SpamRequestData build() {
            return new SpamRequestData(this);
        }
    }
}

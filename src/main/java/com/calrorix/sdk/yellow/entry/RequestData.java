/*
 * Carries one number query through the yellow-page lookups. The number is fixed at construction;
 * every other field is set afterwards through its setter, except timeout, which has none. Equality
 * and hashing use only the number, data type, operation type and network flag, so requests that
 * differ in message body, location or times collapse together as map or set keys.
 */
package com.calrorix.sdk.yellow.entry;

import java.util.Objects;

/**
 * A caller's number query: the number and what is asked, the message or call it comes from, where
 * the user is, and whether the network may be used. Two requests for the same number, data and
 * operation type and network use are the same request.
 */
public class RequestData {
    private final String number;
    private int dataType;
    private int operationType;
    private long duration;
    private String msgBody;
    private String shopId;
    private String primaryPhone;
    private long ringTime;
    private long recordTime;
    private int slotId;
    private double lng;
    private double lat;
    /**
     * Defaults to true, so a request may use the network unless a caller turns it off.
     */
    private boolean accessNetwork = true;
    private boolean fromInCallUI;
    /**
     * Stays at 10000 for every request, since nothing here changes it.
     */
    private long timeout = 10000;

    public RequestData(String number) {
        this.number = number;
    }

    public String getNumber() { return number; }
    public int getDataType() { return dataType; }
    public void setDataType(int dataType) { this.dataType = dataType; }
    public int getOperationType() { return operationType; }
    public void setOperationType(int operationType) { this.operationType = operationType; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public String getMsgBody() { return msgBody; }
    public void setMsgBody(String msgBody) { this.msgBody = msgBody; }
    public String getShopId() { return shopId; }
    public void setShopId(String shopId) { this.shopId = shopId; }
    public String getPrimaryPhone() { return primaryPhone; }
    public void setPrimaryPhone(String primaryPhone) { this.primaryPhone = primaryPhone; }
    public long getRingTime() { return ringTime; }
    public void setRingTime(long ringTime) { this.ringTime = ringTime; }
    public long getRecordTime() { return recordTime; }
    public void setRecordTime(long recordTime) { this.recordTime = recordTime; }
    public int getSlotId() { return slotId; }
    public void setSlotId(int slotId) { this.slotId = slotId; }
    public double getLng() { return lng; }
    public double getLat() { return lat; }
    /**
     * Takes longitude first, then latitude.
     */
    public void setLocation(double lng, double lat) { this.lng = lng; this.lat = lat; }
    public boolean isAccessNetwork() { return accessNetwork; }
    public void setAccessNetwork(boolean accessNetwork) { this.accessNetwork = accessNetwork; }
    public boolean isFromInCallUI() { return fromInCallUI; }
    public void setFromInCallUI(boolean fromInCallUI) { this.fromInCallUI = fromInCallUI; }
    public long getTimeout() { return timeout; }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RequestData)) return false;
        RequestData r = (RequestData) o;
        // Objects.equals lets two requests with a null number be equal. Message body, times, slot,
        // location, the in-call flag and timeout play no part.
        return Objects.equals(number, r.number) && dataType == r.dataType
                && operationType == r.operationType && accessNetwork == r.accessNetwork;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal requests get equal hash
        // codes.
        return Objects.hash(number, dataType, operationType, accessNetwork);
    }

    @Override
    public String toString() {
        // Shows only the number and the two type codes, for example RequestData{123, type 1/2}.
        return "RequestData{" + number + ", type " + dataType + "/" + operationType + "}";
    }
}

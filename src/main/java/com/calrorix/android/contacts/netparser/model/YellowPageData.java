/*
 * Builds the lookup request directly as one JSONObject: the constructor sets the base keys, each
 * setter writes one more key, and toJson or toString hands the result on. A setter called twice,
 * or setNumber and setItemId after construction, replaces the earlier value, since put replaces by
 * key.
 */
package com.calrorix.android.contacts.netparser.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The request the number lookup service gets: which number, what is asked (data and operation
 * type, call duration), the message's tags and body, the clicked SMS menu and the call's facts.
 */
public class YellowPageData {
    private final JSONObject json = new JSONObject();

    /**
     * Example: new YellowPageData(1, 2, 0, null, -1) gives
     * {"dataType":1,"operationType":2,"duration":0,"itemId":-1}, with no number key because put
     * drops a null value.
     */
    public YellowPageData(int dataType, int operationType, long duration, String number, long itemId) {
        put("dataType", dataType);
        put("operationType", operationType);
        put("duration", duration);
        put("number", number);
        put("itemId", itemId);
    }

    /**
     * JSONObject.put removes the key when the value is null, so a null tags or msgBody leaves that
     * key out; its checked exception covers null keys and NaN or infinite numbers.
     */
    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void setTags(String tags) { put("tags", tags); }

    public void setMsgBody(String msgBody) { put("msgBody", msgBody); }

    public void setShopId(String shopId) { put("shopId", shopId); }

    public void setPrimaryPhone(String primaryPhone) { put("primaryPhone", primaryPhone); }

    public void setRingTime(long ringTime) { put("ringTime", ringTime); }

    public void setRecordTime(long recordTime) { put("recordTime", recordTime); }

    public void setSlotId(int slotId) { put("slotId", slotId); }

    public void setMenuClicked(boolean clicked) { put("menuClicked", clicked); }

    /**
     * The keywords are copied into a new JSONArray when this is called, so later changes to the
     * caller's list are not sent.
     */
    public void setMenuKeywords(List<String> keywords) { put("menuKeywords", keywords == null ? null : new JSONArray(keywords)); }

    public void setNumber(String number) { put("number", number); }

    public void setItemId(long itemId) { put("itemId", itemId); }

    public JSONObject toJson() {
        // Returns the internal object itself, so setters called afterwards, or changes made
        // through it, show up in it.
        return json;
    }

    @Override
    public String toString() {
        return json.toString();
    }
}

/*
 * Holds a travel number and its query URL, with equality by travel number alone and JSON
 * conversion for single objects and lists.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.utils.TedSDKLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelQuery {

    private static final String TAG = "pm";

    public String travelNo;
    public String queryUrl;

    @Override
    public boolean equals(Object obj) {
        // TextUtils.equals treats two null travel numbers as equal; queryUrl is ignored.
        if (obj instanceof TravelQuery) {
            TravelQuery bean = (TravelQuery) obj;
            if (TextUtils.equals(travelNo, bean.travelNo)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // A constant is consistent with equals, since any two equal objects share it.
        return 17;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("travelNo=").append(travelNo).append("  ").append(
                "url=").append(queryUrl).append("  ");
        return builder.toString();
    }
    
    public static String toJsonString(List<TravelQuery> keys) {
    	// Returns null, not "[]", for a null or empty list.
    	if(keys == null || keys.size() == 0) {
    		return null;
    	}
    	JSONArray arr = new JSONArray();
    	for(TravelQuery key : keys) {
    		arr.put(key.toJson());
    	}
    	return arr.toString();
    }
    
    public JSONObject toJson() {
    	JSONObject json = new JSONObject();
    	// JSONObject.put with a null value leaves the key out, so a missing field is absent rather
    	// than null.
    	try {
			json.put("travelNo", this.travelNo);
	    	json.put("queryUrl", this.queryUrl);
		} catch (JSONException e) {
			if (DebugFlags.enabled) {
				e.printStackTrace();
				TedSDKLog.d(TAG, e.getMessage());
			}
			return null;
		}
    	
    	return json;
    }
}

/*
 * Hides phone numbers for logging or display. maskPhoneNumber keeps only the last four characters
 * behind seven asterisks, and maskPhoneInJson applies it to the "phone" and "dialNumber" fields of
 * a top-level "data" object, then re-serialises the JSON.
 */
package com.valvario;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class PhoneMasker {
    public static String maskPhoneNumber(String phoneNum) {
        try {
            // Only strings longer than four characters are changed: "13800001234" becomes
            // "*******1234". Null, empty or short input such as "1234" is returned unchanged.
            if (!TextUtils.isEmpty(phoneNum) && phoneNum.length() > 4) {
                phoneNum = "*******" + phoneNum.substring(phoneNum.length() - 4, phoneNum.length());
            }
        } catch (Exception e) {
            Log.e("RequestData", "changePhoneNumber  error", e);
        }
        return phoneNum;
    }

    public static String maskPhoneInJson(String json) {
        // Null or empty input returns an empty string without parsing.
        if (json == null || json.length() <= 0) {
            return "";
        }

        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject(json);
            if (jsonData.has("data")) {
                Object dataObj = jsonData.get("data");
                // Only a "data" value that is a JSONObject is searched; fields elsewhere in the
                // document are left as they are.
                if (dataObj != null && dataObj instanceof JSONObject) {

                    JSONObject data = (JSONObject) dataObj;
                    if (data != null) {
                        if (data.has("phone")) {
                            String originalPhoneNum = data.getString("phone");
                            String maskedPhoneNum = maskPhoneNumber(originalPhoneNum);
                            // An empty result from maskPhoneNumber, which only happens for empty
                            // input, leaves the field untouched.
                            if (maskedPhoneNum != null && maskedPhoneNum.length() > 0) {
                                data.put("phone", maskedPhoneNum);
                            }
                        }
                        if (data.has("dialNumber")) {
                            String originalDialNum = data.getString("dialNumber");
                            String maskedDialNum = maskPhoneNumber(originalDialNum);
                            if (maskedDialNum != null && maskedDialNum.length() > 0) {
                                data.put("dialNumber", maskedDialNum);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // jsonData stays null only if parsing failed, giving an empty string; a failure after
        // parsing still returns the object with whatever was already masked.
        if (jsonData == null) {
            return "";
        }
        return jsonData.toString();
    }
}

package com.valvario;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The parameters of an update check: the SDK and device facts and the index of the last answer.
 */
public class UpdateParamsBuilder {
    public static JSONObject buildParams(Context context) {
        if (context == null) {
            return null;
        }
        DeviceInfo device = new DeviceInfo(new ContextHolder(context));
        try {
            return new JSONObject().put("version", device.getAppVersion()).put("cid", device.getCid())
                    .put("pro_id", device.getProId()).put("os", device.getOsName()).put("sdk", device.getSdkVersion())
                    .put("model", device.getModel()).put("index", UpdatePrefs.getInstance(context).getCurrentIndex());
        } catch (JSONException e) {
            return null;
        }
    }
}

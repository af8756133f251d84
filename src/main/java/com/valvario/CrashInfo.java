package com.valvario;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One crash report: the process, the reason and stack trace, the device id, the SDK version (as
 * the report's time stamp field) and when the app started.
 */
public class CrashInfo {
    private final JSONObject json = new JSONObject();

    public static CrashInfo current() {
        CrashInfo info = new CrashInfo();
        info.put("crashTime", String.valueOf(System.currentTimeMillis()));
        info.put("thread", Thread.currentThread().getName());
        return info;
    }

    private void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    public void setProcessId(String processId) { put("processId", processId); }

    public void setProcessName(String processName) { put("processName", processName); }

    public void setCrashReason(String reason) { put("crashReason", reason); }

    public void setCrashLog(String log) { put("crashLog", log); }

    public void setImei(String imei) { put("imei", imei); }

    public String getImei() { return json.optString("imei", null); }

    public void setTimestamp(String timestamp) { put("timestamp", timestamp); }

    public void setStartTime(long startTime) { put("startTime", startTime); }

    public JSONObject toJson() {
        return json;
    }
}

package com.valvario;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crash report data, serialized to JSON for upload.
 *
 * The report contains (among other things):
 *   - device hardware information
 *   - build information
 *   - the stack trace of the crash
 */
public class CrashInfo {
    private String imei;
    private String uuid;
    private String startTime;
    private String crashTime;
    private String processName;
    private String processId;
    private String swVersion;
    private String sdkVersion;
    private String crashReason;
    private String crashLog;
    private String phoneModel;
    private String product;
    private String display;
    private String timestamp;

    public String getImei() {
        return imei;
    }

    public CrashInfo setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public String getUuid() {
        return uuid;
    }

    public CrashInfo setStartTime(String startTime) {
        this.startTime = startTime;
        return this;
    }

    public String getStartTime() {
        return startTime;
    }

    public CrashInfo setCrashTime(String crashTime) {
        this.crashTime = crashTime;
        return this;
    }

    public String getCrashTime() {
        return crashTime;
    }

    public CrashInfo setProcessName(String processName) {
        this.processName = processName;
        return this;
    }

    public String getProcessName() {
        return processName;
    }

    public CrashInfo setProcessId(String processId) {
        this.processId = processId;
        return this;
    }

    public String getProcessId() {
        return processId;
    }

    public CrashInfo setSwVersion(String swVersion) {
        this.swVersion = swVersion;
        return this;
    }

    public String getSwVersion() {
        return swVersion;
    }

    public CrashInfo setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
        return this;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public CrashInfo setCrashReason(String crashReason) {
        this.crashReason = crashReason;
        return this;
    }

    public String getCrashReason() {
        return crashReason;
    }

    public CrashInfo setCrashLog(String crashLog) {
        this.crashLog = crashLog;
        return this;
    }

    public String getCrashLog() {
        return crashLog;
    }

    public CrashInfo setPhoneModel(String phoneModel) {
        this.phoneModel = phoneModel;
        return this;
    }

    public String getPhoneModel() {
        return phoneModel;
    }

    public CrashInfo setProduct(String product) {
        this.product = product;
        return this;
    }

    public String getProduct() {
        return product;
    }

    public CrashInfo setDisplay(String display) {
        this.display = display;
        return this;
    }

    public String getDisplay() {
        return display;
    }

    /**
     * Crash info pre-filled with build information from Build and Build.VERSION,
     * and the current time as crash time.
     */
    public static CrashInfo current() {
        return new CrashInfo()
                .setSdkVersion(Build.VERSION.SDK_INT + "").
                        setSwVersion(Build.DISPLAY).
                        setDisplay(Build.DISPLAY).
                        setProduct(Build.PRODUCT).
                        setCrashTime(System.currentTimeMillis() + "").
                        setPhoneModel(Build.MODEL);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("imei", getImei());
            json.put("uuid", getUuid());
            json.put("start_time", getStartTime());
            json.put("crash_time", getCrashTime());
            json.put("process_name", getProcessName());
            json.put("process_id", getProcessId());
            json.put("sw_version", getSwVersion());
            json.put("sdk_version", getSdkVersion());
            json.put("phone_model", getPhoneModel());
            json.put("product", getProduct());
            json.put("display", getDisplay());
            json.put("crash_reason", getCrashReason());
            json.put("crash_log", getCrashLog());
            json.put("status", "0");
            json.put("ts", getTimestamp());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getTimestamp() {
        return timestamp;
    }
}

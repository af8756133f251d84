/*
 * Holds one delay rule: a key, an expression string, and wifi and period ignore durations with
 * their start timestamps, where -1 means unset. The has* predicates search the expression for
 * tokens such as $WIFI or $TIMEPERIOD, and isExpValid defers to ExpChecker. toJson and fromJson
 * convert the record to and from JSON, writing only set timing fields and reading only keys that
 * are present and not JSON null.
 */
package com.valvario;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateRecord {

    private String key;
    /**
     * Expression text evaluated by ExpChecker; the has* checks only look for token substrings in
     * it.
     */
    private String exp;

    /**
     * -1 marks unset, and toJson leaves out any of the four timing fields while it is -1.
     */
    private long timeWifiIgnore = -1;
    private long timePeriodIgnore= -1;

    /**
     * Start timestamps in milliseconds; UpdateResponse sets them from System.currentTimeMillis or
     * copies them from a stored record with the same key.
     */
    private long timeWifiIgnoreStart = -1;
    private long timePeriodIgnoreStart = -1;

    public UpdateRecord() {
    }

    public UpdateRecord(String key, String exp) {
        this.key = key;
        this.exp = exp;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setTimeWifiIgnore(long timeWifiIgnore) {
        this.timeWifiIgnore = timeWifiIgnore;
    }

    public void setTimePeriodIgnore(long timePeriodIgnore) {
        this.timePeriodIgnore = timePeriodIgnore;
    }

    public long getTimeWifiIgnoreStart() {
        return timeWifiIgnoreStart;
    }

    public void setTimeWifiIgnoreStart(long timeWifiIgnoreStart) {
        this.timeWifiIgnoreStart = timeWifiIgnoreStart;
    }

    public long getTimePeriodIgnoreStart() {
        return timePeriodIgnoreStart;
    }

    public void setTimePeriodIgnoreStart(long timePeriodIgnoreStart) {
        this.timePeriodIgnoreStart = timePeriodIgnoreStart;
    }

    /**
     * Plain substring match, yet "$TIMEWIFI" does not contain "$WIFI" because the character before
     * WIFI there is E, so timed and untimed tokens are told apart; the same holds for the period
     * tokens.
     */
    public boolean hasWifiExp() {
        return !TextUtils.isEmpty(exp) && exp.contains("$WIFI");
    }

    public boolean hasPeriodExp() {
        return !TextUtils.isEmpty(exp) && exp.contains("$PERIOD");
    }

    public boolean hasTimeWifiExp() {
        return !TextUtils.isEmpty(exp) && exp.contains("$TIMEWIFI");
    }

    public boolean hasTimePeriodExp() {
        return !TextUtils.isEmpty(exp) && exp.contains("$TIMEPERIOD");
    }

    /**
     * Untimed tokens only; hasTimeWifiOrTimePeriodExp covers the timed ones, and UpdateResponse
     * treats either group as a reason to keep an item as delayed.
     */
    public boolean hasWifiOrPeriodExp() {
        return hasWifiExp() || hasPeriodExp();
    }

    public boolean hasTimeWifiOrTimePeriodExp() {
        return hasTimeWifiExp() || hasTimePeriodExp();
    }

    public boolean isExpValid() {
        return ExpChecker.isExpEnabled(exp);
    }

    /**
     * An empty or null key yields an empty object with no exp or timing fields; exp is put even
     * when null, in which case org.json drops that key.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        if (!TextUtils.isEmpty(key)) {
            try {
                json.put("key", key);
            } catch (JSONException e) {
                // ignore
            }
            try {
                json.put("exp", exp);
            } catch (JSONException e) {
                // ignore
            }
            if (timeWifiIgnore != -1) {
                try {
                    json.put("timeWifiIgnore", timeWifiIgnore);
                } catch (JSONException e) {
                    // ignore
                }
            }
            if (timePeriodIgnore != -1) {
                try {
                    json.put("timePeriodIgnore", timePeriodIgnore);
                } catch (JSONException e) {
                    // ignore
                }
            }
            if (timeWifiIgnoreStart != -1) {
                try {
                    json.put("timeWifiIgnoreStart", timeWifiIgnoreStart);
                } catch (JSONException e) {
                    // ignore
                }
            }
            if (timePeriodIgnoreStart != -1) {
                try {
                    json.put("timePeriodIgnoreStart", timePeriodIgnoreStart);
                } catch (JSONException e) {
                    // ignore
                }
            }
        }
        return json;
    }

    /**
     * Missing or JSON-null keys keep the defaults (null strings, -1 times), and a value that fails
     * to convert is skipped silently; json itself must not be null.
     */
    public static UpdateRecord fromJson(JSONObject json) {
        UpdateRecord record = new UpdateRecord();
        if (!json.isNull("key")) {
            try {
                record.setKey(json.getString("key"));
            } catch (JSONException e) {
                // ignore
            }
        }
        if (!json.isNull("exp")) {
            try {
                record.setExp(json.getString("exp"));
            } catch (JSONException e) {
                // ignore
            }
        }
        if (!json.isNull("timeWifiIgnore")) {
            try {
                record.setTimeWifiIgnore(json.getLong("timeWifiIgnore"));
            } catch (JSONException e) {
                // ignore
            }
        }
        if (!json.isNull("timeWifiIgnoreStart")) {
            try {
                record.setTimeWifiIgnoreStart(json.getLong("timeWifiIgnoreStart"));
            } catch (JSONException e) {
                // ignore
            }
        }
        if (!json.isNull("timePeriodIgnore")) {
            try {
                record.setTimePeriodIgnore(json.getLong("timePeriodIgnore"));
            } catch (JSONException e) {
                // ignore
            }
        }
        if (!json.isNull("timePeriodIgnoreStart")) {
            try {
                record.setTimePeriodIgnoreStart(json.getLong("timePeriodIgnoreStart"));
            } catch (JSONException e) {
                // ignore
            }
        }
        return record;
    }
}

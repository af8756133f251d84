/*
 * Reads the USSD settings from the stream NovoFileUtil.openLatestInputFile opens for ussd.cfg,
 * parses it as one JSON object, and stores the enable flag, display type, number regex and message
 * rules in static fields. Control runs loadUssdConfig, then parseJson, then parseConfig, then
 * parseMsgRules. Until a load succeeds the getters return 0, 0, the default regex and an empty
 * list. The fields are static and unsynchronized, so every caller of INSTANCE shares one copy.
 */
package com.valvario;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.calrorix.android.contacts.netparser.NetEnv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * USSD识别功能：读取 ussd.cfg 配置
 */
public enum UssdConfig {
    INSTANCE;
    private static final String TAG = "nr";

    /**
     * Computed once when the class initializes; indexOf gives -1 when the label is not in the
     * array.
     */
    public static final int highFreqIndex = Arrays.asList(
            CallTypeNames.types)
            .indexOf("高频呼叫号码");

    private static int enabled = 0;
    private static int showType = 0;
    /**
     * Default number regex, also restored when num_parser_rule is empty: an optional bracketed
     * prefix of up to four digits, an optional hyphen, then 5 to 11 digits, as in
     * "(010)-12345678".
     */
    private static String numRule = "(\\(?[0-9]{0,4}\\)?-?[0-9]{5,11})";
    private static List<Pair<Integer, String>> msgRules = new ArrayList<Pair<Integer, String>>();

    public int getEnabled() {
        return enabled;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * Returns the live list, which parseMsgRules clears and refills in place, so holders see later
     * loads.
     */
    public List<Pair<Integer, String>> getMsgRules() {
        return msgRules;
    }

    public String getNumRule() {
        return numRule;
    }

    /**
     * Each key updates its field only when present, and true needs all four keys;
     * {"enable":1,"show_type":2} sets both fields yet returns false, and fields set before a
     * JSONException stay changed.
     */
    private boolean parseConfig(JSONObject config) {
        if (config != null) {
            boolean hasEnabled = false;
            boolean hasShowType = false;
            boolean hasNumRule = false;
            boolean hasMsgRules = false;
            try {
                if (config.has("enable")) {
                    int enabledTmp = config.getInt("enable");
                    // Negative values are clamped, so -3 becomes 0 while 2 stays 2; showType
                    // follows the same rule.
                    enabled = enabledTmp > 0 ? enabledTmp : 0;
                    hasEnabled = true;
                }

                if (config.has("show_type")) {
                    int type = config.getInt("show_type");
                    showType = (type > 0) ? type : 0;
                    hasShowType = true;
                }

                if (config.has("num_parser_rule")) {
                    String tmp = config.getString("num_parser_rule");
                    numRule = TextUtils.isEmpty(tmp) ? "(\\(?[0-9]{0,4}\\)?-?[0-9]{5,11})" : tmp;
                    hasNumRule = true;
                }

                if (config.has("msg_parser_rule")) {
                    JSONArray msgs = config.getJSONArray("msg_parser_rule");
                    parseMsgRules(msgs);
                    hasMsgRules = true;
                }

                if (NetEnv.DEBUG) {
                    Log.d(TAG, "USSD enable : " + enabled + " USSD type " + showType
                            + " USSD Num rule = " + numRule + "USSD Msg rules = " + msgRules.size());
                }
            } catch (JSONException e) {
                if (NetEnv.DEBUG) {
                    Log.e(TAG, "fromJson error!");
                }
                return false;
            }
            return hasEnabled && hasShowType && hasNumRule && hasMsgRules;
        }

        return false;
    }

    /**
     * The list is cleared first so new rules replace old ones; elements lacking "rule" or "type"
     * are skipped, and a non-object element throws, leaving the list partly filled.
     */
    private void parseMsgRules(JSONArray rules) throws JSONException {
        if (!msgRules.isEmpty()) {
            msgRules.clear();
        }
        if (rules != null) {
            for (int i = 0; i < rules.length(); i++) {
                JSONObject rule = rules.getJSONObject(i);
                if (rule != null && rule.has("rule") && rule.has("type")) {
                    msgRules.add(Pair.create(rule.getInt("type"), rule.getString("rule")));
                }
            }
        }
    }

    /**
     * Empty or malformed text returns false without touching the stored fields.
     */
    private boolean parseJson(String ussdJson) {
        try {
            if (!TextUtils.isEmpty(ussdJson)) {
                JSONObject obj = new JSONObject(ussdJson);
                return parseConfig(obj);
            }
        } catch (JSONException e) {
            if (NetEnv.DEBUG) {
                Log.e(TAG, "fromJsonString error!");
            }
        }

        return false;
    }

    /**
     * Returns false for a null context, no stream, empty content, a read error or an incomplete
     * config.
     */
    public boolean loadUssdConfig(Context context) {
        if (NetEnv.DEBUG) {
            Log.d(TAG, "Open Ussd.");
        }

        if (context == null) {
            return false;
        }

        InputStream is = NovoFileUtil.openLatestInputFile(context, "ussd.cfg");
        if (is != null) {
            BufferedReader bf = new BufferedReader(new InputStreamReader(is));
            try {
                String json = null;
                StringBuffer jstr = new StringBuffer();
                // Lines are joined without separators, so a JSON object spread over several lines
                // still parses as one string.
                String s = bf.readLine();
                while (s != null) {
                    json = s;
                    s = bf.readLine();
                    jstr.append(json);
                }

                if (TextUtils.isEmpty(jstr)) {
                    return false;
                }

                return parseJson(jstr.toString());

            } catch (IOException e) {
                if (NetEnv.DEBUG) {
                    Log.e(TAG, "Open Ussd Fail!");
                }

                return false;
            } finally {
                // Runs on every path once the reader exists, including the early returns, and also
                // closes the underlying stream.
                try {
                    bf.close();
                } catch (Exception e) {
                    if (NetEnv.DEBUG) {
                        Log.e(TAG, "Close file fail!");
                    }
                }
            }
        }

        return false;
    }
}

package com.calrorix.android.contacts.block;

import android.content.Context;

import com.calrorix.android.contacts.common.config.AppConfig;
import com.valvario.CloudSpamCheck;
import com.valvario.SpamRuleManager;
import com.valvario.SpamSwitchLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * The spam engine: a message's sender and body are checked against the white and black rules
 * (SpamRuleManager); a score from the local classifier above the high threshold blocks it here,
 * one from the start of the scale (spam_scale.cfg) on is asked of the cloud check while querying
 * is on (spam_upload_switch.cfg); the rest pass. The cloud check's address is the "url" of the
 * [spam] section of ted_config.ini.
 */
public class DisposeSpamEngine {
    private static final String TAG = "DisposeSpamEngine";
    private static final String PREFS = "ted_spam";
    public static double scaleMax = 1.0;

    private final Context context;
    private boolean queryEnabled;
    private String lastNumber;
    private double minScale = 0.5;
    private double lowThreshold = 0.5;
    private double highThreshold = 0.9;

    /**
     * Told when new spam rule data has arrived.
     */
    public interface OnUpdateListener {
        void onDataUpdated();
    }

    public DisposeSpamEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        queryEnabled = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("query", false);
        new SpamSwitchLoader(this, this.context).call();
    }

    public DisposedResult check(String address, String body, double score) {
        SpamRuleManager rules = SpamRuleManager.getInstance(context);
        if (rules.matchesWhite(address, body)) {
            return verdict(-1, "white rule", "正常短信");
        }
        if (rules.matchesBlack(address, body)) {
            return verdict(1, "black rule", "骚扰");
        }
        if (score > highThreshold) {
            return verdict(1, "local model", "骚扰");
        }
        if (queryEnabled && score >= minScale) {
            Map<String, String> params = new HashMap<>();
            params.put("address", address);
            params.put("body", body);
            params.put("score", String.valueOf(score));
            return new CloudSpamCheck(this, params, score).call();
        }
        return verdict(-1, "local model", "正常短信");
    }

    private static DisposedResult verdict(int type, String reason, String cat) {
        DisposedResult result = new DisposedResult();
        result.setResultType(type);
        result.setReason(reason);
        result.setSmsCat(cat);
        result.setSmsDetailCat(cat);
        return result;
    }

    public String getCloudUrl() {
        return new AppConfig(context).get("spam", "url");
    }

    public static String getTag() {
        return TAG;
    }

    public static double getHighThreshold(DisposeSpamEngine engine) {
        return engine.highThreshold;
    }

    public static boolean isQueryEnabled(DisposeSpamEngine engine) {
        return engine.queryEnabled;
    }

    public static void setQueryEnabled(DisposeSpamEngine engine, boolean enabled) {
        engine.queryEnabled = enabled;
    }

    public static String getLastNumber(DisposeSpamEngine engine) {
        return engine.lastNumber;
    }

    public static void setLastNumber(DisposeSpamEngine engine, String text) {
        engine.lastNumber = text;
    }

    public static void setMinScale(DisposeSpamEngine engine, double value) {
        engine.minScale = value;
    }

    public static void setLowThreshold(DisposeSpamEngine engine, double value) {
        engine.lowThreshold = value;
    }

    public static void saveUploadSwitch(DisposeSpamEngine engine, boolean enabled, Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("query", enabled).apply();
    }
}

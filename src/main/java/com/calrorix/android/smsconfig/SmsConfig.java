package com.calrorix.android.smsconfig;

import android.content.Context;

import com.calrorix.android.contacts.common.util.NovoFileUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * Settings of the parser read from sms_config.cfg (key=value lines); without the file the
 * defaults hold: no air travel whitelist.
 */
public class SmsConfig {
    private static final SmsConfig instance = new SmsConfig();
    private final Properties properties = new Properties();

    public static SmsConfig getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        InputStream in = NovoFileUtil.openLatestInputFile(context, "sms_config.cfg");
        if (in == null) {
            return;
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            properties.clear();
            properties.load(reader);
        } catch (Exception ignored) {
        }
    }

    public boolean isAirTravelWhitelistEnabled() {
        return Boolean.parseBoolean(properties.getProperty("air_travel_whitelist_enabled", "false"));
    }

    /**
     * Callers allowed to parse air travel messages, separated by ';'.
     */
    public String getAirTravelWhitelist() {
        return properties.getProperty("air_travel_whitelist", "");
    }
}

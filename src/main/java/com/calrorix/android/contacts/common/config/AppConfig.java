package com.calrorix.android.contacts.common.config;

import android.content.Context;

import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.valvario.IniReader;

import java.io.InputStream;

/**
 * The SDK's settings file, ted_config.ini ([section] and key=value lines): the addresses of the
 * services the SDK talks to and the like. A setting not in the file is null.
 */
public class AppConfig {
    public static final String FILE_NAME = "ted_config.ini";
    private final IniReader reader = new IniReader();

    public AppConfig(Context context) {
        InputStream in = context == null ? null : NovoFileUtil.openLatestInputFile(context, FILE_NAME);
        if (in != null) {
            try {
                reader.load(in);
            } catch (Exception ignored) {
            } finally {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public String get(String section, String key) {
        return reader.getSectionProperty(section, key);
    }
}

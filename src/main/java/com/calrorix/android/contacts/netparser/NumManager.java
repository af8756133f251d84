package com.calrorix.android.contacts.netparser;

import android.content.Context;

import com.calrorix.android.contacts.common.ComManager;
import com.calrorix.android.contacts.common.util.NovoFileUtil;
import com.valvario.IniReader;
import com.valvario.UssdConfig;

import java.io.InputStream;

/**
 * The number lookup's manager: its settings (config.ini) and the USSD rules (ussd.cfg), read
 * again when an update brings new copies.
 */
public class NumManager {
    private static volatile NumManager instance;
    private volatile IniReader config = new IniReader();

    private NumManager() {
        reloadConfig();
    }

    public static NumManager getInstnace() {
        if (instance == null) {
            synchronized (NumManager.class) {
                if (instance == null) {
                    instance = new NumManager();
                }
            }
        }
        return instance;
    }

    private static Context context() {
        return ComManager.appContext;
    }

    public void reloadConfig() {
        IniReader reader = new IniReader();
        InputStream in = context() == null ? null : NovoFileUtil.openLatestInputFile(context(), "config.ini");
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
        config = reader;
    }

    public String getConfig(String section, String key) {
        return config.getSectionProperty(section, key);
    }

    public boolean reloadUssdConfig() {
        return UssdConfig.INSTANCE.loadUssdConfig(context());
    }
}

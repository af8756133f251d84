package com.syteza.sync.util;

/**
 * Reads android.os.SystemProperties through reflection; any failure gives the default.
 */
public class SystemProperties {

    public static String get(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}

/*
 * Reads an integer device property by calling the platform's SystemProperties.getInt through
 * reflection.
 */
package com.syteza.notes.main.utils;

import java.lang.reflect.Method;

/**
 * Reads device system properties (android.os.SystemProperties is hidden from apps).
 */
public class SysProp {

    public static int get(String key, int defaultValue) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method getInt = c.getMethod("getInt", String.class, int.class);
            return (Integer) getInt.invoke(null, key, defaultValue);
        } catch (Exception e) {
            // Any reflective failure, such as an absent or inaccessible class or method, returns
            // defaultValue.
            return defaultValue;
        }
    }
}

package com.calrorix.android.contacts.common;

/**
 * Values shared across the SDK. The data files ship plain, so no key is held: FILE_MASK and
 * U1_YEK stay empty.
 */
public class DataBus {
    public static final String FILE_MASK = "";
    public static final String U1_YEK = "";
    public static String APP_VERSION;
    public static String APP_BUILD;
    public static boolean sIsAllowAccessNet = false;
}

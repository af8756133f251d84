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
    /**
     * The channel id of the host build (0: none), the device id and the MAC address the device
     * reports; DeviceInfo2 fills the latter two.
     */
    public static int CID = 0;
    public static String DID;
    public static String MAC;
    public static boolean sIsAllowAccessNet = false;
}

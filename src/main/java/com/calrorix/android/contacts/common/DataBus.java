package com.calrorix.android.contacts.common;

/**
 * Values shared across the SDK. The data files ship plain, so no key is held: FILE_MASK,
 * U1_YEK and SECURITYKEY (the AES key of cipher type 3 dictionaries) stay empty.
 */
public class DataBus {
    public static final String FILE_MASK = "";
    public static final String U1_YEK = "";
    public static final String SECURITYKEY = "";
    public static String APP_VERSION;
    public static String APP_BUILD;
    /**
     * The channel id of the host build (0: none), the device id and the MAC address the device
     * reports; DeviceProfile fills the latter two.
     */
    public static int CID = 0;
    /** The product id of the host build (0: none). */
    public static int PRO_ID = 0;
    public static String DID;
    public static String MAC;
    public static boolean sIsAllowAccessNet = false;
    /** The user's city code and the country codes DeviceProfile reports (network, SIM, locale). */
    public static String USER_CITY_CODE = "";
    public static String sCountryIso;
    public static String sNetWorkCountryIso;
    public static String sSimCountryIso;
    public static String sDefaultLocaleCountryIso;
}

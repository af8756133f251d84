/*
 * Collects one process-wide snapshot of device, build, SIM and network details and serializes it
 * under short keys, either as a JSON object or as a pipe-separated string. getInstance builds the
 * single instance once and, on each later call, refreshes the device id, channel id, MAC address
 * and network type from the shared DataBus fields. The constructor fills build and locale fields
 * first and needs a Context for the rest. readSimInfo then runs, if allowed, to fill per-slot SIM
 * values. toJson, toString and getCountryCode read those fields, so reading data that belongs only
 * to the SIMs gives nulls or locale defaults when SIM reading was skipped or denied.
 */
package com.valvario;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.SysInfoUtil;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceProfile {
    private static final String TAG = "ld";
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * object to another thread.
     */
    private static volatile DeviceProfile instance = null;
    private String osName; // p1
    private String deviceId; // p2
    private String appVersion; // p3
    private int sdkInt; // p4
    private String model; // p5
    private String manufacturer; // p6
    private String phoneNumber; // p7
    /**
     * Set from DataBus.CID; a value of -1 marks it as unset, and getInstance then reloads it.
     */
    private int channelId; // p8
    private int connectionType; // p10
    private String screenSize; // p11

    /**
     * Holds the first five characters of the slot-0 subscriber id, or of the default subscriber id
     * on the single-SIM path.
     */
    @Deprecated
    private String imsiPrefix; // p12
    private String phoneNumber2; // p13
    private String subscriberId; //p14
    private String subscriberId2; //p15
    private String sdkVersion; // p17
    private String language; //p19
    private String brand; //p20
    private String buildId; //p21
    private String macAddress; //p22
    private int networkType; // pa0

    private String iccId;  //p23
    private String iccId2;  //p24

    private String countryCode;
    private String simCountry;
    private String simCountry2;
    /**
     * Holds the first two-letter network country found; toJson sends it as the first entry of the
     * p25 array.
     */
    private String fallbackCountry;

    private float accelerationX, accelerationY;
    /**
     * Used by resolveFallbackCountry as the slot index passed to getCountryCode.
     */
    private int orientation;

    private boolean hasPhoneStatePermission;
    /**
     * Defaults to skipping SIM reading, so a profile first built through this overload never holds
     * phone numbers, subscriber ids or ICC ids.
     */
    public static DeviceProfile getInstance(Context context) {
        return getInstance(context, true);
    }

    /**
     * The flag only takes effect on the call that creates the instance; later calls ignore it and
     * only refresh the id, channel, MAC and network type.
     */
    public static DeviceProfile getInstance(Context context, boolean doNotReadSimInfo) {
        if (instance == null) {
            synchronized (DeviceProfile.class) {
                if (instance == null) {
                    instance = new DeviceProfile(context, doNotReadSimInfo);
                }
            }
        } else {
            // Replaces the device id when it is empty or when the SysInfoUtil checks reject it, so
            // an id published to DataBus later is picked up.
            if (TextUtils.isEmpty(instance.deviceId)
                    || SysInfoUtil.isGenerated(instance.deviceId)
                    || !SysInfoUtil.isOpenID(instance.deviceId)) {
                instance.deviceId = DataBus.DID;
            }
            if (instance.channelId == -1) {
                instance.channelId = DataBus.CID;
            }
            if (TextUtils.isEmpty(instance.macAddress)) {
                // Reads the MAC address once into DataBus and reuses the cached value.
                if (TextUtils.isEmpty(DataBus.MAC)) {
                    DataBus.MAC = SysInfoUtil.getMacAddress(context);
                }
                instance.macAddress = DataBus.MAC;
            }
            //for Android 6.0, check permission for access network state first
            if (!isPermissionDenied(context, "android.permission.ACCESS_NETWORK_STATE")) {
                instance.networkType = NetworkTypeHelper.getNetworkType(context);
            }
        }
        return instance;
    }

    private DeviceProfile(Context context, boolean doNotReadSimInfo) {
        osName = "android";
        deviceId = DataBus.DID;
        appVersion = DataBus.APP_VERSION;
        // All three country fields start as the upper-cased locale country. getCountryCode then
        // has a value for every slot even when no SIM data is read.
        countryCode = simCountry = simCountry2 = Locale.getDefault().getCountry().toUpperCase();
        language = Locale.getDefault().getDisplayLanguage();
        channelId = DataBus.CID;
        sdkInt = Build.VERSION.SDK_INT;
        model = Build.MODEL;
        manufacturer = Build.MANUFACTURER;
        brand = Build.BRAND;
        buildId = Build.ID;
        accelerationX = 0;
        accelerationY = 0;
        fallbackCountry = "";
        hasPhoneStatePermission = false;
        // Without a Context only the build and locale fields are set; screenSize and macAddress
        // stay null.
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(deviceId)) {
            if (TextUtils.isEmpty(DataBus.DID)) {
                DataBus.DID = SysInfoUtil.getDeviceId(context, doNotReadSimInfo);
            }
            deviceId = DataBus.DID;
        }
        screenSize = getScreenSize(context);
        if (TextUtils.isEmpty(DataBus.MAC)) {
            DataBus.MAC = SysInfoUtil.getMacAddress(context);
        }
        macAddress = DataBus.MAC;
        // Returning here also skips the network type lookup, which stays 0 until a later
        // getInstance call refreshes it.
        if (doNotReadSimInfo) {
            return;
        }
        try {
            readSimInfo(context);
            //for Android 6.0, check permission for access network state first
            if (!isPermissionDenied(context, "android.permission.ACCESS_NETWORK_STATE")) {
                networkType = NetworkTypeHelper.getNetworkType(context);
            }
        } catch (Throwable e) {
        }
    }

    private static boolean isPermissionDenied(Context context, String permission) {
        // Before API 23 permissions are granted at install time, so this returns false and the
        // caller goes ahead without a runtime check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && context.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
    }

    private void readSimInfo(Context context) {
        hasPhoneStatePermission = !isPermissionDenied(context, "android.permission.READ_PHONE_STATE");
        // Records whether the phone-state permission is held. Every SIM field stays at its default
        // when it is not.
        if (!hasPhoneStatePermission) return;

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return;
        }

        SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
        if (subscriptionManager == null) {
            return;
        }
        List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();

        // A null subscription list falls back to the default line through TelephonyManager. Only
        // this path updates countryCode; the per-slot fields keep their locale defaults.
        if(subscriptionInfoList == null) {
            phoneNumber = telephonyManager.getLine1Number();
            subscriberId = telephonyManager.getSubscriberId();
            String country = resolveCountryIso(telephonyManager);
            if (!TextUtils.isEmpty(country))
                countryCode = country;

            if (!TextUtils.isEmpty(subscriberId) && subscriberId.length() >=5) {
                imsiPrefix = subscriberId.substring(0, 5);
            }
        } else{
            // The slot-specific getNetworkCountryIso and getSubscriberId are called by reflection
            // with the subscription id. Their results are cast to String.
            ReflectHelper reflectHelper = ReflectHelper.of(telephonyManager);
            for (SubscriptionInfo subscriptionInfo : subscriptionInfoList) {
                // Only slots 0 and 1 are read; subscriptions in any other slot are ignored.
                switch (subscriptionInfo.getSimSlotIndex()) {
                    case 0:
                        String country = (String) reflectHelper.invoke("getNetworkCountryIso",
                                new Object[]{subscriptionInfo.getSubscriptionId()}).get();
                        if (!TextUtils.isEmpty(country)) {
                            simCountry = country.toUpperCase();
                            // The first slot in list order with a non-empty country sets
                            // fallbackCountry, and later slots leave it unchanged.
                            if (TextUtils.isEmpty(fallbackCountry)) {
                                fallbackCountry = country.toUpperCase();
                            }
                        }

                        phoneNumber = subscriptionInfo.getNumber();
                        subscriberId = (String) reflectHelper.invoke("getSubscriberId",
                                new Object[]{subscriptionInfo.getSubscriptionId()}).get();
                        iccId = subscriptionInfo.getIccId();

                        if (!TextUtils.isEmpty(subscriberId) && subscriberId.length() >=5) {
                            imsiPrefix = subscriberId.substring(0, 5);
                        }
                        break;
                    case 1:
                        String country2 = (String) reflectHelper.invoke("getNetworkCountryIso",
                                new Object[]{subscriptionInfo.getSubscriptionId()}).get();
                        if (!TextUtils.isEmpty(country2)) {
                            simCountry2 = country2.toUpperCase();
                            if (TextUtils.isEmpty(fallbackCountry)) {
                                fallbackCountry = country2.toUpperCase();
                            }
                        }

                        phoneNumber2 = subscriptionInfo.getNumber();
                        subscriberId2 = (String) reflectHelper.invoke("getSubscriberId",
                                new Object[]{subscriptionInfo.getSubscriptionId()}).get();
                        iccId2 = subscriptionInfo.getIccId();
                        break;
                }
            }
        }
    }

    private String resolveCountryIso(TelephonyManager telephonyManager) {
        try {
            String networkCountry = telephonyManager.getNetworkCountryIso();
            // Only a two-letter code is accepted and stored as fallbackCountry. For example, "de"
            // becomes "DE", while an empty string falls through to the locale country.
            if (networkCountry != null && networkCountry.length() == 2) {
                fallbackCountry = networkCountry.toUpperCase();
                return fallbackCountry;
            }
            // The locale fallback returns a value but, unlike the network code, does not update
            // fallbackCountry.
            String locale = Locale.getDefault().getCountry();
            if (locale != null)
                return locale.toUpperCase();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Slot 0 and slot 1 map to the per-slot countries; any other id, such as 2 or -1, returns
     * countryCode.
     */
    public String getCountryCode(int simId) {
        switch (simId) {
            case 0:
                return simCountry;
            case 1:
                return simCountry2;
            default:
                return countryCode;
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("p1", osName);
            json.put("p2", deviceId);
            json.put("p3", appVersion);
            // Calling getSdkVersion here may trigger a reflective lookup the first time the JSON
            // is built.
            json.put("p4", sdkInt);
            json.put("p5", model);
            json.put("p6", manufacturer);
            json.put("p7", phoneNumber);
            json.put("p8", channelId);
            JSONArray array = new JSONArray();
            array.put(Float.toString(accelerationX));
            array.put(Float.toString(accelerationY));
            // The accelerations are sent as an array of two strings in x, y order. With both at 0
            // it becomes ["0.0","0.0"].
            json.put("p9", array);
            json.put("p10", connectionType);
            json.put("p11", screenSize);
            json.put("p12",  imsiPrefix);
            json.put("p13",  phoneNumber2);
            json.put("p14", subscriberId);
            json.put("p15",  subscriberId2);
            json.put("p16", DataBus.USER_CITY_CODE);
            json.put("p17", getSdkVersion());
            json.put("p18",  resolveFallbackCountry());
            json.put("p19", language);
            json.put("p20", brand);
            json.put("p21", buildId);
            json.put("p22", macAddress);
            json.put("p23", iccId);
            json.put("p24", iccId2);
            json.put("p25", buildCountryArray());
            json.put("pa0", String.valueOf(networkType));
        } catch (JSONException e) {
        }
        return json;
    }

    private JSONArray buildCountryArray() {
        String country = Locale.getDefault().getCountry();
        JSONArray array = new JSONArray();
        // Fixed order: fallback country, DataBus country, current locale country, then the
        // network, SIM and default-locale values from DataBus.
        array.put(fallbackCountry);
        array.put(DataBus.sCountryIso);
        array.put(country);
        array.put(DataBus.sNetWorkCountryIso);
        array.put(DataBus.sSimCountryIso);
        array.put(DataBus.sDefaultLocaleCountryIso);

        return array;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * set sdk version
     * @param sdkVersion sdk version
     */
    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * get sdk version, try to fetch if not set yet
     * @return sdk version
     */
    public String getSdkVersion() {
        // An empty result from fetchSdkVersion is not cached as valid, so each call retries the
        // reflective lookup until it returns a non-empty string.
        if (TextUtils.isEmpty(sdkVersion)) {
            sdkVersion = fetchSdkVersion();
        }
        return sdkVersion;
    }

    public void setAccelerationX(float accelerationX) {
        this.accelerationX = accelerationX;
    }

    public void setAccelerationY(float accelerationY) {
        this.accelerationY = accelerationY;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    private static String getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Height comes before width, for example "2340x1080" in portrait. The value is fixed by
        // the orientation at construction time.
        return new StringBuilder().append(metrics.heightPixels).append("x").append(metrics.widthPixels).toString();
    }

    @Override
    public String toString() {
        // Unlike toJson, p9 is written as y:x, p17 uses the stored field without fetching, and
        // p23, p24 and pa0 are left out.
        return "p1=" + osName
                + "|p2=" + deviceId
                + "|p3=" + appVersion
                + "|p4=" + sdkInt
                + "|p5=" + model
                + "|p6=" + manufacturer
                + "|p7=" + phoneNumber
                + "|p8=" + channelId
                + "|p9=" + accelerationY + ":" + accelerationX
                + "|p10=" + connectionType
                + "|p11=" + screenSize
                + "|p12=" + imsiPrefix
                + "|p13=" + phoneNumber2
                + "|p14=" + subscriberId
                + "|p15=" + subscriberId2
                + "|p16=" + DataBus.USER_CITY_CODE
                + "|p17=" + sdkVersion
                + "|p18=" + resolveFallbackCountry()
                + "|p19=" + language
                + "|p20=" + brand
                + "|p21=" + buildId
                + "|p22=" + macAddress
                + "|p25=" + buildCountryArray();
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public static String fetchSdkVersion() {
        String version = "";
        try {
            // Any exception, such as the class or method being absent, leaves the empty string as
            // the result.
            version = (String) ReflectHelper.forName("com.calrorix.sdk.TedSdk").call("getVersion").get();
        } catch (Exception e) {
        }
        return version;
    }

    private String resolveFallbackCountry() {
        // An empty DataBus country makes the result depend on orientation. For example,
        // orientation 0 gives simCountry, 1 gives simCountry2, and 2 gives countryCode.
        if (TextUtils.isEmpty(DataBus.sCountryIso)) {
            return getCountryCode(orientation);
        } else {
            return DataBus.sCountryIso;
        }
    }
}

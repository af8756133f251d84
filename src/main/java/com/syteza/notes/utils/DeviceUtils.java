/*
 * Answers device questions: screen size and orientation, night mode, SDK level, and device type
 * and region read from system properties. getSystemProperty reaches android.os.SystemProperties by
 * reflection and feeds isWifiPad and isRegionRow. The class also keeps process-wide static state
 * that lives only as long as the process: voice and full-screen flags, a delete UUID, a list of
 * image base names and a list of record UUIDs. The getters for both lists return the live lists,
 * so callers share and can change them.
 */
package com.syteza.notes.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import zui.util.CommonUtils;

public class DeviceUtils {
    private static final String TAG = "DeviceUtils";
    /**
     * System property keys read through getSystemProperty, plus the region value that isRegionRow
     * accepts.
     */
    private static final String RO_CONFIG_ZUI_DEVICE_TYPE = "ro.config.zui.devicetype";
    private static final String RO_CONFIG_ZUI_REGION_ROW = "row";
    private static final String RO_CONFIG_ZUI_REGION = "ro.config.zui.region";

    private DeviceUtils() {
    }

    /**
     * The array holds height at index 0 and width at index 1, in pixels, which is the reverse of
     * the usual width-then-height order.
     */
    public static int[] getScreenHW(Activity activity) {
        int[] screenHW = new int[2];
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenHW[0] = dm.heightPixels;
        screenHW[1] = dm.widthPixels;
        return screenHW;
    }

    /**
     * Check whether device is landscape
     */
    public static boolean isOrientationLand(Activity activity) {
        // A null activity, window manager or display each logs and returns false rather than
        // throwing.
        if (activity == null) {
            Logger.e("activity is null");
            return false;
        }

        // Pad products trust the configuration orientation; other devices go on to derive
        // landscape from the display rotation.
        if (SystemProps.isPadProduct()) {
            return (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        }

        WindowManager wm = activity.getWindowManager();
        if (wm == null) {
            Logger.e("windowManager is null");
            return false;
        }

        Display display = wm.getDefaultDisplay();
        if (display == null) {
            Logger.e("defaultDisplay is null");
            return false;
        }

        int rotation = display.getRotation();
        // From Android N on, multi-window mode forces false even when the display is rotated 90 or
        // 270 degrees.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && !activity.isInMultiWindowMode();
        } else {
            return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        }
    }

    public static boolean isConfigurationLand(Context context) {
        Configuration config = context.getResources().getConfiguration();
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Adds FLAG_KEEP_SCREEN_ON when keepScreenOn is true and clears it otherwise; a null
     * keepScreenOn fails when unboxed.
     */
    public static void setKeepScreenOn(Activity activity, Boolean keepScreenOn) {
        if (keepScreenOn) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * True only for a phone in multi-window mode whose configuration is landscape. The phone check
     * comes from SystemProps.isPhone, not from isPhone in this class.
     */
    public static boolean isPhoneLandMultiWindow(Activity activity) {
        boolean isPhone = SystemProps.isPhone();
        Logger.d("isInMultiWindowMode: " + activity.isInMultiWindowMode()
                + " isPhone: " + isPhone + " isLandMode: " + isConfigurationLand(activity));
        return activity.isInMultiWindowMode() && isPhone
                && isConfigurationLand(activity);
    }

    public static boolean isModeNight(Context context) {
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        // Masking uiMode keeps only the night bits, so other UI mode flags do not affect the
        // comparison.
        int ui_mode = mConfiguration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return ui_mode == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * 通过"ro.config.zui.devicetype" 值 判断 是否是Pad
     */

    public static boolean isWifiPad() {
        // getSystemProperty returns null when reflection fails, and that case counts as not a pad;
        // otherwise the match is exact and case-sensitive.
        String deviceType = getSystemProperty(RO_CONFIG_ZUI_DEVICE_TYPE);
        if (null == deviceType) {
            return false;
        }
        Logger.d("isWifiPad:: deviceType: " + deviceType);
        return deviceType.equals("PAD");
    }

    public static boolean isPhone() {
        // Device type comes from CommonUtils.isPadProduct here, a different source from the
        // SystemProps checks used by the orientation methods.
        return !CommonUtils.isPadProduct();
    }

    /**
     * 通过反射机制获取android中的系统属性的值
     *
     * @param key 通过key获取值
     * @return 值
     */
    public static String getSystemProperty(String key) {
        String value = "";
        try {

            // SystemProperties.get is looked up and invoked by reflection. Because the method is
            // static, invoke ignores the receiver passed to it.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) get.invoke(c, key);
        } catch (ClassNotFoundException
                | InvocationTargetException
                | NoSuchMethodException
                | IllegalAccessException e) {
            Logger.e("getSystemProperty Exception: " + e.getMessage());
            // Any of the four reflection failures is logged and reported as null, so callers must
            // check for null before using the value.
            value = null;
        }

        return value;
    }

    /**
     * 获得 region id的 值，确定是否是row
     */
    public static boolean isRegionRow() {
        String region = getSystemProperty(RO_CONFIG_ZUI_REGION);
        Logger.d("isRegionRow: region is " + region);
        // A null or empty region returns false; otherwise the value must equal "row" ignoring
        // case.
        if (!TextUtils.isEmpty(region)) {
            return RO_CONFIG_ZUI_REGION_ROW.equalsIgnoreCase(region);
        }
        return false;
    }

    /**
     * Process-wide flag that setIsVoicing writes and isVoicing reads; it starts false and is not
     * persisted.
     */
    private static boolean isVoicing = false;

    public static void setIsVoicing(boolean isVoicing) {
        DeviceUtils.isVoicing = isVoicing;
    }

    public static boolean isVoicing() {
        return isVoicing;
    }


    private static boolean mIsFullScreen = false;

    public static void setIsFullScreen(boolean isFullScreen) {
        mIsFullScreen = isFullScreen;
    }

    public static boolean getIsFullScreen() {
        return mIsFullScreen;
    }

    /**
     * Single shared UUID, replaced on every setDeleteUuid call.
     */
    private static String deleteUuid = "";

    public static void setDeleteUuid(String deleteUuid) {
        DeviceUtils.deleteUuid = deleteUuid;
    }

    public static String getDeleteUuid() {
        return deleteUuid;
    }

    /**
     * Base image names collected by addUpdateFile, with no duplicates. removeUpdateFile removes by
     * index, so an index outside 0..size-1 throws IndexOutOfBoundsException.
     */
    private static ArrayList<String> mUpdateFile = new ArrayList<>();

    public static void addUpdateFile(String nightPath) {
        String fileName = getFileName(nightPath);
        // getFileName yields null for paths that are not jpg, and those paths are skipped. A name
        // that is already present is not added again.
        if (fileName != null && !mUpdateFile.contains(fileName)) {
            Logger.d("addUpdateFile fileName :: " + fileName);
            mUpdateFile.add(fileName);
        }
    }

    public static ArrayList<String> getUpdateFile() {
        return mUpdateFile;
    }

    public static void removeUpdateFile(int pos) {
        mUpdateFile.remove(pos);
    }

    // Returns the base name of a jpg path without "nightsmall"/"night"/"small", or null for other files
    private static String getFileName(String nightPath) {
        // Example: "dir/abcnightsmall.jpg" splits on "/" to "abcnightsmall.jpg", then on "." to
        // ["abcnightsmall", "jpg"], and becomes "abc".
        String fileName = null;
        String[] split = nightPath.split("/");
        if (split != null && split.length > 0) {
            String lastName = split[split.length - 1];
            String[] nameParts = lastName.split("\\.");
            // Only the second dot-separated part is checked, so "a.jpg.png" still counts as a jpg
            // with base "a".
            if (nameParts != null && nameParts.length > 1 && TextUtils.equals(nameParts[1], "jpg")) {
                fileName = nameParts[0];
                // "nightsmall" is tested before "night". Testing "night" first would turn
                // "abcnightsmall" into "abcsmall" instead of "abc". replace removes every
                // occurrence of the matched word, not just the first.
                if (fileName.contains("nightsmall")) {
                    fileName = fileName.replace("nightsmall", "");
                } else if (fileName.contains("night")) {
                    fileName = fileName.replace("night", "");
                } else if (fileName.contains("small")) {
                    fileName = fileName.replace("small", "");
                }
            }
        }
        return fileName;
    }

    /**
     * UUIDs collected by setRecordAddDeleteUpdateUUID without duplicates and emptied by dateClear.
     */
    private static ArrayList<String> mRecordAddDeleteUpdateUUID = new ArrayList<>();

    public static void dateClear() {
        if (mRecordAddDeleteUpdateUUID.size() > 0) {
            mRecordAddDeleteUpdateUUID.clear();
        }
    }

    public static void setRecordAddDeleteUpdateUUID(String uuid) {
        Logger.d("setRecordAddDeleteUpdateUUID uuid :: " + uuid);
        if (!mRecordAddDeleteUpdateUUID.contains(uuid)) {
            mRecordAddDeleteUpdateUUID.add(uuid);
        }
    }

    /**
     * Returns the live raw-typed list, so callers see later additions and clears.
     */
    public static ArrayList getRecordAddDeleteUpdateUUID() {
        return mRecordAddDeleteUpdateUUID;
    }
}

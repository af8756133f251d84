/*
 * Device and platform queries used across the app: network permission from the shared
 * ConfigManager, the app's own version, storage layout, system properties, screen orientation and
 * size, and night mode. Every method is static and holds no state of its own, so calls can come in
 * any order. Several answers are built on each other: the tablet check decides how
 * isOrientationLand measures orientation, and setLandTheme depends on isOrientationLand. System
 * properties are read by reflection through getSystemProperty, which yields null when the lookup
 * fails, so its callers treat null as "not that device" or "not that region".
 */
package com.syteza.notes.main.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.syteza.notes.main.common.global.ConfigManager;
import com.syteza.notes.main.ui.MainApplication;
import com.syteza.notes.utils.Logger;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import zui.platform.R;
import zui.util.CommonUtils;

public class DeviceUtils {

    private static final String TAG = "DeviceUtils";

    /**
     * Network use depends only on the internet-access setting stored by ConfigManager for the
     * given context.
     */
    public static boolean canUseNetwork(Context context) {
        return ConfigManager.getInstance(context).getInternetAccess();
    }

    /**
     * Same check without a caller context, using the application context from the MainApplication
     * singleton, so that singleton must already exist.
     */
    public static boolean canUseNetwork() {
        Context context = MainApplication.getInstance().getApplicationContext();
        return ConfigManager.getInstance(context).getInternetAccess();
    }

    //获取版本名
    public static String getVersion(Context context) {
        // Returns the package's versionName, or an empty string when the context or PackageManager
        // is null or the app's own package cannot be found.
        if (context == null) {
            Logger.e("context is null");
            return "";
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Logger.e("packageManager is null");
            return "";
        }
        PackageInfo packageInfo = null;

        try {
            // Flag 0 asks for the basic PackageInfo only, which is enough for the version fields.
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.getMessage());
            return "";
        }

        String version = "";
        if (packageInfo != null) {
            version = packageInfo.versionName;
        }
        return version;
    }

    //获取版本号
    public static int getVersionCode(Context context) {
        // Same lookup as getVersion but returns versionCode, with 0 as the result for every
        // failure case.
        if (context == null) {
            Logger.e("context is null");
            return 0;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Logger.e("packageManager is null");
            return 0;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(e.getMessage());
            return 0;
        }

        int versionCode = 0;
        if (packageInfo != null) {
            versionCode = packageInfo.versionCode;
        }
        return versionCode;
    }

    /**
     * True only when one mounted volume sits on an SD-card disk and its path equals the default
     * external storage directory, meaning the primary storage is the removable card.
     */
    public static boolean isExternalStorageDirectoryOutSd(Context context) {
        File SDCardPath = Environment.getExternalStorageDirectory();
        Logger.d("isExternalStorageDirectoryOutSd: defaultPath : " + SDCardPath);
        boolean isOutSideSd = false;
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (mStorageManager == null) {
            Logger.e("StorageManager is null");
            return isOutSideSd;
        }
        try {
            // VolumeInfo and DiskInfo are hidden framework classes, so they and their methods are
            // reached by reflection; if one is missing, the catch below leaves the result false.
            Class<?> classVolumeInfo = Class.forName("android.os.storage.VolumeInfo");
            Class<?> classDiskInfo = Class.forName("android.os.storage.DiskInfo");
            Method method_getVolumes = mStorageManager.getClass().getMethod("getVolumes");
            Method method_VolumeInfo_getPath = classVolumeInfo.getMethod("getPath");
            Method method_VolumeInfo_getDisk = classVolumeInfo.getMethod("getDisk");
            Method method_DiskInfo_isSd = classDiskInfo.getMethod("isSd");

            // The cast to List is unchecked; each element is only ever handled through the
            // reflected VolumeInfo methods.
            List<Object> volumes = (List<Object>) method_getVolumes.invoke(mStorageManager);
            if (volumes == null) {
                return isOutSideSd;
            }
            for (int i = 0; i < volumes.size(); i++) {
                Object object_volumeInfo = volumes.get(i);
                File fileVolumePath = (File) method_VolumeInfo_getPath.invoke(object_volumeInfo);
                if (fileVolumePath == null) {
                    continue;
                }
                String curVolumePath = fileVolumePath.getPath();

                Object diskInfo = method_VolumeInfo_getDisk.invoke(object_volumeInfo);
                // Volumes with no disk behind them, or whose disk is not an SD card, are skipped.
                if (diskInfo != null && (Boolean) method_DiskInfo_isSd.invoke(diskInfo)) {
                    // Paths are compared as strings, so for example "/storage/1234-ABCD" matches
                    // only if the default directory reports exactly that path.
                    if (curVolumePath.equals(SDCardPath.getPath())) {
                        return true;
                    }
                }
            }
        } catch (ClassNotFoundException | IllegalAccessException | NoSuchMethodException |
                 InvocationTargetException e) {
            // Reflection failures are printed and the method falls through to false.
            e.printStackTrace();
        }
        return isOutSideSd;
    }

    /**
     * Calls the static get(String) of the hidden SystemProperties class by reflection and returns
     * its result, or null when any exception is thrown.
     */
    public static String getSystemProperty(String key) {
        String value = null;
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            Method method = cls.getMethod("get", String.class);
            // The receiver passed to invoke is ignored because get is static.
            value = (String) method.invoke(cls, key);
        } catch (Exception ex) {
            Logger.d("getSystemProperty Exception: " + ex.getMessage());
            return value;
        }
        return value;
    }

    /**
     * System property key whose value isLtePad and isWifiPad compare against.
     */
    private static final String RO_CONFIG_ZUI_DEVICETYPE = "ro.config.zui.devicetype";

    //判断是否为LTE平板
    public static boolean isLtePad() {
        // A null value (reflection failure) means "not an LTE tablet"; otherwise the value must
        // equal "PAD_WITH_SIM" exactly, case included.
        String deviceType = getSystemProperty(RO_CONFIG_ZUI_DEVICETYPE);
        if (deviceType == null) {
            return false;
        }
        Logger.d("isLtePad :: deviceType = " + deviceType);
        return deviceType.equals("PAD_WITH_SIM");
    }

    //判断是否为WiFi平板
    public static boolean isWifiPad() {
        // Same property as isLtePad, but only the exact value "PAD" counts.
        String deviceType = getSystemProperty(RO_CONFIG_ZUI_DEVICETYPE);
        if (deviceType == null) {
            return false;
        }
        Logger.d("isWifiPad :: deviceType = " + deviceType);
        return deviceType.equals("PAD");
    }

    /**
     * Logs pixel size plus the current width and height in dp and the orientation, formatted like
     * a resource qualifier, together with the multi-window state.
     */
    public static void printScreenInfo(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();

        if (config != null) {
            int smallestScreenWidthDp = config.screenWidthDp;
            int smallestScreenHeightDp = config.screenHeightDp;
            int orientation = config.orientation;
            String zoom = "";
            // Any orientation other than portrait or landscape leaves the suffix empty.
            switch (orientation) {
                case Configuration.ORIENTATION_PORTRAIT:
                    zoom = "port";
                    break;
                case Configuration.ORIENTATION_LANDSCAPE:
                    zoom = "land";
                    break;
            }
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            Logger.d("printScreenInfo :: Physical size: " + "w" + dm.widthPixels + "x" + "h"
                    + dm.heightPixels);
            // For example, 411 by 731 dp in portrait logs "values-w411dp-h731dp-port".
            Logger.d(String.format("printScreenInfo :: Current screen: "
                            + "values-w%1$ddp-h%2$ddp-%3$s , inMultiWindowMode = %4$s",
                    smallestScreenWidthDp, smallestScreenHeightDp, zoom, activity.isInMultiWindowMode()));

        }
    }

    public static boolean isQOrLater() {
        return Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q;
    }

    public static boolean isNOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * 获取横屏/竖屏的UI
     *
     * @param activity
     * @return true(横屏) false(竖屏)
     */
    public static boolean isOrientationLand(Activity activity) {
        if (activity == null) {
            Logger.e("activity is null");
            return false;
        }

        // Tablets trust the configuration orientation. Phones use display rotation, so 90 or 270
        // degrees counts as landscape.
        if (isPad()) {
            int orientation = activity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return true;
            } else {
                return false;
            }
        } else {
            WindowManager windowManager = activity.getWindowManager();
            if (windowManager == null) {
                Logger.e("windowManager is null");
                return false;
            }
            Display display = windowManager.getDefaultDisplay();

            if (display == null) {
                Logger.e("defaultDisplay is null");
                return false;
            }

            // Rotation describes the whole display, not the window, which is why multi-window is
            // excluded below.
            int rotation = display.getRotation();
            if (isNOrLater()) {
                // isInMultiWindowMode exists only from Android N, hence the version guard; in
                // multi-window mode a rotated phone still reports false.
                return (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && !activity.isInMultiWindowMode();
            }
            return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
        }
    }

    /**
     * 获取横屏/竖屏的UI
     *
     * @param context
     * @return true(横屏) false(竖屏)
     */
    public static boolean isConfigurationLand(Context context) {
        // Reads only the configuration orientation, so a split window on a rotated phone can still
        // be landscape here.
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Picks the horizontal style when isOrientationLand is true; as with any setTheme call, it
     * affects only views inflated afterwards.
     */
    public static void setLandTheme(Activity activity) {
        if (isOrientationLand(activity)) {
            activity.setTheme(R.style.Theme_Zui_Horizontal);
        } else {
            activity.setTheme(R.style.Theme_Zui);
        }
    }

    /**
     * Tablet detection is delegated entirely to CommonUtils; isPhone below is its exact negation.
     */
    public static boolean isPad() {
        return CommonUtils.isPadProduct();
    }

    public static boolean isPhone() {
        return !CommonUtils.isPadProduct();
    }

    public static boolean isPCMode() {
        return CommonUtils.isPCMode();
    }

    /**
     * Reads this property through CommonUtils rather than through getSystemProperty.
     */
    public static String getZuiVersion() {
        return CommonUtils.getSystemProperties("ro.com.zui.version");
    }

    /**
     * light is unboxed, so it must not be null; true adds and false clears the keep-screen-on
     * window flag.
     */
    public static void setKeepScreenOn(Activity activity, Boolean light) {
        if (light) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public static boolean isPhoneLandMultiWindow(Activity activity) {
        Logger.d("isInMultiWindowMode: " + activity.isInMultiWindowMode() +
                " isPhone: " + isPhone() +
                " isLandMode: " + isConfigurationLand(activity));
        // Uses isConfigurationLand on purpose, because isOrientationLand returns false on a phone
        // in multi-window mode.
        return (activity.isInMultiWindowMode() && isPhone() && isConfigurationLand(activity));
    }

    /**
     * Property key and the value isRegionRow matches against.
     */
    private static final String RO_CONFIG_ZUI_REGION = "ro.config.zui.region";
    private static final String RO_CONFIG_ZUI_REGION_ROW = "row";

    public static boolean isRegionRow() {
        String name = getSystemProperty(RO_CONFIG_ZUI_REGION);
        Logger.d("isRegionRow: region is " + name);
        // Null or empty values give false; otherwise the match ignores case, so "ROW" and "row"
        // both pass.
        if (!TextUtils.isEmpty(name)) {
            return RO_CONFIG_ZUI_REGION_ROW.equalsIgnoreCase(name);
        }
        return false;
    }

    /**
     * 获取屏幕参数
     *
     * @param context
     */
    public static void getAndroidScreenProperty(Context context) {
        // Only logs the metrics of the default display and returns nothing; it stops early if the
        // window manager or display is missing.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            Logger.e("WindowManager is null");
            return;
        }
        Display defaultDisplay = windowManager.getDefaultDisplay();
        if (defaultDisplay == null) {
            Logger.e("defaultDisplay is null");
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        defaultDisplay.getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        float density = dm.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        int densityDpi = dm.densityDpi;  // 屏幕密度dpi（120 / 160 / 240）
        // 屏幕宽度算法:屏幕宽度（像素）/屏幕密度
        int screenWidth = (int) (width / density);  // 屏幕宽度(dp)
        // For example, 1080x2340 px at density 3.0 gives 360x780 dp; the int cast drops fractions,
        // so 1080 / 2.75 = 392.7 becomes 392.
        int screenHeight = (int) (height / density);// 屏幕高度(dp)
        Logger.d("屏幕宽度（像素）：" + width);
        Logger.d("屏幕高度（像素）：" + height);
        Logger.d("屏幕密度（0.75 / 1.0 / 1.5）：" + density);
        Logger.d("屏幕密度dpi（120 / 160 / 240）：" + densityDpi);
        Logger.d("屏幕宽度（dp）：" + screenWidth);
        Logger.d("屏幕高度（dp）：" + screenHeight);

    }

    /**
     * 判断是否为夜间模式，从息屏创建时总是返回true
     */
    public static boolean isNightMode() {
        // The "is_create_from_off_screen" preference, false by default, is read through the
        // application context held by ApplicationContext.
        Boolean isFromOffScreen = (Boolean) SPUtils.get(ApplicationContext.context, "is_create_from_off_screen", false);
        Logger.i("isFromOffScreen::: " + isFromOffScreen);
        boolean modeNight;
        if (isFromOffScreen) {
            modeNight = true;
        } else {
            // Otherwise the decision is delegated to the same-named DeviceUtils in
            // com.syteza.notes.utils.
            modeNight = com.syteza.notes.utils.DeviceUtils.isModeNight(ApplicationContext.context);
        }
        Logger.i("modeNight::: " + modeNight);
        return modeNight;
    }
}

/*
 * Reports the SDK's version as a dotted string or a packed integer, and starts the SDK subsystems
 * chosen by a bit mask. initialize always starts TedDotting, then each engine whose flag bit is
 * set. isOldVersionLowerThan compares a caller-given version with the one kept in SdkSharedPrefs,
 * and overwrites that stored value with this build's number whenever it returns true.
 */
package com.calrorix.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.calrorix.sdk.customization.CustomRequirementsEngine;
import com.calrorix.sdk.libdotting.TedDotting;
import com.calrorix.sdk.location.Location;
import com.calrorix.sdk.spam.SpamEngine;
import com.calrorix.sdk.yellow.YellowPageEngine;
import com.calrorix.sdk.yellow.util.SdkSharedPrefs;

public class TedSdk {

    /**
     * Single-bit flags for initialize that are ORed together, e.g. INIT_YELLOW_PAGE |
     * INIT_SPAM_ENGINE = 0x000A starts only those two engines.
     */
    public static final int INIT_YELLOW_PAGE = 0x0002;
    public static final int INIT_LOCATION = 0x0004;
    public static final int INIT_SPAM_ENGINE = 0x0008;
    public static final int INIT_CUSTOM_ENGINE = 0x0010;

    private static final int MAIN_VERSION = 13;
    private static final int FEATURE_VERSION = 12;
    private static final int BUILD_VERSION = 22;
    private static final String RELEASE_DATE = "2023-07-14";

    public static String getVersion() {
        final StringBuilder sb = new StringBuilder();
        sb.append(MAIN_VERSION).append(".")
                .append(FEATURE_VERSION).append(".")
                .append(BUILD_VERSION);
        return sb.toString();
    }

    public static int getVersionNumber() {
        return getVersionNumber(MAIN_VERSION, FEATURE_VERSION, BUILD_VERSION);
    }

    /**
     * Returns true when the given version, packed like getVersionNumber, is greater than or equal
     * to the stored one, and then stores the current SDK number. A leading v or V is dropped and
     * parts past the third are ignored. Fewer than three parts gives false, and a non-numeric part
     * makes Integer.parseInt throw NumberFormatException.
     */
    public static boolean isOldVersionLowerThan(Context context, String oldVersion) {
        if (TextUtils.isEmpty(oldVersion)) return false;
        final String version = (oldVersion.startsWith("v") || oldVersion.startsWith("V")) ? oldVersion.substring(1) : oldVersion;
        String[] strNumbers = version.split("\\.");
        if (strNumbers.length < 3) return false;
        if (getVersionNumber(Integer.parseInt(strNumbers[0]), Integer.parseInt(strNumbers[1]), Integer.parseInt(strNumbers[2]))
                >= SdkSharedPrefs.getTedSdkVersion(context)) {
            // update value to new ted-sdk version
            SdkSharedPrefs.setTedSdkVersion(context, getVersionNumber());
            return true;
        }
        return false;
    }

    public static void initialize(Context context, int initFlags) {
        TedDotting.init(context);
        if ((initFlags & INIT_YELLOW_PAGE) == INIT_YELLOW_PAGE) {
            YellowPageEngine.init(context);
        }
        if ((initFlags & INIT_LOCATION) == INIT_LOCATION) {
            Location.init(context);
        }
        if ((initFlags & INIT_SPAM_ENGINE) == INIT_SPAM_ENGINE) {
            SpamEngine.init(context);
        }
        if ((initFlags & INIT_CUSTOM_ENGINE) == INIT_CUSTOM_ENGINE) {
            CustomRequirementsEngine.init(context);
        }
    }

    public static String getReleaseDate() {
        return RELEASE_DATE;
    }

    /**
     * Packs the parts as main*100000 + feature*1000 + build, e.g. 2.5.7 gives 205007. Ordering
     * holds only while feature stays below 100 and build below 1000.
     */
    private static int getVersionNumber(int mainVersion, int featureVersion, int buildVersion) {
        return mainVersion * 100000 + featureVersion * 1000 + buildVersion;
    }
}

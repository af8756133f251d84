package com.calrorix.android.common.update.config;

/**
 * Settings of the update module. The intervals (milliseconds) can be overridden by the
 * update_time.cfg, update_alarm.cfg and update_helper.cfg files.
 */
public class UpdateConfig {
    public static boolean DEBUG = false;
    public static boolean isRandomDelayed = true;
    public static boolean isDottingSwitch = false;
    public static String sdk_version;
    public static long UPDATE_INTERVAL_TIME = 24L * 60 * 60 * 1000;
    public static long UPDATE_ALARM_MANAGER_TIME = 24L * 60 * 60 * 1000;
    public static long UPDATE_HELPER_INTERVAL_TIME = 12L * 60 * 60 * 1000;
}

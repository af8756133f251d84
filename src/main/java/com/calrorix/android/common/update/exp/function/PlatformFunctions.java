package com.calrorix.android.common.update.exp.function;

import android.content.Context;

import com.valvario.ContextHolder;
import com.valvario.ContextModule;
import com.valvario.DeviceInfo;
import com.valvario.ExpressionException;

import java.util.List;

/**
 * The '$' functions of the update rules, answered by the device's facts (DeviceInfo):
 * $WIFI, $TIMEWIFI(ms), $PERIOD('HH:mm:ss','HH:mm:ss'), $TIMEPERIOD(start, end, ms), $PERCENT(n),
 * $INSTALLED(package), $PKG_VERSION(package), $FILE_EXISTS(path), $APP_VERSION, $CID, $MODEL,
 * $OS, $SDK, $PRO_ID, $CUSTOM_ROM, $LANGUAGE, $COUNTRY, $CPU_FREQ, $MANUFACTURER, $BRAND,
 * $DEVICE_ID, $NOW (seconds).
 * sysContext, set when the update module starts, also keeps the update records that the timed
 * forms ($TIMEWIFI, $TIMEPERIOD) compare; without it the functions read the registered context.
 */
public class PlatformFunctions {
    public static DeviceInfo sysContext;

    public static void init(Context context) {
        sysContext = new DeviceInfo(new ContextHolder(context));
    }

    public static Object call(String name, List<Object> args) throws ExpressionException {
        DeviceInfo d = sysContext != null ? sysContext
                : new DeviceInfo(new ContextHolder(ContextModule.ContextRegistry.getContext()));
        switch (name + "/" + args.size()) {
            case "$WIFI/0": return d.isWifiConnected();
            case "$TIMEWIFI/1": return d.isWifiConnectedWithCache(number(args, 0).longValue());
            case "$PERIOD/2": return d.isInTimeWindow(text(args, 0), text(args, 1));
            case "$TIMEPERIOD/3": return d.isInTimeWindowWithCache(text(args, 0), text(args, 1), number(args, 2).longValue());
            case "$PERCENT/1": return d.isWithinPercent(number(args, 0).intValue());
            case "$INSTALLED/1": return d.isPackageInstalled(text(args, 0));
            case "$PKG_VERSION/1": return d.getPackageVersion(text(args, 0));
            case "$FILE_EXISTS/1": return d.isFileExists(text(args, 0));
            case "$APP_VERSION/0": return d.getAppVersion();
            case "$CID/0": return d.getCid();
            case "$MODEL/0": return d.getModel();
            case "$OS/0": return d.getOsName();
            case "$SDK/0": return d.getSdkVersion();
            case "$PRO_ID/0": return d.getProId();
            case "$CUSTOM_ROM/0": return d.isCustomRom();
            case "$LANGUAGE/0": return d.getLanguage();
            case "$COUNTRY/0": return d.getCountry();
            case "$CPU_FREQ/0": return d.getCpuMaxFreq();
            case "$MANUFACTURER/0": return d.getManufacturer();
            case "$BRAND/0": return d.getBrand();
            case "$DEVICE_ID/0": return d.getDeviceId();
            case "$NOW/0": return d.getCurrentSeconds();
            default: throw new ExpressionException("no function " + name + " of " + args.size() + " arguments");
        }
    }

    private static Number number(List<Object> args, int i) throws ExpressionException {
        if (args.get(i) instanceof Number) return (Number) args.get(i);
        throw new ExpressionException("argument " + (i + 1) + " must be a number: " + args.get(i));
    }

    private static String text(List<Object> args, int i) throws ExpressionException {
        if (args.get(i) instanceof String) return (String) args.get(i);
        throw new ExpressionException("argument " + (i + 1) + " must be a string: " + args.get(i));
    }
}

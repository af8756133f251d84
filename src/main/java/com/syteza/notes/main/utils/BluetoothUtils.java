/*
 * Reports whether a stylus pen is supported and connected. Support is read from three read-only
 * system properties, and connection from two global settings. isPenConnect combines these checks,
 * and getInstance keeps one shared instance built with the context from its first call.
 */
package com.syteza.notes.main.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.syteza.notes.utils.Logger;
import com.syteza.notes.utils.SystemProps;

public class BluetoothUtils {
    /**
     * Used only to reach the content resolver; the shared instance keeps the context from the
     * first getInstance call, and later contexts are ignored.
     */
    private Context mContext;
    private BluetoothStatusListener listener; // 状态改变监听

    private final String LENOVO_PEN_STATUS = "lenovo_pen_status";
    private final String LENOVO_PEN_HAD_FIRST_CLICK = "lenovo_pen_had_first_click";

    /**
     * volatile works with the double-checked locking in getInstance so that other threads never
     * see a half-built instance.
     */
    private volatile static BluetoothUtils bluetoothUtils;

    public BluetoothUtils(Context context) {
        this.mContext = context;
    }

    public static BluetoothUtils getInstance(Context context) {
        if (bluetoothUtils == null) {
            synchronized (BluetoothUtils.class) {
                if (bluetoothUtils == null) {
                    bluetoothUtils = new BluetoothUtils(context);
                }
            }
        }
        return bluetoothUtils;
    }

    /**
     * 是否支持蓝牙笔
     */
    public boolean isSupportBluetoothPen() {
        // Each flag is true only when its property reads exactly 1, with 0 passed as the default,
        // and any one of the three is enough.
        boolean isOdmSupportBluetoothPen = SysProp.get("ro.odm.lenovo.feature.pen.bluetooth_key.support", 0) == 1;
        boolean isSupportBluetoothPen = SysProp.get("ro.lenovo.feature.pen.bluetooth_key.support", 0) == 1;
        boolean isLgsiUSupportBluetoothPen = SysProp.get("ro.vendor.config.lgsi.pen.bluetooth_key.support", 0) == 1;
        Logger.d("isOdmSupportBluetoothPen:" + isOdmSupportBluetoothPen + "isSupportBluetoothPen:" + isSupportBluetoothPen + "isLgsiUSupportBluetoothPen:" + isLgsiUSupportBluetoothPen);
        return isOdmSupportBluetoothPen || isSupportBluetoothPen || isLgsiUSupportBluetoothPen;
    }

    /**
     * 蓝牙笔是否连接
     */
    public boolean isBluePenConnect() {
        ContentResolver resolver = mContext.getContentResolver();
        // Settings.Global.getInt returns the 0 default when the setting is absent, so an unset
        // value reads as disconnected.
        boolean isConnect = Settings.Global.getInt(resolver, LENOVO_PEN_STATUS, 0) == 1;
        Logger.d("isBluePenConnect isConnect:" + isConnect);
        return isConnect;
    }

    /**
     * 支持但不是蓝牙笔链接状态
     */
    public boolean isNonBluePenConnect() {
        ContentResolver resolver = mContext.getContentResolver();
        // An absent first-click setting also falls back to 0 and reads as not connected.
        boolean isConnect = Settings.Global.getInt(resolver, LENOVO_PEN_HAD_FIRST_CLICK, 0) == 1;
        Logger.d("isNonBluePenConnect isConnect:" + isConnect);
        return isConnect;
    }

    /**
     * 是否可以识别出笔链接状态
     */
    public boolean isPenConnect() {
        // For a supported pen the result is true when the pen status is 1; for an unsupported one
        // it is true when the first-click setting is 1. When isSupportMonet is true, either
        // setting at 1 is also enough, even for a supported pen whose status is 0.
        return (isSupportBluetoothPen() && isBluePenConnect()) || (!isSupportBluetoothPen() && isNonBluePenConnect()) ||
                (SystemProps.isSupportMonet() && (isNonBluePenConnect() || isBluePenConnect()));
    }

    public void setBluetoothStatusListener(BluetoothStatusListener listener) {
        this.listener = listener;
    }

    // 状态监听器
    public interface BluetoothStatusListener {
        // 状态改变回调
        void onChange(boolean isConnect);
    }

}

/*
 * Sends user-experience events to a content provider without blocking the caller. `init` must run
 * first: it stores the app's `ContentResolver` and starts a background `HandlerThread`, and
 * `getInstance` refuses to work until then. Each `onEvent` overload builds a `ContentValues`
 * holding the event id and its fields, then posts it to that thread. There `onEventInner` picks
 * the provider URI from the `DataType`, adds a timestamp and an optional running count, and
 * inserts the row. `getUESwitch` separately reads a system property, through reflection, to report
 * whether collection is on.
 */
package com.syteza.notes.analyze;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * @Description: UserExperience-Java
 */
public final class UeAnalyze {
    private static final String TAG = "UserExperience";

    /**
     * Keys written into each inserted row; the event id goes under `KEY_EVENT`, and the count and
     * time go under the other two.
     */
    public static final String KEY_EVENT = "Event";
    public static final String KEY_EVENT_COUNT = "EventCount";
    public static final String KEY_TIMESTAMP = "timestamp";

    // values returned by getUESwitch() when backgrounddata is true / false
    public static final int UE_SWITCH_TRUE = 1;
    public static final int UE_SWITCH_FALSE = 0;
    /**
     * Running number of submitted events. It is only incremented on the handler thread while
     * `sDebugCount` is on, and it is reset to 0 by `init` and `destroy`.
     */
    private static int sEventCount;

    /**
     * `UE_URI` is used only by the `default` branch of `onEventInner`. Each of the other three
     * URIs matches one `DataType` value.
     */
    private static final String UE_URI = "content://com.lenovo.ue.device.provider";
    private static final String UE_APP_URI = "content://com.lenovo.ue.device.provider/app";
    private static final String UE_PLT_URI = "content://com.lenovo.ue.device.provider/platform";
    private static final String UE_SPL_URI = "content://com.lenovo.ue.device.provider/special";
    private static final String PROPERTY_BACKGROUND_DATA = "persist.sys.backgrounddata";

    /**
     * Set by `init` and cleared by `destroy`; `getInstance` checks it before returning the
     * singleton.
     */
    private volatile static boolean sHasInit;
    private volatile static boolean sDebugCount;
    private static ContentResolver sResolver;
    private static HandlerThread sHandlerThread;
    private static Handler sHandler;

    /**
     * Lazily created singleton. It is built inside a lock on the class, so concurrent callers get
     * one instance.
     */
    private volatile static UeAnalyze sInstance;

    /**
     * Selects the target URI in `onEventInner`: `APP` goes to /app, `FW` to /platform, `SPL` to
     * /special.
     */
    public enum DataType {
        APP, FW, SPL
    }

    /**
     * Receives `onEventInner`'s result, called on the background handler thread rather than the
     * caller's thread.
     */
    public interface CallBack{
        void onResult(boolean result);
    }

    private UeAnalyze(){}

    /**
     * 推荐从全局Application中调用
     * @param app {@link Application}
     */
    public static synchronized void init(@NonNull Application app) {
        // A second call is ignored while already initialised, so the thread and resolver are
        // created once per `init`/`destroy` cycle.
        if (!sHasInit) {
            sEventCount = 0;
            sHasInit = true;
            UeAnalyze.sResolver = app.getContentResolver();
            UeAnalyze.sHandlerThread = new HandlerThread("onEvent");
            UeAnalyze.sHandlerThread.start();
            // `sHandler` is only assigned when the started thread has a looper; every `onEvent`
            // posts through it.
            if (sHandlerThread.getLooper() != null) {
                sHandler = new Handler(UeAnalyze.sHandlerThread.getLooper());
            }
        }
    }

    /**
     * Throws a `RuntimeException` unless `init` has run since the last `destroy`.
     */
    public static UeAnalyze getInstance() {
        synchronized (UeAnalyze.class){
            if (!sHasInit) {
                throw new RuntimeException("UeAnalyze::Init::Invoke init(context) first!");
            }

            if (sInstance == null){
                sInstance = new UeAnalyze();
            }

            return sInstance;
        }
    }

    /**
     * @return -1 : 没有检测到控台配置
     *          0 : 关闭收集
     *          1 ： 打开收集
     */
    public static int getUESwitch() {
        // An empty property means it was never set, which gives -1. Otherwise the boolean read
        // decides: a value read as true gives 1, and "false" gives 0.
        if (!TextUtils.isEmpty(getSystemProps(PROPERTY_BACKGROUND_DATA, ""))) {
            return getSystemPropsBoolean(PROPERTY_BACKGROUND_DATA,
                    false) ? UE_SWITCH_TRUE : UE_SWITCH_FALSE;
        } else {
            return -1;
        }
    }

    /**
     * 开启记录事件的数量 ，最终将结构提交到consoleUE中并，以"EventCount" 为key进行提交
     */
    public static synchronized void openDebugCount() {
        // From now on, each event row also carries the incremented `sEventCount` under
        // `EventCount`.
        sDebugCount = true;
    }

    /**
     * Calls the hidden `SystemProperties.get` through reflection. If the class or method cannot be
     * reached or invoked, the stack trace is printed and the given default is returned.
     */
    private static String getSystemProps(String key, String defaultvalue) {
        try {
            @SuppressLint("PrivateApi") Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("get", String.class, String.class);
            mtd.setAccessible(true);
            defaultvalue = (String) mtd.invoke(clz, key, defaultvalue);

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            e.printStackTrace();
        }
        return defaultvalue;
    }

    /**
     * Same reflection path, using `getBoolean`; a null result is treated as false.
     */
    @SuppressLint("DiscouragedPrivateApi")
    private static boolean getSystemPropsBoolean(String key, boolean defaultvalue) {
        try {
            @SuppressLint("PrivateApi") Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd = clz.getMethod("getBoolean", String.class, boolean.class);
            mtd.setAccessible(true);
            Boolean result = (Boolean) mtd.invoke(clz, key, defaultvalue);
            defaultvalue = result != null && result;

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            e.printStackTrace();
        }
        return defaultvalue;
    }

    /**
     * 获取事件的数量
     *
     * @return 事件数量
     */
    public int getEventCount() {
        return sEventCount;
    }

    /**
     * Runs on the handler thread. It returns true once the insert call completes, and false when
     * the provider is missing or access is denied.
     */
    private boolean onEventInner(final DataType type, final ContentValues value) {
        String uri;
        switch (type) {
            case FW:
                uri = UE_PLT_URI;
                break;
            case APP:
                uri = UE_APP_URI;
                break;
            case SPL:
                uri = UE_SPL_URI;
                break;
            default:
                uri = UE_URI;
                break;
        }
        try {
            // The counter is bumped before the row is sent, so the first counted event carries 1.
            if (sDebugCount) {
                int count = ++sEventCount;
                value.put(KEY_EVENT_COUNT, count);
            }

            // A caller-supplied timestamp is kept; only rows without one get the current
            // wall-clock millis.
            if (!value.containsKey(KEY_TIMESTAMP)) {
                long time = System.currentTimeMillis();
                value.put(KEY_TIMESTAMP, time);
            }
            Log.d(TAG, "onEventInner value: " + value);
            sResolver.insert(Uri.parse(uri), value);
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "no UE installed", e);
            return false;
        } catch (SecurityException e) {
            Log.e(TAG, "no permission", e);
            return false;
        }
    }

    /**
     * 提交事件数据
     *
     * @param type     {@link DataType} APP/FW/SPL ,详情参考consoleUE
     * @param value    事件具体内容，必须包含{@link #KEY_EVENT} 对应事件的标识"pkg.xxxx"
     *                 {@link ContentValues}
     * @param callBack 回调
     */
    public void onEvent(final DataType type, final ContentValues value,final CallBack callBack) {
        // The insert and callback run later on the background thread, so this method returns
        // before the row is written.
        sHandler.post(() -> {
            boolean ret = onEventInner(type, value);
            if (callBack != null){
                callBack.onResult(ret);
            }
        });
    }

    /**
     * `value` is built here, so the caller's map is never modified.
     */
    public void onEvent(final DataType type, String event,
                        Map<String, String> map, @Nullable CallBack callBack) {
        ContentValues value = new ContentValues();
        value.put(KEY_EVENT, event);
        // Map entries are copied after the event id. A map key "Event" would therefore replace
        // `event`, and a map key "timestamp" stops `onEventInner` from adding its own time.
        map.forEach(value::put);
        onEvent(type, value, callBack);
    }

    public void onAppEvent(String event, Map<String, String> map,@Nullable CallBack callBack) {
        onEvent(DataType.APP, event, map, callBack);
    }

    public void onAppEvent(String event, Map<String, String> map) {
        onAppEvent(event, map, null);
    }


    /**
     * Sends an event row with no extra fields, only the id and timestamp.
     */
    public void onAppEvent(@NonNull String event) {
        onAppEvent(event, new HashMap<>(), null);
    }

    public void onFwEvent(String event, Map<String, String> data,
                          @Nullable CallBack callBack) {
        onEvent(DataType.FW, event, data, callBack);
    }

    public void onFwEvent(String event, Map<String, String> data) {
        onFwEvent(event, data, null);
    }

    public void onSpecialEvent(String event, Map<String, String> data,
                               @Nullable CallBack callBack) {
        onEvent(DataType.SPL, event, data, callBack);
    }

    public void onSpecialEvent(String event, Map<String, String> data) {
        onSpecialEvent(event, data, null);
    }

    /**
     * Resets the init flag and count, then lets the thread finish its queued messages before
     * stopping. `init` must run again before `getInstance` can be used.
     */
    public void destroy() {
        synchronized (UeAnalyze.class){
            sHasInit = false;
            sEventCount = 0;
            sHandlerThread.quitSafely();
        }
    }





}

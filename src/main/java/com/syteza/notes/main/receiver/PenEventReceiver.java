/*
 * Handles stylus broadcasts: the click-state and create-note actions go to longOrShortClick, which
 * only logs the click kind. A serial-number action stores the pen serial in preferences under
 * pen_sn. Any intent without extras is logged as an error and dropped before its action is
 * examined. doPenAttachEvent opens MainActivity in a new task through startLockScreenNote when a
 * secure setting equals 1.
 */
package com.syteza.notes.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.syteza.notes.main.home.MainActivity;
import com.syteza.notes.main.utils.SPUtils;
import com.syteza.notes.utils.Logger;

public class PenEventReceiver extends BroadcastReceiver {
    public static final String BUNDLE_EXTRA_LONG_CLICK_STATE = "lenovo.intent.extra.LENOVO_LONGLICK_STATE";
    public static final String BUNDLE_EXTRA_KEYTIMES_STATE = "lenovo.intent.extra.DEVICE_KEYTIMES_STATE";
    public static final String ACTION_INPUT_DEVICE_CLICK_STATE_CHANGED = "lenovo.intent.action.INPUT_DEVICE_CLICK_STATE_CHANGED";
    public static final String ACTION_PEN_CREATE_NOTE = "lenovo.intent.odm.action.PEN_CREATE_NOTE";
    public static final String ACTION_PEN_ATTACH_CHANGED = "lenovo.intent.action.PEN_ATTACH_CHANGED";

    /**
     * Static, so one value is shared by all receiver instances in the process.
     */
    public static boolean isShowOnScreen;

    public static boolean isIsShowOnScreen() {
        return isShowOnScreen;
    }

    public static void setIsShowOnScreen(boolean mIsShowOnScreen) {
        isShowOnScreen = mIsShowOnScreen;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            Logger.e("onReceive : error - bundle is null.");
            return;
        }
        // Defaults to 0 when absent and is only logged.
        int status = bundle.getInt("status");
        Logger.d("PenEventReceiver   onReceive: intent.getAction = " + intent.getAction() + ";   status: " + status);
        String action = intent.getAction();
        assert action != null;
        // Both click actions share one handler, so a create-note broadcast is decoded exactly like
        // a click-state one.
        switch (action) {
            case PenEventReceiver.ACTION_INPUT_DEVICE_CLICK_STATE_CHANGED:
                longOrShortClick(bundle);
                break;
            case PenEventReceiver.ACTION_PEN_CREATE_NOTE:
                longOrShortClick(bundle);
                break;
            case "lenovo.intent.action.PEN_SN":
                Bundle extras = intent.getExtras();
                if (null != extras) {
                    // A missing sn extra gives null, which is passed to SPUtils.put as it is.
                    String penSn = extras.getString("sn");
                    Logger.d("penSn: " + penSn);
                    // 存储SP中
                    SPUtils.put(context, "pen_sn", penSn);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 处理笔挂载与拔出事件
     */
    private void doPenAttachEvent(Context context) {
        // Settings.Secure.getString gives null for an unset key; "1".equals(null) is false, so no
        // activity opens.
        String penSetAppShow = Settings.Secure.getString(context.getContentResolver(), "pen_set_app_show");
        if ("1".equals(penSetAppShow)) {
            startLockScreenNote(context);
        }
    }

    private void longOrShortClick(Bundle bundle) {
        // A true long-click flag skips the key-count switch entirely. Otherwise the count picks
        // the log line: 2 logs a triple click, while 0 or any value above 4 logs nothing.
        boolean penLongClickState = (boolean) bundle.get(PenEventReceiver.BUNDLE_EXTRA_LONG_CLICK_STATE); // LENOVO_LONGLICK_STATE
        if (!penLongClickState) {
            int keyTimesState = (int) bundle.get(PenEventReceiver.BUNDLE_EXTRA_KEYTIMES_STATE);// DEVICE_KEYTIMES_STATE
            switch (keyTimesState) {
                case 0:
                    break;
                case 1:
                    Logger.d("pen double click");
                    break;
                case 2:
                    Logger.d("pen triple click");
                    break;
                case 3:
                    Logger.d("pen long click");
                    break;
                case 4:
                    Logger.d("pen long click create note");
                    break;
                default:
                    break;
            }
        }
    }

    private void startLockScreenNote(Context context) {
        Intent startupadd = new Intent(context, MainActivity.class);
        // Needed because a receiver's Context is not an Activity, and Android rejects
        // startActivity from such a context without NEW_TASK.
        startupadd.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startupadd);
    }

}

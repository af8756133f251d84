/*
 * Configures the update subsystem and applies downloaded update files through static calls. The
 * init overloads forward the network policy and the server-sync flag to UpdateManager along with
 * the SDK version, then register a download listener built from the context. initAlarm stores its
 * interval in shared static state, which dispatchUpdateFile reuses when an alarm config file
 * arrives. handleUpdateItem routes each item by file name to the reload step for that data.
 */
package com.calrorix.sdk.yellow.update;

import android.content.Context;

import com.calrorix.android.common.update.interf.OnDownloadItemListener;
import com.calrorix.android.common.update.model.UpdateFileItem;
import com.calrorix.android.contacts.block.SpamMsgEngine;
import com.calrorix.android.contacts.common.util.AssetsHelper;
import com.calrorix.android.contacts.netparser.NumManager;
import com.valvario.UpdateAlarmScheduler;
import com.valvario.UpdateManager;
import com.valvario.UpdateLog;
import com.valvario.UpdateFileUtils;
import com.calrorix.sdk.TedSdk;
import com.valvario.NumDicManager;
import com.valvario.PhoneNumberRequest;
import com.valvario.UpdaterDownloadListener;

import java.io.File;
import java.io.FileInputStream;

public class Updater {
	private static final String TAG = Updater.class.getSimpleName();
	
	public static final int ALLOW_ALL_NETWORK = 0;
	public static final int ALLOW_WIFI_ONLY = 1;
	public static final int ALLOW_MOBILE_ONLY = 2;
	
	/**
	 * This default of 3 is used when update_alarm.cfg is handled before initAlarm has run;
	 * initAlarm overwrites it.
	 */
	private static int alarmInterval = 3;
	
	/**
	 * By default, all network types are allowed and sync with server is enabled.
	 */
	public static void init(Context context) {
		init(context, ALLOW_ALL_NETWORK, true);
	}
	
	public static void init(Context context, boolean isSyncWithSvr) {
		init(context, ALLOW_ALL_NETWORK, isSyncWithSvr);
	}
	
	public static void init(Context context, int type, boolean isSyncWithSvr) {
		UpdateManager.init(context, type, TedSdk.getVersion(), isSyncWithSvr);
		// The listener is registered after UpdateManager.init, and addDownloadItemListener later
		// passes its listener to this same setter.
		UpdateManager.setDownloadItemListener(new UpdaterDownloadListener(context));
	}
	
	/**
	 * Remembers the interval and schedules the periodic update alarm with it.
	 */
	public static void initAlarm(Context context, int interval) {
		alarmInterval = interval;
		UpdateAlarmScheduler.getInstance().schedule(context, interval);
	}
	
	public static void stopAlarm() {
		UpdateAlarmScheduler.getInstance().cancel();
	}
	
	public static void syncCheckImmediately() {
		UpdateManager.checkImmediately(TedSdk.getVersion());
	}
	
	public static void asyncCheckImmediately() {
		UpdateManager.asyncCheckImmediately(TedSdk.getVersion());
	}
	
	public static void addDownloadItemListener(OnDownloadItemListener listener) {
		// A null listener is ignored, so the current setter is not called with null.
		if (listener == null) return;
		UpdateManager.setDownloadItemListener(listener);
	}
	
	public static void terminate(){
		UpdateManager.stop();
	}
	
	public static void enable(boolean def){
		UpdateManager.setEnabled(def);
	}
	
	public static void setAllowNetWorkType(int type){
		UpdateManager.setNetworkType(type);
	}
	
	public static int getAllowNetWorkType(){
		return UpdateManager.getNetworkType();
	}
	
	public static void handleUpdateItem(Context context, UpdateFileItem item){
		dispatchUpdateFile(context, item);
	}
	
	
	/**
	 * Applies a downloaded update file according to its file name.
	 */
	private static void dispatchUpdateFile(Context context, UpdateFileItem item) {
		// Either null argument is logged and the item is skipped without throwing.
		if (context == null) {
			UpdateLog.logError(TAG, "Current context is null.");
			return;
		}
		if (item == null) {
			UpdateLog.logError(TAG, "UpdateFileItem is null.");
			return;
		}
		String fileName = item.getFileName();
		// Any exception from a handler is logged and swallowed, so the success log below is
		// reached only when the chosen handler returned normally.
		try {
			// Names are compared ignoring case, and the constant is the receiver, so a null file
			// name matches no branch and goes to NumDicManager.
			if ("num_segment.dat".equalsIgnoreCase(fileName)) {
				// The archive is extracted into the app's files directory, and the path ends with
				// a separator.
				AssetsHelper.unzip(new FileInputStream(item.getPath()), context.getFilesDir()
						.getAbsolutePath() + File.separator);
			} else if ("config.ini".equalsIgnoreCase(fileName)) {
				NumManager.getInstnace().reloadConfig();
			} else if ("sms.model".equalsIgnoreCase(fileName)) {
				SpamMsgEngine.reloadModel();
			} else if ("ussd.cfg".equalsIgnoreCase(fileName)) {
				NumManager.getInstnace().reloadUssdConfig();
			}else if("update_time.cfg".equalsIgnoreCase(fileName)){
				UpdateFileUtils.readUpdateTimeFile(item.getPath());
			}else if("pnw_switch.cfg".equalsIgnoreCase(fileName)){
				PhoneNumberRequest.loadSwitch(context);
			}else if ("update_alarm.cfg".equalsIgnoreCase(fileName)) {
				// After the file is read, the alarm is rescheduled with the stored interval, for
				// example 3 if initAlarm was never called.
				UpdateFileUtils.readUpdateTimeFile(item.getPath());
				UpdateAlarmScheduler.getInstance().schedule(context, alarmInterval);
			}
			else {
				NumDicManager.onUpdate(item);
			}
			UpdateLog.logInfo(TAG, "update handle file name : " + fileName);
		} catch (Exception e) {
			UpdateLog.logError(TAG, "update handle exception : " + e.getMessage());
		}

	}
}

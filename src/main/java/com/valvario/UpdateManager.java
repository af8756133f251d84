/*
 * Drives background update checks from static state. init stores the network policy and the SDK
 * and app versions, reads three update config files, and creates the shared idle flag, executor
 * and UpdateContext once. It then registers UpdateReceiver for screen-on, battery-okay,
 * power-connected and connectivity or Wi-Fi broadcasts. A broadcast passes onReceive's skip and
 * 10-second throttle to checkUpdate, which also needs enabled, shouldCheckUpdate and an idle flag
 * before it schedules an UpdateCheckTask. checkImmediately and asyncCheckImmediately call
 * UpdateChecker.processUpdate with a forced context, bypassing these gates.
 */
package com.valvario;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.calrorix.android.common.update.config.UpdateConfig;
import com.calrorix.android.common.update.exp.function.PlatformFunctions;
import com.calrorix.android.common.update.interf.OnDownloadItemListener;
import com.calrorix.android.common.update.interf.OnDownloadListListener;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.SysInfoUtil;
import com.calrorix.sdk.safety.SafeExecutor;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateManager {
	/**
	 * True while no receiver-driven check is scheduled or running; checkUpdate sets it false and
	 * UpdateCheckTask restores it.
	 */
	static AtomicBoolean threadIdle;
	private static BackgroundTaskExecutor executor;
	private static IntentFilter intentFilter;
	public static UpdateReceiver receiver;
	private static Context appContext;
	/**
	 * Network policy read by runUpdateCheck: 0 any network, 1 Wi-Fi only, 2 only when not on
	 * Wi-Fi, other values never check.
	 */
	private static int networkType;
	private static long lastCheckTime;
	/**
	 * Only checkUpdate reads this; the immediate checks ignore it.
	 */
	private static boolean enabled = true;
	static UpdateContext updateContext;
	static final String TAG = "ef";
	static boolean keepAwake;

	private UpdateManager() {
	}

	/**
	 * Repeat calls refresh the policy, SDK version and app version and reread the files, but the
	 * null checks keep any existing idle flag, executor, UpdateContext, receiver and appContext.
	 */
	public static void init(Context context, int networkType, String sdkVersion, boolean keepAwake) {
		UpdateManager.keepAwake = keepAwake;
		UpdateManager.networkType = networkType;
		UpdateConfig.sdk_version = sdkVersion;
		UpdateLog.logInfo(TAG,
				"Update start init~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
		DataBus.APP_VERSION = UpdateFileUtils.getVersionName(context);
		UpdateFileUtils
				.readUpdateTimeFile(context.getFilesDir() + File.separator
						+ "update_time.cfg");
		UpdateFileUtils
				.readUpdateTimeFile(context.getFilesDir() + File.separator
						+ "update_alarm.cfg");
		UpdateFileUtils
				.readUpdateTimeFile(context.getFilesDir() + File.separator
						+ "update_helper.cfg");
		if (threadIdle == null) {
			threadIdle = new AtomicBoolean(true);
		}
		if (executor == null) {
			executor = new BackgroundTaskExecutor("UpdateModule");
		}
		if (updateContext == null) {
			updateContext = new UpdateContext(context, false);
		}
		// A failure here is only logged, so the receiver is still registered.
		try {
			ContextModule.ContextRegistry.setContext(updateContext.getContext());
			PlatformFunctions.init(updateContext.getContext());
		} catch (Exception e) {
			UpdateLog.logErrorWithThrowable(TAG, "exception", e);
		}
		if (receiver == null) {
			receiver = new UpdateReceiver();
			intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
			intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			// appContext is set only together with a new receiver, so stop unregisters from the
			// same context it was registered on.
			appContext = context;
			context.registerReceiver(receiver, intentFilter);
		}
	}

	/**
	 * Runs synchronously on the caller's thread and skips the enabled flag, idle flag, throttle
	 * and network policy.
	 */
	public static void checkImmediately(String sdkVersion) {
		try {
			UpdateConfig.sdk_version = sdkVersion;
			if (updateContext == null) {
				updateContext = new UpdateContext(appContext, true);
			}
			updateContext.setForce(true);
			UpdateChecker.processUpdate(updateContext);
		} catch (Exception e) {
			UpdateLog.logErrorWithThrowable(TAG, "syncCheckImmediately exception", e);
		}
	}

	public static void asyncCheckImmediately(String sdkVersion) {
		if (executor == null) {
			executor = new BackgroundTaskExecutor("UpdateModule");
		}
		try {
			executor.asyncExecute(new SyncCheckTask(sdkVersion));
		} catch (Exception e) {
			UpdateLog.logErrorWithThrowable(TAG, "thread pool exception", e);
		}
	}

	public static void setDownloadItemListener(OnDownloadItemListener listener) {
		// Listeners are dropped silently before init or after stop, while receiver is null.
		if (receiver == null) {
			return;
		}
		receiver.addDownloadItemListener(listener);
	}

	public static void setDownloadListListener(List<String> ids, OnDownloadListListener listListener) {
		if (receiver == null) {
			return;
		}
		receiver.addDownloadListListener(ids, listListener);
	}

	/**
	 * Only the receiver is released; executor, UpdateContext and idle flag survive, and a later
	 * init registers a new receiver.
	 */
	public static void stop() {
		if (appContext != null && receiver != null) {
			appContext.unregisterReceiver(receiver);
			receiver = null;
			intentFilter = null;
		}
		UpdateLog.logInfo(TAG,
				"Update stop~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
	}

	public static void setEnabled(boolean enabled) {
		UpdateManager.enabled = enabled;
	}

	public static int getNetworkType() {
		return networkType;
	}

	public static void setNetworkType(int networkType) {
		UpdateManager.networkType = networkType;
	}

	public static class UpdateReceiver extends BroadcastReceiver {
		/**
		 * Counts broadcasts for this receiver instance, so a receiver created after stop skips its
		 * own first broadcast again.
		 */
		private int callCount = 0;

		@Override
		public void onReceive(Context context, final Intent intent) {
			if (UpdateConfig.DEBUG && intent != null) {
				if (!TextUtils.isEmpty(intent.getAction())) {
					UpdateLog.logInfo(TAG,
							"TeddySdk updater receive boradcast, action : "
									+ intent.getAction());
				}
			}
			// The first broadcast received is skipped
			if (callCount++ <= 0) return;
			if (!isIntervalElapsed()) return;
			checkUpdate(true);
		}

		// Broadcasts arriving less than 10 seconds after the previous one are ignored
		private boolean isIntervalElapsed() {
			// Every call moves lastCheckTime, even a rejected one: calls at 0 s, 5 s and 12 s let
			// 0 s pass, 5 s fails and moves the mark to 5 s, so 12 s, only 7 s later, fails too.
			long milnow = System.currentTimeMillis();
			if (milnow - lastCheckTime < 10000) {
				lastCheckTime = milnow;
				return false;
			}
			lastCheckTime = milnow;
			return true;
		}

		public void checkUpdate(boolean delayed) {
			if (!enabled) return;
			if (!updateContext.shouldCheckUpdate()) return;
			if (threadIdle != null && !threadIdle.get()) {
				UpdateLog.logInfo(TAG, "updater has thread is running");
				return;
			}
			// Marked busy before scheduling, so broadcasts during the random delay are turned away
			// as already running.
			threadIdle.set(false);
			UpdateCheckTask updateTask = new UpdateCheckTask(this);
			// The local executor shadows the static one only in this branch; the delayed path
			// waits a random 0 to 59,999 ms on the static BackgroundTaskExecutor.
			if (!delayed || (UpdateConfig.DEBUG && !UpdateConfig.isRandomDelayed)) {
				SafeExecutor executor = new SafeExecutor("ted_update");
				executor.asyncExecute(updateTask);
			} else {
				executor.executeDelayed(updateTask, new Random().nextInt(60 * 1000));
			}
		}

		void runUpdateCheck() {
			// Wi-Fi state is sampled once at the start; e.g. policy 1 with Wi-Fi off does nothing
			// and the task just marks the flag idle.
			boolean isWifiOnline = SysInfoUtil
					.isWifiConnected(appContext);
			if (UpdateConfig.DEBUG) {
				UpdateLog.logInfo(TAG,
						"Update thread start doing check, network type : "
								+ networkType + ", isWifiOnline : "
								+ isWifiOnline);
			}
			switch (networkType) {
			case 0:
				UpdateChecker.processUpdate(updateContext);
				break;
			case 1:
				if (isWifiOnline) {
					UpdateChecker.processUpdate(updateContext);
				}
				break;
			case 2:
				if (!isWifiOnline) {
					UpdateChecker.processUpdate(updateContext);
				}
				break;
			default:
				break;
			}
		}

		void addDownloadItemListener(final OnDownloadItemListener listener) {
			if (updateContext == null) {
				UpdateLog.logError(TAG, "updateContext is null");
				return;
			}
			updateContext.addItemListener(listener);
		}

		void addDownloadListListener(final List<String> list, final OnDownloadListListener listListener) {
			if (updateContext == null) {
				UpdateLog.logError(TAG, "updateContext is null");
				return;
			}
			updateContext.addListListener(list, listListener);
		}
	}
}

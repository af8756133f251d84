/*
 * Answers device, app and environment queries: versions, model, locale, CPU maximum frequency,
 * installed packages, file existence, device ID, Wi-Fi state, a daily time window and a random
 * percentage draw. Version, CID and product ID come from the static UpdateConfig and DataBus
 * fields. Context-based queries go through contextHolder and return "" or false when it or its app
 * context is null. The two WithCache checks need setCurrentRecord and setLastRecord first, or they
 * fall straight back to the live check.
 */
package com.valvario;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.calrorix.android.common.update.config.UpdateConfig;
import com.calrorix.android.contacts.common.DataBus;
import com.calrorix.android.contacts.common.util.SysInfoUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class DeviceInfo {
	private static final String TAG = "ee";
	private ContextHolder contextHolder;
	/**
	 * Record for the check now being made; the WithCache methods store their period on it.
	 */
	private UpdateRecord currentRecord;
	/**
	 * Record from an earlier check whose key and ignore start times let a WithCache method return
	 * true without the live check.
	 */
	private UpdateRecord lastRecord;
	/**
	 * A non-empty UpdateConfig.sdk_version wins outright. Otherwise the result is APP_VERSION,
	 * plus "." and APP_BUILD when a build is set, e.g. "2.3" and "45" give "2.3.45".
	 */
	public String getAppVersion() {
		if (!TextUtils.isEmpty(UpdateConfig.sdk_version)) {
			return UpdateConfig.sdk_version;
		}
		if (DataBus.APP_VERSION == null) {
			DataBus.APP_VERSION = "1.0.0";
		}
		if (DataBus.APP_BUILD != null) {
			return DataBus.APP_VERSION + "." + DataBus.APP_BUILD;
		}
		return DataBus.APP_VERSION;
	}

	public String getCid() {
		return DataBus.CID + "";
	}

	public String getModel() {
		String model = android.os.Build.MODEL;
		return model == null ? "" : model;
	}

	public boolean isCustomRom() {
		return false;
	}

	public boolean isWithinPercent(int percent) {
		// nextInt(100) + 1 lies in 1..100, so percent 30 is true about 30% of the time, 0 or less
		// never and 100 or more always.
		return (new Random().nextInt(100) + 1) <= percent;
	}

	public String getOsName() {
		return "android";
	}

	public int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public int getProId() {
		return DataBus.PRO_ID;
	}

	public boolean isPackageInstalled(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			ContextHolder contextHolder = this.contextHolder;
			if (contextHolder != null && contextHolder.getAppContext() != null) {
				PackageManager packageManager = this.contextHolder
						.getAppContext().getPackageManager();
				if (packageManager != null) {
					PackageInfo packageInfo = null;
					try {
						// An uninstalled package throws NameNotFoundException, leaving packageInfo
						// null and the result false.
						packageInfo = packageManager.getPackageInfo(packageName, 0);
					} catch (PackageManager.NameNotFoundException e) {
						if (UpdateConfig.DEBUG) {
							e.printStackTrace();
						}
					}
					return packageInfo != null;
				}
			}
		}
		return false;
	}

	public String getPackageVersion(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			ContextHolder contextHolder = this.contextHolder;
			if (contextHolder != null && contextHolder.getAppContext() != null) {
				PackageManager packageManager = this.contextHolder
						.getAppContext().getPackageManager();
				if (packageManager != null) {
					try {
						return packageManager
								.getPackageInfo(packageName, 0).versionName;
					} catch (Exception e) {
						if (UpdateConfig.DEBUG) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return "";
	}

	public boolean isFileExists(String filePath) {
		if (!TextUtils.isEmpty(filePath)) {
			try {
				// A path without a leading separator is resolved under the app files directory;
				// without a context it falls through to plain File, relative to the working
				// directory.
				if (!filePath.startsWith(File.separator)) {
					ContextHolder contextHolder = this.contextHolder;
					if ((contextHolder != null)
							&& (contextHolder.getAppContext() != null)) {
						return new File(contextHolder.getAppContext()
								.getFilesDir(), filePath).exists();
					}
				}
				return new File(filePath).exists();
			} catch (Exception e) {
				if (UpdateConfig.DEBUG) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Runs cat on the cpu0 maximum-frequency file as a child process, gathers its output in
	 * 24-byte reads, trims it and parses it as a long; any failure, including non-numeric output,
	 * yields 0.
	 */
	private static long readCpuMaxFreq() {
		InputStream inputStream = null;
		Process process = null;
		try {
			String[] arrays = new String[2];
			arrays[0] = "/system/bin/cat";
			arrays[1] = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
			ProcessBuilder builder = new ProcessBuilder(arrays);
			process = builder.start();
			long result = 0;
			inputStream = process.getInputStream();
			byte[] buf = new byte[24];
			String data = "";
			while (-1 != inputStream.read(buf)) {
				data += new String(buf);
			}
			inputStream.close();
			result = Long.parseLong(data.trim());
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException ioe) {
				UpdateLog.logError(TAG, ioe.getMessage());
			}
			if (process != null) {
				process.destroy();
			}
		}
	}

	public String getLanguage() {
		return Locale.getDefault().getDisplayLanguage();
	}

	public String getCountry() {
		return Locale.getDefault().getCountry();
	}

	public int getCpuMaxFreq() {
		return (int) readCpuMaxFreq();
	}

	public String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getBrand() {
		return Build.BRAND;
	}

	public String getDeviceId() {
		ContextHolder contextHolder = this.contextHolder;
		if (contextHolder != null && contextHolder.getAppContext() != null) {
			return SysInfoUtil.getDeviceId(this.contextHolder
					.getAppContext());
		}
		return "";
	}

	public Long getCurrentSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	public boolean isInTimeWindow(String start, String end) {
		Date date = new Date(System.currentTimeMillis());
		// Fixed-width, zero-padded HH:mm:ss strings sort in time order, so plain compareTo works;
		// start and end must use the same format, in the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		String currentTime = formatter.format(date);
		// A start later than the end means the window spans midnight
		if (start.compareTo(end) > 0) {
			// Example: start "22:00:00", end "06:00:00": "23:30:00" is not before start, so true;
			// "12:00:00" is before start and after end, so false.
			if (currentTime.compareTo(start) < 0
					&& currentTime.compareTo(end) > 0) {
				return false;
			}
			return true;
		} else if (start.compareTo(end) < 0) {
			if (currentTime.compareTo(start) < 0
					|| currentTime.compareTo(end) > 0) {
				return false;
			}
			return true;
		}
		// Equal start and end give an empty window, so false.
		return false;
	}
	
	/**
	 * timePeriod is in milliseconds, since it is compared with a currentTimeMillis difference.
	 */
	public boolean isInTimeWindowWithCache(String start, String end, long timePeriod) {
		if (this.currentRecord != null) {
			this.currentRecord.setTimePeriodIgnore(timePeriod);
			try {
				if (this.lastRecord != null) {
					// Example: timePeriod 3,600,000, both keys "a" and a last ignore start two
					// hours ago give true without the window check; an empty last key or any
					// mismatch falls through.
					boolean flag = !TextUtils.isEmpty(lastRecord.getKey()) && lastRecord.getKey().equals(currentRecord.getKey()) && 
							System.currentTimeMillis() - lastRecord.getTimePeriodIgnoreStart() > timePeriod;
					if (flag) {
						return true;
					}
				}
			} catch (Exception e) {
				UpdateLog.logErrorWithThrowable(TAG, "exception", e);
			}
		}
		return isInTimeWindow(start, end);
	}

	public boolean isWifiConnected() {
		ContextHolder contextHolder = this.contextHolder;
		if (contextHolder != null && contextHolder.getAppContext() != null) {
			return SysInfoUtil.isWifiConnected(this.contextHolder
					.getAppContext());
		}
		return false;
	}
	
	public boolean isWifiConnectedWithCache(long timePeriod) {
		if (this.currentRecord != null) {
			this.currentRecord.setTimeWifiIgnore(timePeriod);
			try {
				if (this.lastRecord != null) {
					// Same rule as the time window cache, using the Wi-Fi ignore start instead.
					boolean flag = !TextUtils.isEmpty(lastRecord.getKey())
							&& lastRecord.getKey().equals(currentRecord.getKey())
							&& System.currentTimeMillis()
									- lastRecord.getTimeWifiIgnoreStart() > timePeriod;
					if (flag) {
						return true;
					}
				}
			} catch (Exception e) {
				UpdateLog.logErrorWithThrowable(TAG, "exception", e);
			}
		}
		return isWifiConnected();
	}

	public DeviceInfo(ContextHolder contextHolder) {
		this.contextHolder = contextHolder;
	}

	public void setCurrentRecord(UpdateRecord value) {
		this.currentRecord = value;
	}

	public void setLastRecord(UpdateRecord value) {
		this.lastRecord = value;
	}
}

/*
 * Shared constants and small static helpers: preference keys, server endpoint URLs, working
 * directories, device and user ids, and a log-level switch. Each endpoint is the base address from
 * LasfHttpAsrUrl with a fixed path appended. The directory paths hang off the app data directory
 * of LenovoSTT.sContext, which must be set before they are called. The log level is cached in a
 * static field and reread by a background thread from a properties file on external storage;
 * isDebugOn() and DEBUG_LOG_PATH() depend on it.
 */
package com.lenovo.lasf.speech;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import com.lenovo.lasf.http.LasfHttpAsrUrl;
import com.lenovo.lasf.util.ContactMonitor;
import com.lenovo.lasf.util.LasfLogger;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.SharedPreferencesUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;
import java.util.logging.Level;

public class LasfConstant {

	protected static final String TAG = "LasfConstant";

	public static final String SP_NAME = "lasf_settings";

	public static final String KEY_UID = "uid";
	public static final String KEY_WEB_ENGIN_SERVER_URL = "key_web_engine_server_url";
	static final String KEY_UPLOAD_ID = "key_upload_id";
	static final String KEY_CONTACTSEXPEND = "key_contactsexpend";

	public static final String DEFAULT_SERVER_BASE_ADDR = "https://voice.example";

	public static final String DEFAULT_SERVER_BASE_ADDR_IP = "https://203.0.113.37";

	/**
	 * Filled on the first getDeviceId call; later calls return it no matter which context is
	 * passed.
	 */
	private static String sDid;

	public static String LASF_DEV = "lenovo.ecs.vt";

	/**
	 * Stays WARNING until the first background read finishes.
	 */
	static int logLevel = Level.WARNING.intValue();
	/**
	 * Starting at 0 makes the first LogLevel() call start a read.
	 */
	static long lastLoadLogLevelTime = 0;

	public static String getServerUrl() {
		return getLasfServerBaseUrl(LenovoSTT.sContext);
	}

	public static String getDeviceId(Context context) {
		if (sDid == null) {
			sDid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return sDid;
	}

	public static long getUid(Context context) {
		// Returns -1 when no uid has been saved.
		return SharedPreferencesUtils.getLong(context.getApplicationContext(), KEY_UID, -1L);
	}

	public static void saveUid(Context context, long uid) {
		SharedPreferencesUtils.saveLong(context.getApplicationContext(), KEY_UID, uid);
	}

	public static String getLasfServerBaseUrl(Context context) {
		LasfHttpAsrUrl request = new LasfHttpAsrUrl();

		return request.getLasfServerBaseUrlAsr();
	}

	public static String URI_SYNC_APP(Context context) {
		return getLasfServerBaseUrl(context) + "/lasf/sync/app";
	}

	public static String URI_CONNECT(Context context) {
		return getLasfServerBaseUrl(context) + "/lasf/connect";
	}

	public static String URI_SYNC_CONTACT(Context context) {
		return getLasfServerBaseUrl(context) + "/lasf/sync/contacts";
	}

	public static String URL_ASR(Context context) {
		return new LasfHttpAsrUrl().getLasfServerBaseUrlAsr() + "/lasf/asr";
	}

	public static String URL_ASR(Context context, String address) {
		return URL_ASR(context);
	}

	public static String URL_PING(Context context) {
		return getLasfServerBaseUrl(context) + "/lasf/ping";
	}

	public static String URI_UPLOAD_TRIGGER_DATA(Context context) {
		return getLasfServerBaseUrl(context) + "/lasf/asr/rvd";
	}

	public static String URL_PING(Context context, String address) {
		if (!address.startsWith("http://") && !address.startsWith("https://")) {
			address = "http://" + address;
		}
		try {
			URL url = new URL(address);
			return url.getProtocol() + "://" + url.getHost() + "/lasf/ping";
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return address;
	}

	public static String URL_LOG(Context context) {
		return getLasfServerBaseUrl(context) + "/lasf/asr/log";
	}

	public static String DEBUG_LOG_PATH() {
		// The debug directory moves to external storage when the log level allows debug; otherwise
		// it stays under the app data directory.
		if (LasfConstant.isDebugOn()) {
			return new File(Environment.getExternalStorageDirectory(), ".lasf/debug/").getAbsolutePath();
		} else {
			return LenovoSTT.sContext.getApplicationInfo().dataDir + "/thinkit/debug/";
		}
	}

	public static String LOG_PATH() {
		return LenovoSTT.sContext.getApplicationInfo().dataDir + "/thinkit/logs/";
	}

	public static String THINKIT_WORK_PATH() {
		return LenovoSTT.sContext.getApplicationInfo().dataDir + "/thinkit/graph/";
	}

	public static String THINKIT_GRAMS_PATH() {
		return LenovoSTT.sContext.getApplicationInfo().dataDir + "/thinkit/grams/";
	}



	public static String THINKIT_BASE_PATH() {
		return LenovoSTT.sContext.getApplicationInfo().dataDir + "/thinkit/";
	}

	public static String HW_TTS_WORKSPACE() {
		return LenovoSTT.sContext.getApplicationInfo().dataDir + "/hwtts";
	}

	public static String[] getContacts(Context context) {
		// The monitor's current contacts are copied into a new array on each call.
		return ContactMonitor.getInstance().getContacts().toArray(new String[0]);
	}

	public static synchronized boolean isDebugOn() {
		// The check uses java.util.logging values: CONFIG is 700, so a configured 500 (FINE) turns
		// debug on and 800 (INFO) does not.
		return LasfConstant.LogLevel() <= Level.CONFIG.intValue();
	}

	public static synchronized int LogLevel() {
		// The cached value is returned at once. If more than 30000 ms have passed since the last
		// load, a thread rereads the file, so a new value only shows on a later call.
		// lastLoadLogLevelTime is updated only inside that thread, so calls made before it
		// finishes can start further reads.
		if (System.currentTimeMillis() - lastLoadLogLevelTime > 30 * 1000) {
			new Thread() {
				@Override
				public void run() {
					logLevel = readLogLevelFromConfig();
				}

				private int readLogLevelFromConfig() {
					// The level is INFO when storage is not mounted, the file is absent or has no
					// log.level key; a non-numeric value throws, is caught and also leaves INFO.
					int level = Level.INFO.intValue();
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File levfile = new File(Environment.getExternalStorageDirectory(), ".lasf/log.config");
						if (levfile.isFile() && levfile.exists()) {
							Properties prop = new Properties();
							FileInputStream fin = null;
							try {
								prop.load(fin = new FileInputStream(levfile));
								String levStr = prop.getProperty("log.level");
								if (levStr != null)
									level = Integer.valueOf(levStr);
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (fin != null) {
									try {
										fin.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}

					// The time is stamped even when reading failed, so the next read waits another
					// 30 seconds.
					lastLoadLogLevelTime = System.currentTimeMillis();
					LasfLogger.i(TAG, "current log level=" + level);
					return level;
				}
			}.start();
		}
		return logLevel;
	}

	private static String getTestSvrAddUrl(){
		String uri = null;
		try {
			Log.d(TAG, "getTestSvrAddUrl: ");
			// Looks the class and method up by name through reflection. Only a String result is
			// used, and any failure along the way yields null.
			Class<?> clazz = Class.forName("com.lenovo.menu_assistant.util.Settings");
			Method getTestSvrAddUrl = clazz.getDeclaredMethod("getTestSvrAddUrl");
			Object tUrl = getTestSvrAddUrl.invoke(null);

			if (tUrl instanceof String) {
				uri = (String) tUrl;
			}
			Log.d(TAG, "isTTMAlias: uri : " + uri);
		} catch (Exception e) {
			Log.d(TAG, "isTTMAlias: e : " + e.getMessage());
		}
		return uri;
	}

	public static String getSourceType(Context context){
		// Returns a single space when no source type has been saved.
		return SharedPreferencesUtils.getString(context.getApplicationContext(), "sourceType", " ");
	}
	public static void saveSourceType(Context context, String sourceType){
		SharedPreferencesUtils.saveString(context.getApplicationContext(), "sourceType", sourceType);
	}
}

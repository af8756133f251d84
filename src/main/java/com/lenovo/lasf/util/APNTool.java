/*
 * Classifies the device's current network. It maps APN names to fixed keys, picks a proxy host for
 * wap-style APNs, and checks network availability, airplane mode and SIM state. It also reduces
 * the active connection to one of the NETWORKTYPE codes or a text label. getNetWorkType is the
 * main path: it reads the active NetworkInfo and, for mobile connections, uses the default proxy
 * host and isFastMobileNetwork to choose between wap, 2g and 3g. Every method is static and
 * queries system services on each call, so nothing is cached.
 */
package com.lenovo.lasf.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class APNTool {

	/* 无效wap */
	public static final int NETWORKTYPE_INVALID = 0;

	/* wap网络 */
	public static final int NETWORKTYPE_WAP = 1;

	/* 2g网络 */
	public static final int NETWORKTYPE_2G = 2;

	/* 3g和3g以上网络，或统称为快速网络 */
	public static final int NETWORKTYPE_3G = 3;

	/* wifi网络 */
	public static final int NETWORKTYPE_WIFI = 4;

	public static String PROXY_CM_UN = "10.0.0.172";
	public static String PROXY_CT = "10.0.0.200";

	public static class APNNet {
		public static String CMNET = "cmnet";
		public static String CMWAP = "cmwap";
		public static String GNET_3 = "3gnet";
		public static String GWAP_3 = "3gwap";
		public static String UNINET = "uninet";
		public static String UNIWAP = "uniwap";
		public static String CTWAP = "ctwap";
		public static String CTNET = "ctnet";
	}

	/**
	 * Matches the lowercase prefix in the order shown and returns the matching constant, so
	 * "CMWAP-abc" yields "cmwap". A "default" prefix yields "default". Null, empty or unknown
	 * input yields "".
	 */
	public static String matchAPN(final String apnStr) {
		String apn = "";
		if (!"".equals(apnStr) && apnStr != null) {
			final String apnStr4Lower = apnStr.toLowerCase();

			if (apnStr4Lower.startsWith(APNNet.CMNET)) {
				return APNNet.CMNET;
			}

			if (apnStr4Lower.startsWith(APNNet.CMWAP)) {
				return APNNet.CMWAP;
			}

			if (apnStr4Lower.startsWith(APNNet.GNET_3)) {
				return APNNet.GNET_3;
			}

			if (apnStr4Lower.startsWith(APNNet.GWAP_3)) {
				return APNNet.GWAP_3;
			}

			if (apnStr4Lower.startsWith(APNNet.UNINET)) {
				return APNNet.UNINET;
			}

			if (apnStr4Lower.startsWith(APNNet.UNIWAP)) {
				return APNNet.UNIWAP;
			}
			if (apnStr4Lower.startsWith("default")) {
				return "default";
			}

			if (apnStr4Lower.startsWith(APNNet.CTNET)) {
				return APNNet.CTNET;
			}

			if (apnStr4Lower.startsWith(APNNet.CTWAP)) {
				return APNNet.CTWAP;
			}
		}

		return apn;
	}

	/**
	 * Returns a host only for the four wap-style prefixes: PROXY_CM_UN for cmwap, 3gwap and
	 * uniwap, and PROXY_CT for ctwap. Any other APN, no available network, or any exception gives
	 * "".
	 */
	public static String getProxyIP(final Context context) {
		String proxyIP =  "";

		try {
			final ConnectivityManager conn = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetWInfo = conn.getActiveNetworkInfo();

			if (activeNetWInfo != null && activeNetWInfo.isAvailable()) {
				final String apnStr = activeNetWInfo.getExtraInfo();

				Log.d("APNTool", "Net Mode: " + apnStr);

				final String apnStr4Lower = apnStr.toLowerCase();

				if (apnStr4Lower.startsWith(APNNet.CMWAP)) {
					return PROXY_CM_UN;
				}

				if (apnStr4Lower.startsWith(APNNet.GWAP_3)) {
					return PROXY_CM_UN;
				}

				if (apnStr4Lower.startsWith(APNNet.UNIWAP)) {
					return PROXY_CM_UN;
				}

				if (apnStr4Lower.startsWith(APNNet.CTWAP)) {
					return PROXY_CT;
				}

			}
		} catch (final Exception e) {
			proxyIP = "";

		}
		return proxyIP;
	}

	/**
	 * 检测网络是否可用
	 */
	public static int checkNetworkAvailable(final Context context) {
		// Returns 0 only when an active network exists and reports itself available. A null
		// context, a missing service or no active network each give -1.
		if (context == null) {
			return -1;
		}

		final ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conn == null) {
			return -1;

		}

		final NetworkInfo activeNetWInfo = conn.getActiveNetworkInfo();
		if (activeNetWInfo == null) {
			return -1;
		}

		if (activeNetWInfo.isAvailable()) {
			return 0;
		}

		return -1;
	}

	/**
	 * 检测Airplane状态
	 */
	public static boolean isAirplaneModeOn(final Context context) {
		// The setting is read with a default of 0, so a missing setting counts as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * 检测sim卡状态
	 */
	public static boolean isSimReady(Context context) {
		int simState = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();

		// Any state other than SIM_STATE_READY, such as absent or locked, gives false.
		return (simState == TelephonyManager.SIM_STATE_READY);
	}

	/**
	 * 检测网络是否是快速网络
	 */
	public static boolean isFastMobileNetwork(Context context) {
		/*
		 * Runtime permission check on Android 6.0 and above
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Without READ_PHONE_STATE on API 23 and above the network type cannot be read, so the
			// network is reported as slow.
			if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// EVDO 0/A/B, HSDPA, HSUPA, HSPA, HSPAP, UMTS, eHRPD and LTE count as fast. 1xRTT, CDMA,
		// EDGE, GPRS, iDEN, unknown and any unlisted type count as slow.
		switch (telephonyManager.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return false;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return false;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return false;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			return true;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return false;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return true;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return true;
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return true;
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return true;
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return true;
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return false;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return true;
		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
		default:
			return false;
		}
	}

	/**
	 * 获取网络类型
	 * 
	 * @return （0）无效wap，（1）wap网络，（2）2g网络，（3）3g和3g以上网络，或统称为快速网络，（4）wifi网络
	 */
	public static int getNetWorkType(final Context context) {
		// Stays NETWORKTYPE_INVALID when there is no active network or it is not connected.
		int result = 0;

		final ConnectivityManager conn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		final NetworkInfo activeNetWInfo = conn.getActiveNetworkInfo();

		if (activeNetWInfo != null && activeNetWInfo.isConnected()) {
			final String netType = activeNetWInfo.getTypeName();
			// A connected network that is neither WiFi nor Mobile/Cellular, such as ethernet,
			// keeps this NETWORKTYPE_2G value.
			result = NETWORKTYPE_2G;

			if (netType.equalsIgnoreCase("WiFi")) {
				result = NETWORKTYPE_WIFI;

			} else if (netType.equalsIgnoreCase("Mobile")
					|| netType.equalsIgnoreCase("Cellular")) {
				// A non-empty default proxy host marks the connection as wap, so it yields
				// NETWORKTYPE_WAP even on a fast radio.
				final String defaultProxy = Proxy.getDefaultHost();

				/* 无wap代理 */
				if (TextUtils.isEmpty(defaultProxy)) {
					result = NETWORKTYPE_2G;
					if (isFastMobileNetwork(context)) {
						result = NETWORKTYPE_3G;
					}

				} else {

					result = NETWORKTYPE_WAP;
				}
			}
		}

		return result;

	}

	/**
	 * 获取网络类型的描述信息
	 */
	public static String getNetWorkTypeLable(final Context conn) {
		// A code outside 0 to 4 keeps this initial label, the same one used for
		// NETWORKTYPE_INVALID.
		String label = "无";
		int type = getNetWorkType(conn);
		switch (type) {
		case NETWORKTYPE_INVALID:
			label = "无";
			break;
		case NETWORKTYPE_WAP:
			label = "wap";
			break;
		case NETWORKTYPE_2G:
			label = "2g";
			break;
		case NETWORKTYPE_3G:
			label = "3g";
			break;
		case NETWORKTYPE_WIFI:
			label = "wifi";
			break;
		}
		return label;
	}
}

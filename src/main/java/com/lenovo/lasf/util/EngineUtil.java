/*
 * Helpers for speech intents. They render a Bundle or Intent as readable text for logs, and they
 * add a contact list to an intent whose "<main>" grammar refers to the contact slot.
 */
package com.lenovo.lasf.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lenovo.lasf.speech.LasfConstant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class EngineUtil {
	private static final String TAG = "EngineUtil";

	/**
	 * Compares with equals. A null array gives false.
	 */
	private static boolean existInArray(String[] unknows, String string) {
		if (unknows == null)
			return false;
		for (String unknow : unknows) {
			if (unknow == null && string == null) {
				return true;
			}
			if (unknow.equals(string))
				return true;
		}
		return false;
	}

	private static String[] getKeywords(String grammar) {
		ArrayList<String> list = new ArrayList<String>();
		// The match is non-greedy, so "<a> or <b>" yields "a" and "b" instead of one long span.
		Pattern p = Pattern.compile("<(.*?)>");
		Matcher m = p.matcher(grammar);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list.toArray(new String[] {});
	}

	public final static String formatToString(Bundle b) {
		if (b == null) {
			return "" + b;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("Bundle[");
			// Locks on the bundle while walking its keys, so code that also synchronizes on it
			// cannot change it mid-loop.
			synchronized (b) {
				for (String key : b.keySet()) {
					sb.append(key + "=");

					Object value = b.get(key);
					// Primitive and object arrays are expanded with Arrays.toString, and other
					// values use their own toString. Every entry, including the last, is followed
					// by ", ".
					if (value instanceof byte[]) {
						sb.append(Arrays.toString((byte[]) value));
					} else if (value instanceof short[]) {
						sb.append(Arrays.toString((short[]) value));
					} else if (value instanceof int[]) {
						sb.append(Arrays.toString((int[]) value));
					} else if (value instanceof long[]) {
						sb.append(Arrays.toString((long[]) value));
					} else if (value instanceof float[]) {
						sb.append(Arrays.toString((float[]) value));
					} else if (value instanceof double[]) {
						sb.append(Arrays.toString((double[]) value));
					} else if (value instanceof Object[]) {
						sb.append(Arrays.toString((Object[]) value));
					} else {
						sb.append(value);
					}
					sb.append(", ");
				}
			}
			sb.append("]");
			return sb.toString();
		}
	}

	public final static String formatToString(Intent i) {
		if (i == null) {
			return "" + i;
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append("action=" + i.getAction() + ", ");
			sb.append("com=" + i.getComponent() + ", ");
			// Extras go through the Bundle formatter, so an intent without extras shows
			// "extra=null".
			sb.append("extra=").append(formatToString(i.getExtras()));
			return sb.toString();
		}
	}

	public static void richRecognizeIntent(Context context, Intent intent) {
		// Contacts are fetched only when some "<main>" entry mentions "<$CONTACT>" and the intent
		// has no contact list yet. The fetched list is then stored on the intent under that key.
		String[] slots = intent.getStringArrayExtra("<main>");
		if (slots == null) {
			return;
		}
		for (String slot : slots) {
			if (slot.contains("<$CONTACT>")) {
				String[] contacts = intent.getStringArrayExtra("<$CONTACT>");
				if (contacts == null) {
					contacts = LasfConstant.getContacts(context);
					intent.putExtra("<$CONTACT>", contacts);
				}
				String[] apps = intent.getStringArrayExtra("<$APPNAME>");
			}
		}
	}

}

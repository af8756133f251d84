/*
 * Base for log records that are themselves JSON objects: subclasses add fields through the
 * protected putData overloads, each of which prints a JSONException's stack trace instead of
 * throwing it.
 */
package com.lenovo.lasf.speech.log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class DecoderLog extends JSONObject {

	/**
	 * Only subclasses can set this; nothing in this class changes it.
	 */
	protected boolean isClosed;

	public boolean isClosed() {
		return isClosed;
	}

	protected void putData(String key, String value) {
		try {
			this.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void putData(String key, long value) {
		try {
			this.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void putData(String key, JSONArray value) {
		try {
			this.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

/*
 * Parses a server JSON reply into status, desc and time. The string constructor requires all three
 * fields, and successful() checks the status.
 */
package com.lenovo.lasf.http;

import com.lenovo.lasf.util.Log;

import org.json.JSONObject;

/**
 * LASF HTTP的JSON的返回结果。
 *
 */
public class LasfHttpResponse {
	private static final String TAG = "LasfHttpResponse";
	
	static final private String STATUS_SUCCESS = "success";
	
	public String status;
	public String desc;
	public long time;
	
	public LasfHttpResponse(){}
	
	/**
	 * A missing or mistyped status, desc or time, or text that is not JSON, becomes a
	 * LasfHttpException with code 2.
	 */
	public LasfHttpResponse(String result) throws LasfHttpException {
		try {
			Log.d(TAG, "Response: " + result);

			JSONObject jsObj = new JSONObject(result);

			this.status = jsObj.getString("status");
			this.desc = jsObj.getString("desc");
			this.time = jsObj.getLong("time");
		} catch (Exception e) {
			Log.w(TAG, "ERROR NETWORK - 6");
			Log.w(TAG, e.getMessage());
			throw new LasfHttpException(
					"parse JSON object error!", 2);
		}
	}
	
	public boolean successful() {
		// True only when status equals "success" exactly, case included; a null status gives
		// false.
		return STATUS_SUCCESS.equals(this.status);
	}
}

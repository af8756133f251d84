/*
 * Tells the server which voice apps are installed. The constructor copies the given names, and
 * each request posts them as a form to /lasf/sync/app together with uid and the inherited device
 * fields. createHttpUriRequest writes the form and returns the connection unread.
 * retryHttpUriRequest posts to a fixed host and reads the status and body into a map.
 * convertArray2Str packs the name list into the single "apps" field.
 */
package com.lenovo.lasf.http;

import com.lenovo.lasf.util.IOOperationUtil;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.NameValueUtil;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用向服务端同步已安装的语音应用对象.
 *
 */
public class LasfHttpRequestSyncApps extends LasfHttpRequest {
	private static final String TAG = "LasfHttpRequestSyncApps";
	/** 已安装的语音应用对象列表 */
	public List<String> apps = new ArrayList<String>();
	
	public LasfHttpRequestSyncApps(long uid, Collection<String> apps) {
		this.uid = uid;
		// addAll throws NullPointerException if the given collection is null.
		this.apps.addAll(apps);
	}
	
	@Override
	public HttpURLConnection createHttpUriRequest() throws Exception {
		try {
			Log.i(TAG, "LasfHttpRequestSyncApps()");

			String URL = getLasfServerBaseUrl()
					+ "/lasf/sync/app";

			NameValueUtil nameValues = new NameValueUtil();
			nameValues.put("cpf", this.cpf);
			nameValues.put("dtp", this.dtp);
			nameValues.put("ver", this.ver);
			// uid, did and stm become text by concatenation; unlike the connect request, uid is
			// sent here.
			nameValues.put("uid", "" + this.uid);
			nameValues.put("did", "" + this.did);
			nameValues.put("dev", this.dev);
			nameValues.put("stm", "" + this.stm);
			nameValues.put("key", this.key);
			// All names go into this one field in the bracketed, comma-terminated form built by
			// convertArray2Str.
			nameValues.put("apps", convertArray2Str(this.apps
					.toArray(new String[0])));

			HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(
					URL).openConnection();
			httpURLConnection.setRequestMethod("POST");
			httpURLConnection.setRequestProperty("Connection", "close");
			httpURLConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			httpURLConnection.setDoInput(true);
			httpURLConnection.setDoOutput(true);
			httpURLConnection.setReadTimeout(8000);
			httpURLConnection.setConnectTimeout(8000);

			// Connects first; the form is written to the output stream afterwards.
			httpURLConnection.connect();

			OutputStream outputStream = httpURLConnection.getOutputStream(); // post方式在网络传输过程中的数据流
			DataOutputStream dos = new DataOutputStream(outputStream);
			String param = nameValues.toString();
			Log.d(TAG, "RequestSyncApps: "+param);
			// getBytes() with no argument uses the platform default charset.
			dos.write(param.getBytes());
			dos.flush();
			dos.close();

			return httpURLConnection;
		} catch (Exception e) {
			throw e;
		}
	}
	@Override
	public Map<String, Object> retryHttpUriRequest() throws Exception {
		NameValueUtil nameValues = new NameValueUtil();
		nameValues.put("cpf", this.cpf);
		nameValues.put("dtp", this.dtp);
		nameValues.put("ver", this.ver);
		nameValues.put("uid", "" + this.uid);
		nameValues.put("did", "" + this.did);
		nameValues.put("dev", this.dev);
		nameValues.put("stm", "" + this.stm);
		nameValues.put("key", this.key);
		nameValues.put("apps", convertArray2Str(this.apps
				.toArray(new String[0])));
		String url = "https://203.0.113.10" + "/lasf/sync/app";
		HttpURLConnection httpURLConnection =
				(HttpURLConnection) new URL(url).openConnection();
		httpURLConnection.setRequestMethod("POST");
		httpURLConnection.setRequestProperty("Connection", "close");
		httpURLConnection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setReadTimeout(8000);
		httpURLConnection.setConnectTimeout(8000);
		OutputStream outputStream = httpURLConnection.getOutputStream(); // post方式在网络传输过程中的数据流
		DataOutputStream dos = new DataOutputStream(outputStream);
		dos.write(nameValues.toString().getBytes());
		dos.flush();
		dos.close();

		Map<String, Object> map = new HashMap<String, Object>();
		byte[] result = null;

		// The body is read only on 200; any other code is logged, and "byte" stays null.
		int responseCode = httpURLConnection.getResponseCode();
		if (responseCode == HttpURLConnection.HTTP_OK) {
			InputStream in = httpURLConnection.getInputStream();//字节流
			try {
				result = IOOperationUtil.readStream(in);
			} finally {
				if (in != null) {
					in.close();
				}
				// This sits in the finally of the 200 branch, so it runs whether reading the body
				// succeeds or throws.
				httpURLConnection.disconnect();
			}
		} else {
			Log.d("HttpConnectUtil", "connect responseCode is not a right code: " + responseCode);

		}
		map.put("status", responseCode);
		map.put("byte", result);

		return map;
	}
	/**
	 * Appends each name followed by a comma and wraps the result in brackets: {"a","b"} gives
	 * "[a,b,]" and an empty array gives "[]". An exception in the loop, such as from a null array,
	 * is swallowed, and whatever text was built so far is returned in brackets.
	 */
	private static String convertArray2Str(String[] array) {
		String contentNames = "";

		try {
			for (int i = 0; i < array.length; i++) {
				contentNames += array[i];
				contentNames += ",";
			}
		} catch (Exception ignore) {

		}
		return "[" + contentNames + "]";
	}
}

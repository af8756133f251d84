/*
 * Reports a speech-recognition session log to the server. The constructor stores the session data,
 * and getJsonBody turns it and every EngineLog into one JSON object. Both request methods gzip
 * that JSON and post it to /lasf/asr/log through HttpConnectUtil.getHttpLogData. The client
 * package and version come from the last LasfHttpRequestAnv constructed, so build a log after the
 * upload it describes. createHttpUriRequest hands back the connection unread, while
 * retryHttpUriRequest uses a fixed host and reads the status and body into a map.
 */
package com.lenovo.lasf.http;

import com.lenovo.lasf.speech.model.EngineLog;
import com.lenovo.lasf.util.HttpConnectUtil;
import com.lenovo.lasf.util.IOOperationUtil;
import com.lenovo.lasf.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * App应用在使用语音识别服务过程中，上报log日志给服务器.
 *
 */
public class LasfHttpRequestAsrLog extends LasfHttpRequest {
	private static final String TAG = "LasfHttpRequestAsrLog";
	/** 引擎log. */
	public List<EngineLog> aes;

	public long bos;
	public long eos;
	public String stat;
	public String ntt;

	public LasfHttpRequestAsrLog(long uid, long bos, long eos,
			String networkType, String stat, List<EngineLog> engineLogs) {
		// Takes the package and version stored by the most recent LasfHttpRequestAnv constructor;
		// both are "" if none has been built yet.
		super(LasfHttpRequestAnv.getLastCilentPkg(), LasfHttpRequestAnv.getLastCilentVer());

		this.uid = uid;
		this.bos = bos;
		this.eos = eos;
		this.ntt = networkType;
		this.stat = stat;
		this.aes = engineLogs;
	}

	/**
	 * Each engine log becomes one element of the "aes" array, in list order. aes must not be null,
	 * or the loop throws NullPointerException.
	 */
	private String getJsonBody() throws JSONException {
		JSONObject body = new JSONObject();

		body.put("dtp", this.dtp);
		body.put("ver", this.ver);
		body.put("did", this.did);
		body.put("uid", this.uid);
		body.put("dev", this.dev);
		body.put("ntt", this.ntt);
		body.put("bos", this.bos);
		body.put("bos", this.bos);
		body.put("eos", this.eos);
		body.put("stat", this.stat);
		
		JSONArray jsonArray = new JSONArray();
		for(EngineLog engineLog: this.aes) {
			jsonArray.put(engineLog.getJSONObject());
		}
		body.put("aes", jsonArray);
		return body.toString();
	}


	@Override
	public HttpURLConnection createHttpUriRequest() throws Exception {
		Log.i(TAG, "LasfHttpRequestAsrLog()");

		String jsonBody = getJsonBody();
		Log.d(TAG, "asrlog request:::"+jsonBody);

		// Gzip压缩一下
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
		GZIPOutputStream gzip = null;
		byte[] param = null;
		
		try {
			gzip = new GZIPOutputStream(byteArrayOutputStream);
			gzip.write(jsonBody.getBytes("UTF-8"));
			// finish() writes the gzip trailer, so the buffer must not be read before this call or
			// the stream would be incomplete.
			gzip.finish();
			param = byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			// On an IOException the stack trace is printed and param stays null.
			e.printStackTrace();
		} finally {
			try {
				gzip.close();
				byteArrayOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return HttpConnectUtil.getHttpLogData(getLasfServerBaseUrl()
				+ "/lasf/asr/log", param);
	}
	@Override
	public Map<String, Object> retryHttpUriRequest() throws Exception {
		String jsonBody = getJsonBody();
		Log.d(TAG, "asrlog request:::"+jsonBody);

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(byteArrayOutputStream);
		gzip.write(jsonBody.getBytes("UTF-8"));
		gzip.finish();
		byte[] param = byteArrayOutputStream.toByteArray();
		gzip.close();
		byteArrayOutputStream.close();

		// Same gzipped body as createHttpUriRequest, sent to a fixed host. The status and body are
		// read here, and the finally block disconnects.
		HttpURLConnection httpURLConnection =
				HttpConnectUtil.getHttpLogData("https://203.0.113.10" + "/lasf/asr/log", param);
		byte[] result = null;
		Map<String, Object> map = new HashMap<String, Object>();

		int responseCode;
		try {
			responseCode = httpURLConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = httpURLConnection.getInputStream();//字节流
				try {
					result = IOOperationUtil.readStream(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
			} else {
				Log.i("HttpConnectUtil", "connect responseCode is not a right code: " + responseCode);

			}
		} finally {
			httpURLConnection.disconnect();
		}
		// "status" carries the HTTP code; "byte" holds the body only for 200 and is null
		// otherwise.
		map.put("status", responseCode);
		map.put("byte", result);
		return map;
	}
}

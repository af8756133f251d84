/*
 * Builds and sends a speech-recognition upload: a POST of the caller's audio to /lasf/anv, with
 * the device and user ids in the query string. The constructor records the client package and
 * version in static fields that other request types read back. It also stores the scene, which
 * picks the Accept header. createHttpUriRequest returns the connection with the body already
 * written and the response unread. retryHttpUriRequest repeats the upload against a fixed host and
 * reads the response itself. Both take the body from getAudioBytes, which reads the stream once
 * and caches it so a retry resends the same audio.
 */
package com.lenovo.lasf.http;

import com.lenovo.lasf.util.IOOperationUtil;
import com.lenovo.lasf.util.Log;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class LasfHttpRequestAnv extends LasfHttpRequest {
	
	private static final String TAG = "LasfHttpRequestAnv";
	private final int timeout;
	/**
	 * Read at most once; after the first getAudioBytes call, the cached audioBytes are used
	 * instead.
	 */
	private InputStream audioStream;
	private byte[] audioBytes;
	
	public String vdm;
	public String sce;

	/**
	 * These hold the package and version of the most recently constructed instance. Each
	 * constructor overwrites them under mClientMutex, and LasfHttpRequestAsrLog reads them back
	 * through the getters.
	 */
	public static String mClientPkg = "";
	public static String mClientVer = "";
	private static Object mClientMutex = new Object();

	/**
	 * Reads the whole stream on the first call and caches the result, because a stream cannot be
	 * replayed. Later calls, such as a retry, get the same array.
	 */
	private byte[] getAudioBytes() throws Exception {
		if (audioBytes == null) {
			audioBytes = IOOperationUtil.readStream(audioStream);
		}
		return audioBytes;
	}

	public static String getLastCilentPkg() {
		synchronized (mClientMutex) {
			return mClientPkg;
		}
	}
	
	public static String getLastCilentVer() {
		synchronized (mClientMutex) {
			return mClientVer;
		}
	}

	/**
	 * 
	 * @param topic for Accept-Topic header.
	 * @param scene for Accept-Topic header.
	 */
	public LasfHttpRequestAnv(InputStream audioStream, long uid, String topic, String scene, int timeout, String clientPkg, String clientVer) {
		super(clientPkg, clientVer);

		// Both fields are updated inside one lock on mClientMutex, the same lock each getter
		// takes.
		synchronized (mClientMutex) {
			mClientPkg = clientPkg;
			mClientVer = clientVer;
		}

		this.audioStream = audioStream;
		this.uid = uid;
		this.vdm = topic;
		this.sce = scene;
		this.timeout = timeout;
	}

	@Override
	public HttpURLConnection createHttpUriRequest() throws Exception {
		Log.i(TAG, "LasfHttpRequestAnv()");

		String url = getLasfServerBaseUrl()
				+ "/lasf/anv?did=" + did + "&uid=" + uid;
		try {
			HttpURLConnection URLConnection = (HttpURLConnection) new URL(url).openConnection();

			URLConnection.setRequestMethod("POST");

			// The scene must be "iat" or "cmd": "iat" asks for plain text and "cmd" asks for JSON.
			// Any other value, including null, throws LasfHttpException before anything is sent.
			if ("iat".equals(sce)) {
				URLConnection.setRequestProperty("Accept", "text/plain");
			} else if ("cmd".equals(sce)){
				URLConnection.setRequestProperty("Accept", "application/json");
			} else {
				throw new LasfHttpException("bad sce value: " + sce);
			}
			URLConnection.setRequestProperty("Accept-Language", "zh_CN");
			URLConnection.setRequestProperty("Accept-Charset", "utf-8");
			// Topic and scene are joined by a semicolon, so topic "music" with scene "cmd" gives
			// "music;cmd"; getAcceptTopic builds the same string.
			URLConnection.setRequestProperty("Accept-Topic", this.vdm + ";" + this.sce);
			// The audio bytes are sent as they come from audioStream, declared as Speex at 16 kHz;
			// nothing here encodes them.
			URLConnection.setRequestProperty("Content-Type", "audio/x-speex;rate=16000");

			//设置是否从httpURLConnection读入，默认情况是true
			URLConnection.setDoInput(true);

			//设置是否向httpURLConnection输出
			URLConnection.setDoOutput(true);

			// One timeout value, in milliseconds, bounds both the connect and each read.
			URLConnection.setReadTimeout(timeout);
			URLConnection.setConnectTimeout(timeout);

			//将要送去服务器端的数据封装起来
			try {
				OutputStream outputStream = URLConnection.getOutputStream();  //post方式在网络传输过程中的数据流
				DataOutputStream dos = new DataOutputStream(outputStream);
				// The whole audio is sent in one write. A failure here is printed, the
				// connection is disconnected and the error is thrown on.
				dos.write(getAudioBytes());
				dos.flush();
				dos.close();

			} catch (Exception e) {
				e.printStackTrace();
				URLConnection.disconnect();
				throw e;
			}

			URLConnection.connect();

			// The response status and body have not been read yet; reading them is left to the
			// caller.
			return URLConnection;

		} catch (Exception e) {
			throw e;
		}
	}
	
	@Override
	public Map<String, Object> retryHttpUriRequest() throws Exception {

		// Same request as createHttpUriRequest, but sent to a fixed host instead of
		// getLasfServerBaseUrl(), and the response is read here.
		String url = "https://203.0.113.10" + "/lasf/anv?did=" + did + "&uid=" + uid;
		HttpURLConnection URLConnection = (HttpURLConnection) new URL(url).openConnection();

		URLConnection.setRequestMethod("POST");

		if ("iat".equals(sce)) {
			URLConnection.setRequestProperty("Accept", "text/plain");
		} else if ("cmd".equals(sce)){
			URLConnection.setRequestProperty("Accept", "application/json");
		} else {
			throw new LasfHttpException("bad sce value: " + sce);
		}
		URLConnection.setRequestProperty("Accept-Language", "zh_CN");
		URLConnection.setRequestProperty("Accept-Charset", "utf-8");
		URLConnection.setRequestProperty("Accept-Topic", this.vdm + ";" + this.sce);
		URLConnection.setRequestProperty("Content-Type", "audio/x-speex;rate=16000");

		//设置是否从httpURLConnection读入，默认情况是true
		URLConnection.setDoInput(true);

		//设置是否向httpURLConnection输出
		URLConnection.setDoOutput(true);

		URLConnection.setReadTimeout(timeout);
		URLConnection.setConnectTimeout(timeout);

		//将要送去服务器端的数据封装起来
		        OutputStream outputStream = URLConnection.getOutputStream();  //post方式在网络传输过程中的数据流
				DataOutputStream dos = new DataOutputStream(outputStream);
				dos.write(getAudioBytes());
				dos.flush();
				dos.close();


		// The map holds "status" with the HTTP code and "byte" with the body, which stays null
		// unless the code is 200.
		Map<String, Object> map = new HashMap<String, Object>();
		byte[] result = null;
		int responseCode;
		try {
			responseCode = URLConnection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				InputStream in = URLConnection.getInputStream();//字节流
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
			// Disconnects whether reading the response succeeds or throws.
			URLConnection.disconnect();
		}
		map.put("status", responseCode);
		map.put("byte", result);

		return map;
	}

	/**
	 * 返回Accept-Topic头。
	 * @see #getAccept().
	 */
	public String getAcceptTopic() {
		return vdm + ";" + sce;
	}
	
	/**
	 * 返回Accept头。
	 * @see #getAcceptTopic().
	 */
	public String getAccept() {
		// Matches "iat" ignoring case; every other scene, including unknown ones, yields JSON here
		// without throwing.
		if(sce.equalsIgnoreCase("iat")) {
			return "text/plain";
		}
		else {
			return "application/json";
		}
	}

	@Override
	public boolean isChunked() {
		// Plain-text dictation ("iat") always reports chunked; other scenes defer to the base
		// class.
		if("iat".equals(sce)) {
			// iat特化了，总是chunked
			return true;
		}
		return super.isChunked();
	}
}

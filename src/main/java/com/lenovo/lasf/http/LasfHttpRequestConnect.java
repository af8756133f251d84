/*
 * Sends the /lasf/connect handshake as a form-encoded POST of the inherited fields cpf, dtp, ver,
 * did, stm, dev and key, with no uid. createHttpUriRequest opens the connection, writes the form
 * and returns it for the caller to read. retryHttpUriRequest sends the same form to a fixed host
 * and reads the result into a map. Both use 8-second timeouts and ask the server to close the
 * connection after the reply.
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
import java.util.HashMap;
import java.util.Map;

/**
 * /lasf/connect 的HTTP请求。
 *
 */
public class LasfHttpRequestConnect extends LasfHttpRequest {
	private static final String TAG = "LasfHttpRequestConnect";
	
	@Override
	public HttpURLConnection createHttpUriRequest() throws Exception {
		try{
		Log.i(TAG, "LasfHttpRequestConnect()");
		// The form is built from inherited state; stm becomes text by concatenation with "".
		// NameValueUtil's toString produces the body written below.
		NameValueUtil nameValues = new NameValueUtil();
		nameValues.put("cpf", this.cpf );
		nameValues.put("dtp", this.dtp);
		nameValues.put("ver", this.ver);
		nameValues.put("did", this.did);
		nameValues.put("stm", ""+this.stm);
		nameValues.put("dev", this.dev);
		nameValues.put("key", this.key);
		
		String conUrl = getLasfServerBaseUrl() + "/lasf/connect";
		Log.d(TAG, "createHttpUriRequest: "+conUrl);
		
		HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(conUrl).openConnection();
		httpURLConnection.setRequestMethod("POST");
		// "Connection: close" asks the server to close the socket after this one exchange.
		httpURLConnection.setRequestProperty("Connection", "close");
		httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setReadTimeout(8000);
		httpURLConnection.setConnectTimeout(8000);
		// Connects before opening the output stream; the form is then written on the same
		// connection.
		httpURLConnection.connect();

		try {
			//将要送去服务器端的数据封装起来
			OutputStream outputStream = httpURLConnection.getOutputStream();  //post方式在网络传输过程中的数据流
			DataOutputStream dos = new DataOutputStream(outputStream);
			String param = nameValues.toString();
			Log.d(TAG, "createHttpUriRequest param: "+param);
			// getBytes() with no argument encodes with the platform default charset.
			dos.write(param.getBytes());
			dos.flush();
			dos.close();
		} catch (Exception e1) {
			Log.w(TAG, "IO op error: " + e1.getMessage());
			throw e1;
		}

		return httpURLConnection;
		}catch (Exception e){
		    throw e;
        }
	}
	
	@Override
	protected boolean needUid() {
		return false;
	}
	@Override
	public Map<String, Object> retryHttpUriRequest() throws Exception {
		NameValueUtil nameValues = new NameValueUtil();
		nameValues.put("cpf", this.cpf );
		nameValues.put("dtp", this.dtp);
		nameValues.put("ver", this.ver);
		nameValues.put("did", this.did);
		nameValues.put("stm", ""+this.stm);
		nameValues.put("dev", this.dev);
		nameValues.put("key", this.key);

		// Same form as createHttpUriRequest, posted to a fixed host instead of
		// getLasfServerBaseUrl().
		String conUrl = "https://203.0.113.10" + "/lasf/connect";

		HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(conUrl).openConnection();
		httpURLConnection.setRequestMethod("POST");
		httpURLConnection.setRequestProperty("Connection", "close");
		httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

		httpURLConnection.setDoInput(true);
		httpURLConnection.setDoOutput(true);
		httpURLConnection.setReadTimeout(8000);
		httpURLConnection.setConnectTimeout(8000);

		try {
			//将要送去服务器端的数据封装起来
			OutputStream outputStream = httpURLConnection.getOutputStream();  //post方式在网络传输过程中的数据流
			DataOutputStream dos = new DataOutputStream(outputStream);
			dos.write(nameValues.toString().getBytes());
			dos.flush();
			dos.close();
		} catch (Exception e1) {
			Log.w(TAG, "IO op error: " + e1.getMessage());
			httpURLConnection.disconnect();
			throw e1;
		}

		// The map holds "status" with the HTTP code and "byte" with the body, which is null unless
		// the code was 200.
		Map<String, Object> map = new HashMap<String, Object>();
		byte[] result = null;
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
				Log.d("HttpConnectUtil", "connect responseCode is not a right code: " + responseCode);

			}
		} finally {
			// Runs whether reading succeeds or throws, so the connection is always released after
			// the status is requested.
			httpURLConnection.disconnect();
		}
		map.put("status", responseCode);
		map.put("byte", result);
		return map;

	}
}

/*
 * Sends this module's HTTP requests and returns the raw response bytes. getHttpConnectionData
 * posts a form-encoded string and returns the body only on status 200, otherwise null.
 * getHttpAsrData uploads a multipart entity with identifying and key headers. It returns the body
 * on 200 and the one-byte marker {-1} on any other status, which LasfClient.asr turns into "-1".
 * Static state is shared across calls: the last ASR connection, a count of consecutive ASR
 * failures, a cached user-agent string and the two auth key fields, which are copied into headers
 * on every ASR call.
 */
package com.lenovo.speech.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.lasf.util.Log;
import com.lenovo.speech.OnlineEngine;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.message.BasicHeader;

public class HttpConnectUtil {

    private static final String TAG = "HttpConnectUtil";
    /**
     * Generated once per class load and used only by generateContentType; the entity's own
     * Content-Type, set later on the same connection, replaces that header.
     */
    private static final String boundary = UUID.randomUUID().toString();
    private static final String PREFIX = "--";
    private static final String LINEND = "\r\n";
    private static final String CHARSET = "UTF-8";

    /**
     * Empty until getUserAgent first builds it; after that every call returns this cached value.
     */
    private static String userAgentCache = "";

    public static String authKeyLenovo = "";
    public static String authKeySecret = "";

    /**
     * Counts consecutive non-200 ASR responses; reset to 0 on a 200 and after the error is
     * reported.
     */
    private static int errorCount = 0;

    /**
     * Returns the response bytes on 200 and null on any other status; connection or write failures
     * throw. Once the try block is entered, the finally block disconnects. Both timeouts are 8
     * seconds.
     */
    public static byte[] getHttpConnectionData(String uriStr, String method, String param) throws Exception {
        Log.d(TAG, "getHttpConnectionData uri: " + uriStr);
        Log.d(TAG, "getHttpConnectionData params: " + param);

        URL uri = new URL(uriStr);
        HttpURLConnection conn = (HttpURLConnection) uri.openConnection();
        conn.setReadTimeout(8000);
        conn.setConnectTimeout(8000);
        conn.setDoInput(true);
        conn.setRequestMethod(method);

        conn.setRequestProperty("Connection", "close");
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

        OutputStream outStream;
        DataOutputStream out;

        try {
        // A null, empty or literal "null" param sends no body, so no output stream is opened.
        if (!isEmpty(param)) {
            conn.setDoOutput(true);

            outStream = conn.getOutputStream();
            out = new DataOutputStream(outStream);
            out.write(param.getBytes());

            out.flush();
            out.close();
        }

        int responseCode = conn.getResponseCode();

        InputStream inStream;
        byte[] data = null;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            Log.i(TAG, "getHttpConnectionDataForStatus:  [responseCode == 200 ]");
            inStream = conn.getInputStream();
            // readStream returns null if reading fails midway, so a 200 can still yield null.
            data = IOOperationUtil.readStream(inStream);
            if (inStream != null) {
                inStream.close();
            }
        } else {
            Log.d(TAG, "connect responseCode is not a right code: " + responseCode);
        }

        return data;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Writes strings in the given charset straight to the wrapped stream; an unsupported charset
     * becomes a RuntimeException, while I/O errors are only printed and swallowed.
     */
    private static class VoiceDataFilterOutputStream extends FilterOutputStream {
        String charset;

        VoiceDataFilterOutputStream(String charset, OutputStream out) {
            super(out);
            this.charset = charset;
        }

        void writeBytes(String str) {
            try {
                this.out.write(str.getBytes(charset));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        void writeBytes(byte[] bytes) {
            try {
                this.out.write(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaced by each getHttpAsrData call, so it refers to the most recent ASR request.
     */
    private static HttpURLConnection currentConnection = null;

    /**
     * len and idx are only logged. A non-200 is logged and returns {-1} instead of throwing, but
     * network and stream errors still propagate as IOException.
     */
    public static byte[] getHttpAsrData(String uriStr, MultipartEntity postEntity, int len, int idx, String ixid, String over, boolean isEarTelephone) throws IOException {
        Log.d(TAG, "getHttpAsrData uri: " + uriStr + " with length " + len + " and idx " + idx);

        URL uri = new URL(uriStr);

        currentConnection = (HttpURLConnection) uri.openConnection();
        currentConnection.setRequestMethod("POST");
        currentConnection.setRequestProperty("Connection", "Keep-Alive");
        currentConnection.setRequestProperty("Content-Type", generateContentType(boundary, CHARSET));
        currentConnection.setDoOutput(true);
        currentConnection.setDoInput(true);
        currentConnection.setReadTimeout(3000);
        currentConnection.setConnectTimeout(2500);

        List<BasicHeader> headerList = new ArrayList<>();
        headerList.add(new BasicHeader("User-Agent", getUserAgent(OnlineEngine.getInstance().getContext())));

        // The array is sized before the last three headers are added; toArray allocates a new
        // array when the given one is too small, so all four headers are still applied.
        BasicHeader[] headers = new BasicHeader[headerList.size()];
        headerList.add(new BasicHeader("lenovokey", authKeyLenovo));
        headerList.add(new BasicHeader("secretkey", authKeySecret));
        headerList.add(new BasicHeader("channel", "cloudasr"));

        BasicHeader[] basicHeaders = headerList.toArray(headers);

        for (BasicHeader header : basicHeaders) {
            currentConnection.setRequestProperty(header.getName(), header.getValue());
        }

        // Set after the header loop so the entity's own multipart boundary is the one sent;
        // writeTo then streams the whole body.
        currentConnection.setRequestProperty(postEntity.getContentType().getName(), postEntity.getContentType().getValue());
        postEntity.writeTo(currentConnection.getOutputStream());

        int responseCode = currentConnection.getResponseCode();
        Log.d(TAG, "asr responseCode: " + responseCode);
        InputStream inStream = null;
        byte[] data = null;
        if (responseCode == HttpURLConnection.HTTP_OK) {
            inStream = currentConnection.getInputStream();
            data = IOOperationUtil.readStream(inStream);
            if (inStream != null) {
                inStream.close();
            }

            errorCount = 0;
            currentConnection.disconnect();
        } else {
            InputStream errorStream = currentConnection.getErrorStream();
            BufferedReader reader = errorStream == null ? null : new BufferedReader(new InputStreamReader(errorStream, "utf-8"));
            String line = "";
            StringBuilder response = new StringBuilder();
            while (reader != null && (line = reader.readLine()) != null) {
                byte[] responseByte = line.getBytes();
                line = new String(responseByte, "utf-8");
                response.append(line);
            }
            Log.i(TAG, "getHttpAsrData: getResponseCode() != 200 ");
            Log.e(TAG, "getHttpAsrData: response : " + response);
            Log.e(TAG, "getHttpAsrData: responseMessage : " + currentConnection.getResponseMessage());
            Log.e(TAG, "asr responseCode is not a right code: " + responseCode);
            currentConnection.disconnect();
            errorCount++;
            // Three failures in a row only log; the fourth sends ERROR_NETWORK_SERVER and resets
            // the count to 0.
            if (errorCount > 3) {
                OnlineEngine.getInstance().sendErrorMessage(OnlineEngine.ERROR_NETWORK_SERVER, "ERROR_NETWORK_SERVER");
                errorCount = 0;
            }

            //报错
            data = new byte[]{-1};
        }

        return data;
    }

    /**
     * If the package lookup fails, the version stays empty but the string is still built and
     * cached. Example: release X, package p and version v give {platform=["android X"],
     * name=["p"], version=["v"]}.
     */
    private static String getUserAgent(Context context) {
        if (!TextUtils.isEmpty(userAgentCache)) {
            return userAgentCache;
        }

        String plat = "android " + Build.VERSION.RELEASE;
        String pkg = context.getPackageName();
        String ver = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(pkg, 0);
            ver = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        userAgentCache = String.format("{platform=[\"%1$s\"], name=[\"%2$s\"], version=[\"%3$s\"]}", plat, pkg, ver);
        return userAgentCache;
    }

    /**
     * Example: boundary b and UTF-8 give multipart/form-data; boundary=b; charset=UTF-8, and a
     * null charset leaves out the last part.
     */
    private static String generateContentType(String boundary, String charset) {
        StringBuilder buf = new StringBuilder();
        buf.append("multipart/form-data; boundary=").append(boundary);
        if (charset != null) {
            buf.append("; charset=").append(charset);
        }

        return buf.toString();
    }

    /**
     * The literal text "null" counts as empty, so a param built from a null value sends no body.
     */
    private static boolean isEmpty(String s) {
        return s == null || "".equals(s) || "null".equals(s);
    }

}

/*
 * Sends HTTP requests over HttpURLConnection and hands back the response body bytes, a status map,
 * a still-open connection or a downloaded file. Form-encoded requests send the param string as the
 * body only when it is non-empty. Multipart requests build their parts by hand through
 * VoiceDataFilterOutputStream, using the shared boundary with the CHARSET, PREFIX and LINEND
 * constants. Except getHttpLogData, which returns the connection to its caller, each method reads
 * the body only on HTTP 200 and disconnects before it returns. Failures are logged and tracked
 * through EventsTool, socket timeouts may also be stored as a MyASRException in
 * ExceptionStorageUtil, and both getHttpConnectionData overloads and getHttpAsrData retry once
 * after an unknown-host error.
 */
package com.lenovo.lasf.util;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lasf.bean.RecordBean;
import com.lenovo.lasf.http.LasfHttpException;
import com.lenovo.lasf.http.LasfHttpRequest;
import com.lenovo.lasf.speech.LasfException;
import com.lenovo.lasf.speech.LenovoSTT;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Holds only static methods and static state, so every caller shares the one boundary value
 * defined below.
 */
public class HttpConnectUtil {
    private static final String TAG = "HttpConnectUtil";

    /**
     * Never throws: the map's "status" key holds the response code, "byte" holds the body (null
     * unless the code is 200), and "header" holds the value of the named header when header is
     * non-empty. Any exception leaves the map empty, so callers must check for missing keys. For
     * example, a DNS failure gives {}, while a 404 gives status=404 and byte=null.
     */
    public static Map<String, Object> getHttpConnectionDataForStatus(String httpUrl, String requestType, String param,
                                                              String header) {
        Map<String, Object> map = new HashMap<>();
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "getHttpConnectionDataForStatus: uri " + httpUrl);
            Log.d(TAG, "connect params: " + param);
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(requestType);
            // Connection: close asks the server not to keep the socket open, so each call uses a
            // fresh connection.
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Both timeouts are 8000 ms. Going past either one throws SocketTimeoutException,
            // which the outer catch turns into an empty map.
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            connection.setDoInput(true);
            // With an empty param, doOutput stays false and no body is sent. A failure while
            // writing the body ends the request like any other failure.
            if (!StringUtil.isEmpty(param)) {
                connection.setDoOutput(true);
                try {
                    OutputStream outputStream = connection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    // getBytes() with no argument encodes param in the platform default charset,
                    // not CHARSET.
                    dataOutputStream.write(param.getBytes());
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            // getOutputStream has already connected when a body was written, so connect() only
            // opens the connection when there is no body.
            connection.connect();
            byte[] haveReadBytes = null;
            // getResponseCode sends the request if needed and blocks until the status line arrives
            // or the read timeout runs out.
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "connect responseCode: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                // The finally closes the stream even when readStream throws, and the exception
                // still reaches the outer catch.
                try {
                    haveReadBytes = IOOperationUtil.readStream(inputStream);
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
            } else {
                Log.d(TAG, "connect responseCode is not a right code: " + responseCode);
            }
            // Response headers stay available after the body is read. A header the server did not
            // send is stored as null under "header".
            if (!StringUtil.isEmpty(header)) {
                String value = connection.getHeaderField(header);
                Log.d(TAG, "header value: " + value);
                map.put("header", value);
            }
            map.put("status", responseCode);
            map.put("byte", haveReadBytes);
            connection.disconnect();
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            // SocketTimeoutException is a subclass of InterruptedIOException, so timeouts and
            // interruptions are not tracked and only other failures become THROWABLE events.
            if (!(e instanceof InterruptedIOException)) {
                EventsTool.trackEvent("THROWABLE", "getHttpConnectionDataForStatus", "", 1);
            }
            Log.d(TAG, "getHttpConnectionDataForStatus has a exception: " + e.getMessage());
        }
        return map;
    }

    /**
     * Used both to encode every multipart header string and as the charset parameter of the
     * multipart Content-Type.
     */
    private static final String CHARSET = "UTF-8";
    private static final String PREFIX = "--";
    private static final String LINEND = "\r\n";
    /**
     * Generated once when the class loads and reused by every multipart request, so the boundary
     * in the Content-Type header and the delimiters in the body always agree. Reassigning it
     * between those two steps would leave the server unable to split the parts.
     */
    private static String boundary = UUID.randomUUID().toString();

    /**
     * Returns only the body bytes, or null on any status other than 200, and turns failures into
     * exceptions. An unknown host is retried once with the host prefix replaced. A first-attempt
     * socket timeout stores a MyASRException with code 1006 and throws LasfException with code 1.
     * Every other failure throws LasfHttpException with code 2.
     */
    public static byte[] getHttpConnectionData(String httpUrl, String requestType, String param) throws LasfException {
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "getHttpConnectionData: uri " + httpUrl);
            Log.d(TAG, "connect params: " + param);
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(requestType);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            connection.setDoInput(true);

            // The body is written only for a non-empty param, so a GET with an empty param sends
            // nothing.
            if (!StringUtil.isEmpty(param)) {
                connection.setDoOutput(true);

                try {
                    OutputStream outputStream = connection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    dataOutputStream.write(param.getBytes());

                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }

            // connect() has no further effect when the body above already opened the connection.
            connection.connect();
            byte[] haveReadBytes = null;
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "connect responseCode: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                haveReadBytes = IOOperationUtil.readStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
            } else {
                Log.d(TAG, "connect responseCode is not a right code: " + responseCode);
            }
            // Disconnecting on success releases the socket before the bytes are returned.
            connection.disconnect();
            return haveReadBytes;
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            e.toString();
            if (!(e instanceof InterruptedIOException)) {
                EventsTool.trackEvent("THROWABLE", "getHttpConnectionData-not-InterruptedIOException", "", 1);
            }
            Log.d(TAG, "getHttpConnectionData has a exception: " + e.getMessage());

            // Only an UnknownHostException leads to the retry. Timeouts and other errors go to the
            // else branch.
            if (e instanceof UnknownHostException) {
                // Retry against the fallback address when the host cannot be resolved
                try {
                    // Only URLs that start with the exact prefix string are rewritten. Any other
                    // URL passes through replace unchanged, so the retry goes to the same host
                    // again.
                    String s = httpUrl.replace("https://voice.example", "https://203.0.113.10");
                    URL url = new URL(s);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod(requestType);
                    connection.setRequestProperty("Connection", "close");
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    connection.setReadTimeout(8000);
                    connection.setConnectTimeout(8000);
                    connection.setDoInput(true);

                    // In the retry a body write failure is not caught separately. It falls
                    // straight into the e2 handler.
                    if (!StringUtil.isEmpty(param)) {
                        connection.setDoOutput(true);
                        OutputStream outputStream = connection.getOutputStream();
                        DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                        dataOutputStream.write(param.getBytes());
                        dataOutputStream.flush();
                        dataOutputStream.close();
                    }

                    // There is no explicit connect() here, because getOutputStream or
                    // getResponseCode opens the connection implicitly.
                    byte[] haveReadBytes = null;
                    int responseCode = connection.getResponseCode();
                    Log.d(TAG, "connect responseCode: " + responseCode);
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        haveReadBytes = IOOperationUtil.readStream(inputStream);
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } else {
                        Log.d(TAG, "connect responseCode is not a right code: " + responseCode);
                    }
                    connection.disconnect();
                    return haveReadBytes;
                } catch (Exception e2) {
                    e2.toString();
                    if (!(e2 instanceof InterruptedIOException)) {
                        EventsTool.trackEvent("THROWABLE", "getHttpConnectionData-UnknownHostException", "", 1);
                    }
                    Log.d(TAG, "retry getHttpConnectionData has a exception: " + e2.getMessage());
                }
                throw new LasfHttpException("error network", 2);
            } else {
                // A first-attempt timeout is stored through ExceptionStorageUtil for later lookup
                // and then thrown as LasfException code 1, which lets callers tell it apart from
                // generic network errors (code 2).
                if (e instanceof SocketTimeoutException) {
                    Log.d(TAG, "Socket timeout: ");
                    MyASRException myASRException = new MyASRException("1006", "Socket timeout");
                    myASRException.setErrorMessage4RCN("Socket timeout");
                    ExceptionStorageUtil.getInstance().setMyASRException(myASRException);
                    throw new LasfException("SocketTimeout", 1);
                }
                throw new LasfHttpException("error network", 2);
            }
        }
    }

    /**
     * Posts one packet of voice data with its param string as a two-part multipart body. It
     * returns the response bytes on 200 and null on any other status. It throws LasfException code
     * 1 on a timeout. It returns the one-byte array {0xff} after any other failure, including a
     * failed unknown-host retry. isLastPackage affects only the code stored for a timeout.
     */
    public static byte[] getHttpAsrData(String httpUrl, String param, boolean isLastPackage, byte[] voiceData, String
            lenovoIDToken) throws LasfException {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "close");
            // The boundary in this header and the delimiters written below both come from the
            // shared boundary field, which is what lets the server split the parts.
            connection.setRequestProperty("Content-Type", generateContentType(boundary, CHARSET));
            // The token header is added only for a non-empty token. Without a token the request is
            // still sent, just without the header.
            if (!TextUtils.isEmpty(lenovoIDToken)) {
                connection.setRequestProperty("lenovoIDToken", lenovoIDToken);
            } else {
                Log.d(TAG, "lenovo ID Token is Empty");
            }
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            OutputStream outputStream = connection.getOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
            // Strings go through writeBytes, which encodes them in CHARSET, and byte arrays go
            // through the overload that writes them unchanged.
            VoiceDataFilterOutputStream voiceDataFilterOutputStream = new VoiceDataFilterOutputStream(CHARSET,
                    dataOutputStream);
            // First part, the text param: --boundary CRLF, its part headers, a blank line, the
            // param value, then CRLF.
            voiceDataFilterOutputStream.writeBytes(PREFIX);
            voiceDataFilterOutputStream.writeBytes(boundary);
            voiceDataFilterOutputStream.writeBytes(LINEND);
            voiceDataFilterOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + "param-data" +
                    "\"" + LINEND);
            voiceDataFilterOutputStream.writeBytes("Content-Type: text/plain; charset=" + CHARSET + LINEND);
            voiceDataFilterOutputStream.writeBytes("Content-Transfer-Encoding: 8bit" + LINEND);
            voiceDataFilterOutputStream.writeBytes(LINEND);
            voiceDataFilterOutputStream.writeBytes(param);
            voiceDataFilterOutputStream.writeBytes(LINEND);

            // Second part: the raw voice bytes as a file named voice.dat, with binary transfer
            // encoding and a custom content type.
            voiceDataFilterOutputStream.writeBytes(PREFIX);
            voiceDataFilterOutputStream.writeBytes(boundary);
            voiceDataFilterOutputStream.writeBytes(LINEND);
            voiceDataFilterOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + "voice-data" +
                    "\"; filename=\"voice.dat\"" + LINEND);
            voiceDataFilterOutputStream.writeBytes("Content-Type: application/i7-voice" + LINEND);
            voiceDataFilterOutputStream.writeBytes("Content-Transfer-Encoding: binary" + LINEND);
            voiceDataFilterOutputStream.writeBytes(LINEND);
            voiceDataFilterOutputStream.writeBytes(voiceData);
            voiceDataFilterOutputStream.writeBytes(LINEND);

            // The closing delimiter is --boundary-- CRLF. With boundary b the whole body reads
            // --b, headers, param, --b, headers, voice bytes, --b--, each followed by CRLF.
            voiceDataFilterOutputStream.writeBytes(PREFIX);
            voiceDataFilterOutputStream.writeBytes(boundary);
            voiceDataFilterOutputStream.writeBytes(PREFIX);
            voiceDataFilterOutputStream.writeBytes(LINEND);

            // FilterOutputStream.close flushes and closes the wrapped stream as well, which ends
            // the request body before the response is read.
            voiceDataFilterOutputStream.flush();
            dataOutputStream.flush();
            voiceDataFilterOutputStream.close();
            dataOutputStream.close();
            Log.d(TAG, "getHttpAsrData connect: ");
            connection.connect();
            byte[] haveReadBytes = null;
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                haveReadBytes = IOOperationUtil.readStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
            } else {
                // On a status other than 200, one log line is built from the host, path, code,
                // reason phrase, Server header value, chosen request params and error body, and
                // the response headers are also logged.
                Log.e(TAG, "asr responseCode is not a right code: " + responseCode);
                String message = connection.getURL().getHost() + " " + connection.getURL().getPath() +
                        " " + responseCode + " " + connection.getResponseMessage() + " "
                        + getServiceName(connection) + " "
                        + getRequestParams4ErrorMessage(LenovoSTT.sContext, param) + LINEND +
                        getErrorStream(connection.getErrorStream());
                Log.e(TAG, "getHttpAsrData: message : " + message);
                EventsTool.trackEvent("THROWABLE", "getHttpAsrData-responseCode", "", 1);
                printResponseHeader(connection);
                if (connection.getErrorStream() != null) {
                    getErrorStream(connection.getErrorStream());
                }
            }
            connection.disconnect();
            return haveReadBytes;
        } catch (Exception e) {
            Log.d(TAG, "getHttpAsrData has a exception: 1 " + e.getMessage());
            if (connection != null) {
                connection.disconnect();
            }

            // Timeouts are the only failure that throws. When isLastPackage is true the stored
            // code is 1007 with "Last package timeout"; otherwise it is 1006 with "Socket
            // timeout".
            if (e instanceof SocketTimeoutException) {
                // Socket timeout
                String errorCode;
                String errorMessage;
                if (isLastPackage) {
                    errorCode = "1007";
                    errorMessage = "Last package timeout";
                } else {
                    errorCode = "1006";
                    errorMessage = "Socket timeout";
                }
                MyASRException myASRException = new MyASRException(errorCode, errorMessage);
                myASRException.setErrorMessage4RCN(errorMessage);
                ExceptionStorageUtil.getInstance().setMyASRException(myASRException);
                throw new LasfException("SocketTimeout", 1);
            } else if (e instanceof UnknownHostException) {
                // UnknownHost Retry
                try {
                    // Same prefix rewrite as in getHttpConnectionData. A URL without that prefix
                    // is retried against the same host.
                    String s = httpUrl.replace("https://voice.example", "https://203.0.113.10");
                    URL url = new URL(s);
                    connection = (HttpURLConnection) url.openConnection();
                    // The retry rebuilds the same headers and the same multipart body from the
                    // original param and voiceData, so the whole packet is sent again.
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Connection", "close");
                    connection.setRequestProperty("Content-Type", generateContentType(boundary, CHARSET));
                    if (!TextUtils.isEmpty(lenovoIDToken)) {
                        connection.setRequestProperty("lenovoIDToken", lenovoIDToken);
                    } else {
                        Log.d(TAG, "lenovo ID Token is Empty");
                    }
                    connection.setDoOutput(true);
                    connection.setDoInput(true);
                    connection.setReadTimeout(8000);
                    connection.setConnectTimeout(8000);
                    OutputStream outputStream = connection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    VoiceDataFilterOutputStream voiceDataFilterOutputStream = new VoiceDataFilterOutputStream(CHARSET,
                            dataOutputStream);
                    voiceDataFilterOutputStream.writeBytes(PREFIX);
                    voiceDataFilterOutputStream.writeBytes(boundary);
                    voiceDataFilterOutputStream.writeBytes(LINEND);
                    voiceDataFilterOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + "param-data" +
                            "\"" + LINEND);
                    voiceDataFilterOutputStream.writeBytes("Content-Type: text/plain; charset=" + CHARSET + LINEND);
                    voiceDataFilterOutputStream.writeBytes("Content-Transfer-Encoding: 8bit" + LINEND);
                    voiceDataFilterOutputStream.writeBytes(LINEND);
                    voiceDataFilterOutputStream.writeBytes(param);
                    voiceDataFilterOutputStream.writeBytes(LINEND);

                    voiceDataFilterOutputStream.writeBytes(PREFIX);
                    voiceDataFilterOutputStream.writeBytes(boundary);
                    voiceDataFilterOutputStream.writeBytes(LINEND);
                    voiceDataFilterOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + "voice-data" +
                            "\"; filename=\"voice.dat\"" + LINEND);
                    voiceDataFilterOutputStream.writeBytes("Content-Type: application/i7-voice" + LINEND);
                    voiceDataFilterOutputStream.writeBytes("Content-Transfer-Encoding: binary" + LINEND);
                    voiceDataFilterOutputStream.writeBytes(LINEND);
                    voiceDataFilterOutputStream.writeBytes(voiceData);
                    voiceDataFilterOutputStream.writeBytes(LINEND);

                    voiceDataFilterOutputStream.writeBytes(PREFIX);
                    voiceDataFilterOutputStream.writeBytes(boundary);
                    voiceDataFilterOutputStream.writeBytes(PREFIX);
                    voiceDataFilterOutputStream.writeBytes(LINEND);

                    voiceDataFilterOutputStream.flush();
                    dataOutputStream.flush();
                    voiceDataFilterOutputStream.close();
                    dataOutputStream.close();

                    connection.connect();
                    byte[] haveReadBytes = null;
                    int responseCode = connection.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        haveReadBytes = IOOperationUtil.readStream(inputStream);
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } else {
                        Log.e(TAG, "asr responseCode is not a right code: " + responseCode);
                        String message = connection.getURL().getHost() + " " + connection.getURL().getPath() +
                                " " + responseCode + " " + connection.getResponseMessage() + " "
                                + getServiceName(connection) + " "
                                + getRequestParams4ErrorMessage(LenovoSTT.sContext, param) + LINEND +
                                getErrorStream(connection.getErrorStream());
                        Log.e(TAG, "getHttpAsrData: message : " + message);
                        EventsTool.trackEvent("THROWABLE", "getHttpAsrData-UnknownHostException-responseCode", "", 1);
                        printResponseHeader(connection);
                        if (connection.getErrorStream() != null) {
                            getErrorStream(connection.getErrorStream());
                        }
                    }
                    connection.disconnect();
                    return haveReadBytes;
                } catch (Exception e2) {
                    // A timeout during the retry is handled like a first-attempt timeout: the same
                    // isLastPackage choice and the same LasfException code 1.
                    if (e2 instanceof SocketTimeoutException) {
                        // Socket timeout
                        String errorCode;
                        String errorMessage;
                        if (isLastPackage) {
                            errorCode = "1007";
                            errorMessage = "Last package timeout";
                        } else {
                            errorCode = "1006";
                            errorMessage = "Socket timeout";
                        }
                        MyASRException myASRException = new MyASRException(errorCode, errorMessage);
                        myASRException.setErrorMessage4RCN(errorMessage);
                        ExceptionStorageUtil.getInstance().setMyASRException(myASRException);
                        throw new LasfException("SocketTimeout", 1);
                    }
                    // Other retry failures are only tracked, after which the method returns the
                    // {0xff} marker below.
                    if (!(e2 instanceof InterruptedIOException)) {
                        EventsTool.trackEvent("THROWABLE",
                                "getHttpAsrData-UnknownHostException-not-InterruptedIOException", "", 1);
                    }
                }
            } else {
                // Failures that are neither timeouts nor unknown hosts are tracked, unless
                // interrupted, and end in the {0xff} return.
                if (!(e instanceof InterruptedIOException)) {
                    EventsTool.trackEvent("THROWABLE", "getHttpAsrData-not-InterruptedIOException", "", 1);
                }
            }
        }
        // Reached only from catch paths that neither throw nor return. The single 0xff byte lets
        // callers tell a failed request apart from a non-200 response, which returns null.
        return new byte[]{(byte) 0xff};
    }

    /**
     * Writes a zipped JSON record as a single multipart file part, but does not read the response.
     * The caller gets the connection, reads the status, and must disconnect it. Null is returned
     * if the URL or openConnection fails, or if writing the body fails.
     */
    public static HttpURLConnection getHttpLogData(String httpUrl, byte[] record) {
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "getHttpAsrData: uri " + httpUrl);
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", generateContentType(boundary, CHARSET));
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            // connect() runs before the body is written, and getOutputStream below then works on
            // the already open connection.
            connection.connect();

            try {
                OutputStream outputStream = connection.getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                VoiceDataFilterOutputStream voiceDataFilterOutputStream = new VoiceDataFilterOutputStream(CHARSET,
                        dataOutputStream);
                voiceDataFilterOutputStream.writeBytes(PREFIX);
                voiceDataFilterOutputStream.writeBytes(boundary);
                voiceDataFilterOutputStream.writeBytes(LINEND);
                // The record is the only part: a file part named json-data with a fixed filename,
                // and no text parts ahead of it.
                voiceDataFilterOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + "json-data" +
                        "\"; filename=\"json-data-zipped\"" + LINEND);
                voiceDataFilterOutputStream.writeBytes("Content-Type: application/octet-stream" + LINEND);
                voiceDataFilterOutputStream.writeBytes("Content-Transfer-Encoding: binary" + LINEND);
                voiceDataFilterOutputStream.writeBytes(LINEND);
                // write(byte[]) is FilterOutputStream's inherited method. It writes the bytes one
                // at a time through write(int) and, unlike writeBytes, lets an IOException reach
                // the catch below.
                voiceDataFilterOutputStream.write(record);
                voiceDataFilterOutputStream.writeBytes(LINEND);

                voiceDataFilterOutputStream.writeBytes(PREFIX);
                voiceDataFilterOutputStream.writeBytes(boundary);
                voiceDataFilterOutputStream.writeBytes(PREFIX);
                voiceDataFilterOutputStream.writeBytes(LINEND);

                // A failure while closing the filter is printed and ignored, so the flush and
                // close of the DataOutputStream below still run.
                try {
                    voiceDataFilterOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                dataOutputStream.flush();
                dataOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                connection.disconnect();
                return null;
            }

        } catch (Exception e) {
            // Failures from creating the URL, opening the connection or connecting are only
            // logged. The connection variable is returned as it stands.
            Log.d(TAG, "getHttpAsrData has a exception: 2 " + e.getMessage());
        }
        // When writing the body failed, null is returned instead of the connection.
        return connection;
    }

    /**
     * Builds the multipart Content-Type value. For example, boundary b with coding UTF-8 gives
     * multipart/form-data; boundary=b; charset=UTF-8, and a null coding leaves out the charset
     * parameter.
     */
    private static String generateContentType(String boundary, String coding) {
        StringBuilder sb = new StringBuilder();
        sb.append("multipart/form-data; boundary=");
        sb.append(boundary);
        if (coding != null) {
            sb.append("; charset=");
            sb.append(coding);
        }
        return sb.toString();
    }

    /**
     * Adds two writeBytes overloads on top of the wrapped stream. Both catch IOException and only
     * print it, so multipart writers keep going even when the connection breaks; only an unknown
     * charset is rethrown, wrapped in RuntimeException. The inherited write methods behave as in
     * FilterOutputStream.
     */
    public static class VoiceDataFilterOutputStream extends FilterOutputStream {
        /**
         * Charset name passed to String.getBytes. Every instance created in this class gets
         * CHARSET.
         */
        String charset;

        public VoiceDataFilterOutputStream(String charset, OutputStream stream) {
            super(stream);
            this.charset = charset;
        }

        /**
         * A null string throws NullPointerException out of this method, because only encoding and
         * I/O exceptions are caught.
         */
        public void writeBytes(String string) {
            try {
                // Writes straight to out, skipping FilterOutputStream's byte-by-byte path, so the
                // whole encoded string goes out in one call.
                out.write(string.getBytes(charset));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the array unchanged in one call to out. A null array throws NullPointerException
         * to the caller.
         */
        public void writeBytes(byte[] voiceData) {
            try {
                out.write(voiceData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Follows the same map contract as getHttpConnectionDataForStatus, but the connection comes
     * from the request object and failures throw. After an unknown host it returns the map from
     * retryHttpUriRequest, or throws LasfHttpException code 2 if the retry fails. A timeout stores
     * a 1006 MyASRException and throws LasfHttpException code 1. Anything else throws code 2.
     */
    public static Map<String, Object> getHttpConnectionData(LasfHttpRequest lasfHttpRequest, String key) throws
            LasfHttpException {
        Map<String, Object> map = new HashMap<>();
        HttpURLConnection connection = null;
        try {
            // This method sets no headers and writes no body itself, so everything the request
            // needs must already be set on the connection it gets back.
            connection = lasfHttpRequest.toHttpUriRequest();
            byte[] haveReadBytes = null;
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "connect responseCode: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                haveReadBytes = IOOperationUtil.readStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
            } else {
                Log.d(TAG, "connect responseCode is not a right code: " + responseCode);
            }
            connection.disconnect();
            if (!StringUtil.isEmpty(key)) {
                String value = connection.getHeaderField(key);
                Log.d(TAG, "header value: " + value);
                map.put("header", value);
            }
            // A status is stored even when it is not 200, and "byte" is then null.
            map.put("status", responseCode);
            map.put("byte", haveReadBytes);
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            e.toString();
            if (!(e instanceof InterruptedIOException)) {
                EventsTool.trackEvent("THROWABLE", "map-getHttpConnectionData-not-InterruptedIOException", "", 1);
            }
            Log.d(TAG, "getHttpConnectionData Map has a exception: " + e.getMessage());
            if (e instanceof UnknownHostException) {
                // 请求异常重试
                try {
                    // On success the retry's map replaces the local map as it is, so its keys
                    // depend on retryHttpUriRequest.
                    map = lasfHttpRequest.retryHttpUriRequest();
                    return map;
                } catch (Exception e2) {
                    e2.toString();
                    if (!(e2 instanceof InterruptedIOException)) {
                        EventsTool.trackEvent("THROWABLE",
                                "map-getHttpConnectionData-UnknownHostException-not-InterruptedIOException", "", 1);
                    }
                    Log.d(TAG, "retryHttpUriRequest has a exception: " + e2.getMessage());
                    throw new LasfHttpException("error network", 2);
                }
            } else {
                // A first-attempt timeout is stored with code 1006 before being thrown with code
                // 1. Other errors fall through to code 2.
                if (e instanceof SocketTimeoutException) {
                    Log.d(TAG, "Socket timeout: ");
                    MyASRException myASRException = new MyASRException("1006", "Socket timeout");
                    myASRException.setErrorMessage4RCN("Socket timeout");
                    ExceptionStorageUtil.getInstance().setMyASRException(myASRException);
                    throw new LasfHttpException("SocketTimeout", 1);
                }
                throw new LasfHttpException("error network", 2);
            }
        }
        return map;
    }


    /**
     * 下载在线数据至本地文件
     */
    public static void downloadOnlineDataFile(String httpUrl, String param, File localFile) {
        // Failures never reach the caller: the method returns normally in every case, so its
        // return says nothing about whether the download succeeded.
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "downloadOnlineDataFile: uri " + httpUrl);
            Log.d(TAG, "connect params: " + param);
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            connection.setDoInput(true);
            if (!StringUtil.isEmpty(param)) {
                connection.setDoOutput(true);

                try {
                    OutputStream outputStream = connection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    dataOutputStream.write(param.getBytes());
                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }
            // When no body was written, getResponseCode is what opens the connection.
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "connect responseCode: " + responseCode);
            // Only a 200 response touches localFile. Any other status leaves an existing file as
            // it was.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                // The body is copied in chunks of at most 1024 bytes, so the whole file is never
                // held in memory. With full reads, a 2500-byte body takes reads of 1024, 1024 and
                // 452 bytes before read returns -1.
                byte[] buffer = new byte[1024];
                // FileOutputStream creates or truncates localFile, so once a 200 arrives any
                // earlier copy is overwritten.
                OutputStream outputStream = new FileOutputStream(localFile);
                // complete becomes true only after read returns -1. If the copy loop throws, the
                // finally closes both streams and deletes the partial file.
                boolean complete = false;
                try {
                    int length = 0;
                    while ((length = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    complete = true;
                } finally {
                    outputStream.close();
                    inputStream.close();
                    if (!complete) {
                        localFile.delete();
                    }
                }
            } else {
                Log.d(TAG, "connect responseCode is not a right code: " + responseCode);
            }
            connection.disconnect();
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            e.toString();
            // As in the other methods, interruptions and timeouts are not tracked as events.
            if (!(e instanceof InterruptedIOException)) {
                EventsTool.trackEvent("THROWABLE", "downloadOnlineDataFile", "", 1);
            }
            Log.d(TAG, "downloadOnlineDataFile has a exception: " + e.getMessage());
        }
    }


    /**
     * 获取服务器名称
     *
     * @return 服务器名称
     */

    private static String getServiceName(HttpURLConnection connection) {
        {
            // Walks the response headers in order and returns the value of the first header named
            // Server in any letter case. It returns an empty string when there is none or when
            // reading the headers throws.
            try {
                Map<String, String> headerMap = getHttpResponseHeader(connection);
                Iterator<Map.Entry<String, String>> iter = headerMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, String> entry = iter.next();
                    // A null header key, as can happen for the status line, becomes an empty
                    // string and cannot match.
                    String key = "";
                    if (entry.getKey() != null) {
                        key = entry.getKey() + ":";
                    }
                    if ("Server:".equalsIgnoreCase(key) || "Server".equalsIgnoreCase(key)) {
                        return entry.getValue();
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "getServiceName: exception "+e );
            }
                return "";
        }
    }

    /**
     * Logs every response header at error level as "key: value". A null key is logged as an empty
     * key.
     */
    private static void printResponseHeader(HttpURLConnection connection) throws UnsupportedEncodingException {
        Log.e(TAG, "printResponseHeader: ");
        Map<String, String> headerMap = getHttpResponseHeader(connection);
        Iterator<Map.Entry<String, String>> iter = headerMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = iter.next();
            String key = "";
            if (entry.getKey() != null) {
                key = entry.getKey() + ":";
            }
            Log.e(TAG, "printResponseHeader: key : " + key + " value : " + entry.getValue());
        }
    }

    /**
     * 获取响应头信息
     */
    private static Map<String, String> getHttpResponseHeader(HttpURLConnection connection)
            throws UnsupportedEncodingException {

        // LinkedHashMap keeps the headers in the order they came. A repeated name keeps only its
        // last value, at the position of its first occurrence.
        Map<String, String> header = new LinkedHashMap<String, String>();
        // The loop has no upper bound and ends at the first index whose value is null, which marks
        // the end of the headers. A null key is stored as the map's null key.
        for (int i = 0; ; i++) {
            String fieldValue = connection.getHeaderField(i);
            if (fieldValue == null) {
                break;
            }
            header.put(connection.getHeaderFieldKey(i), fieldValue);
        }
        return header;
    }

    /**
     * InputStream转String
     */

    private static String getErrorStream(InputStream inputStream) {
        // Decodes the error body as UTF-8 when its first byte is not -1. It returns null for a
        // null result, for a body whose first byte is -1 (a single -1 byte is logged as an empty
        // body) and for any exception. An empty array throws on index 0, which the catch turns
        // into null.
        try {
            String errorStreamStr = null;
            byte[] errorStreamBytes = IOOperationUtil.readStream(inputStream);
            if (errorStreamBytes != null && errorStreamBytes[0] != -1) {
                try {
                    errorStreamStr = new String(errorStreamBytes, CHARSET);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, " errorStreamStr : " + errorStreamStr);
                return errorStreamStr;
            } else if (errorStreamBytes != null && errorStreamBytes.length == 1 && errorStreamBytes[0] == -1) {
                Log.e(TAG, "printErrorStrea: errorStreamStr is null");
            }
        } catch (Exception e) {
            Log.e(TAG, "printErrorStrea: e " + e);
        }
        return null;
    }

    /**
     * 上传异常信息
     */
    private static void uploadException(Throwable e) {
        // Prints the throwable and passes it to EventsTool.trackThrowable.
        Log.e(TAG, "uploadException: ");
        e.printStackTrace();
        EventsTool.trackThrowable(e);
    }

    /**
     * 获取请求参数
     */
    private static String getRequestParams4ErrorMessage(Context context, String param) {
        // Builds one summary line for error logs. ntt, uid, ixid and city come from the
        // form-encoded param, while imei comes from Utils.getIMEI(context); a key that is missing
        // prints as null. For param ntt=2&uid=7 the result begins ntt=2, uid=7, ixid=null.
        StringBuffer info = new StringBuffer();
        info.append("ntt")
                .append("=")
                .append(getValueFromParams(param, "ntt"))
                .append(", ")
                .append("uid")
                .append("=")
                .append(getValueFromParams(param, "uid"))
                .append(", ")
                .append("ixid")
                .append("=")
                .append(getValueFromParams(param, "ixid"))
                .append(", ")
                .append("imei")
                .append("=")
                .append(Utils.getIMEI(context))
                .append(", ")
                .append("city")
                .append("=")
                .append(getValueFromParams(param, "city"));
        Log.e(TAG, "getRequestParams4ErrorMessage: info : " + info.toString());
        return info.toString();
    }

    /**
     * 获取参数值
     */
    private static String getValueFromParams(String params, String key) {
        // Splits on & and then on =. Keys match regardless of letter case and the first match
        // wins; the value returned is the text between the first and second =. For a=1&B=2, key b
        // gives 2, and an empty or null params gives null.
        String result = null;
        if (!TextUtils.isEmpty(params)) {
            // With limit -1 empty pieces are kept, so for a= the key a yields an empty string
            // rather than null.
            String[] paramsArray = params.split("&", -1);
            if (paramsArray != null && paramsArray.length > 0) {
                for (String p : paramsArray) {
                    String[] paramsSubArray = p.split("=", -1);
                    if (paramsSubArray != null && paramsSubArray.length > 0) {
                        if (paramsSubArray[0].equalsIgnoreCase(key)) {
                            return paramsSubArray[1];
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same flow as the String version of getHttpConnectionData, minus the Connection and
     * Content-Type headers, the retry, the exceptions and the event tracking. It returns the body
     * on 200 and null for any other status or any failure.
     */
    public static byte[] getHttpConnectionDataWithoutProperty(String httpUrl, String requestType, String param) {
        byte[] haveReadBytes = null;
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "getHttpConnectionData: uri " + httpUrl);
            Log.d(TAG, "connect params: " + param);
            URL url = new URL(httpUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(requestType);
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            connection.setDoInput(true);

            if (!StringUtil.isEmpty(param)) {
                connection.setDoOutput(true);

                try {
                    OutputStream outputStream = connection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    dataOutputStream.write(param.getBytes());

                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }

            int responseCode = connection.getResponseCode();
            Log.d(TAG, "connect responseCode: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                haveReadBytes = IOOperationUtil.readStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
            } else {
                Log.d(TAG, "connect responseCode is not a right code: " + responseCode);
            }
            connection.disconnect();
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            Log.d(TAG, "getHttpConnectionData has a exception: " + e.getMessage());
        }
        return haveReadBytes;
    }

    /**
     * Form-encoded request carrying the Connection and Content-Type headers plus the optional
     * token header. Any failure is logged and gives null, as does a status other than 200.
     */
    public static byte[] getHttpConnectionDataWithToken(String url,String requestType,String param,String token){
        byte[] haveReadBytes = null;
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "getHttpConnectionDataWithToken: uri " + url);
            Log.d(TAG, "connect params: " + param);
            URL url2 = new URL(url);
            connection = (HttpURLConnection) url2.openConnection();
            connection.setRequestMethod(requestType);
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The token header is set only for a non-empty token. An empty token still sends the
            // request.
            if (!StringUtil.isEmpty(token)) {
                connection.setRequestProperty("lenovoIDToken", token);
            } else {
                Log.d(TAG, "lenovo ID Token is empty: ");
            }
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            connection.setDoInput(true);

            if (!StringUtil.isEmpty(param)) {
                connection.setDoOutput(true);

                try {
                    OutputStream outputStream = connection.getOutputStream();
                    DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                    dataOutputStream.write(param.getBytes());

                    dataOutputStream.flush();
                    dataOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }

            int responseCode = connection.getResponseCode();
            Log.d(TAG, "connect responseCode: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                haveReadBytes = IOOperationUtil.readStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
            } else {
                Log.d(TAG, "connect responseCode is not a right code: " + responseCode);
            }
            connection.disconnect();
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            Log.d(TAG, "getHttpConnectionDataWithToken has a exception: " + e.getMessage());
        }
        return haveReadBytes;
    }

    /**
     * Sends each paramMap entry as a text part, then all RecordBean buffers joined into one file
     * part named rvd, and returns the response body on 200. It returns null for a status other
     * than 200, for a body write failure and for any other exception.
     */
    public static byte[] uploadRVDData(String url, Map<String, String> paramMap, List<RecordBean> buffers){
        byte[] haveReadBytes = null;
        HttpURLConnection connection = null;
        try {
            Log.d(TAG, "uploadRVDData: uri " + url);
            Log.d(TAG, "uploadRVDData: param " + paramMap);
            URL url2 = new URL(url);
            connection = (HttpURLConnection) url2.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", generateContentType(boundary, CHARSET));
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setReadTimeout(8000);
            connection.setConnectTimeout(8000);
            try {
                OutputStream outputStream = connection.getOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(outputStream);
                VoiceDataFilterOutputStream voiceDataFilterOutputStream = new VoiceDataFilterOutputStream(CHARSET,dataOutputStream);
                // Parts follow the map's iteration order. A null value makes writeBytes throw
                // NullPointerException, and the inner catch turns that into a null return.
                Iterator<String> keys = paramMap.keySet().iterator();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = paramMap.get(key);
                    Log.d(TAG, "uploadRVDData: key "+key );
                    Log.d(TAG, "uploadRVDData: value "+value );
                    voiceDataFilterOutputStream.writeBytes(PREFIX);
                    voiceDataFilterOutputStream.writeBytes(boundary);
                    voiceDataFilterOutputStream.writeBytes(LINEND);
                    voiceDataFilterOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + LINEND);
                    voiceDataFilterOutputStream.writeBytes("Content-Type: text/plain; charset=" + CHARSET + LINEND);
                    voiceDataFilterOutputStream.writeBytes("Content-Transfer-Encoding: 8bit" + LINEND);
                    voiceDataFilterOutputStream.writeBytes(LINEND);
                    voiceDataFilterOutputStream.writeBytes(value);
                    voiceDataFilterOutputStream.writeBytes(LINEND);
                }
                voiceDataFilterOutputStream.writeBytes(PREFIX);
                voiceDataFilterOutputStream.writeBytes(boundary);
                voiceDataFilterOutputStream.writeBytes(LINEND);
                // All recorded buffers go into this one file part, whose content type is
                // application/octet-stream.
                voiceDataFilterOutputStream.writeBytes("Content-Disposition: form-data; name=\"" + "rvd\"" + "; filename=\"trigger.dat\"" + LINEND);
                voiceDataFilterOutputStream.writeBytes("Content-Type: application/octet-stream" + LINEND);
                voiceDataFilterOutputStream.writeBytes(LINEND);
                // Each buffer adds only the first getCapacity() bytes of getVoiceData(), written
                // through FilterOutputStream's three-argument write, which lets an IOException
                // through. For two records with capacities 320 and 160, the file part holds 480
                // bytes.
                for (int i = 0; i<buffers.size(); i++) {
                    RecordBean data = buffers.get(i);
                    voiceDataFilterOutputStream.write(data.getVoiceData(),0,data.getCapacity());
                }
                // CRLF ends the file part, and --boundary-- CRLF then closes the whole body.
                voiceDataFilterOutputStream.writeBytes(LINEND);
                voiceDataFilterOutputStream.writeBytes(PREFIX);
                voiceDataFilterOutputStream.writeBytes(boundary);
                voiceDataFilterOutputStream.writeBytes(PREFIX);
                voiceDataFilterOutputStream.writeBytes(LINEND);
                // The filter stream is never closed here. Flushing and closing the
                // DataOutputStream is what ends the body.
                dataOutputStream.flush();
                dataOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                connection.disconnect();
                return null;
            }
            // Reached only when the body was written, because a write failure returns above.
            int responseCode = connection.getResponseCode();
            Log.d(TAG, "uploadRVDData responseCode: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                haveReadBytes = IOOperationUtil.readStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
            } else {
                Log.d(TAG, "uploadRVDData responseCode is not a right code: " + responseCode);
            }
            // The socket is released on success. The catch below releases it on failure.
            connection.disconnect();
        } catch (Exception e) {
            if (connection != null) {
                connection.disconnect();
            }
            Log.d(TAG, "uploadRVDData has a exception: " + e.getMessage());
        }
        return haveReadBytes;

    }
}

/*
 * Wraps the speech service's HTTP API in static calls: speech recognition of audio chunks, device
 * registration, contact and app-setting sync, voice-data upload, log upload and server pings. Most
 * requests build form fields from a PostParam, then sign them with a millisecond timestamp, a
 * device id and a key from SecUtil, then post them and read a JSON status or a plain-text body.
 * Two static fields are shared between calls. lastUseIP is set by a successful ping and makes the
 * recognition methods target that host instead of the default URL. httpClient is kept open across
 * the chunks of one utterance in asrForHttpClient and released after the last chunk or any
 * failure.
 */
package com.lenovo.lasf.speech.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.text.TextUtils;

import com.lenovo.lasf.bean.RecordBean;
import com.lenovo.lasf.speech.LasfConstant;
import com.lenovo.lasf.speech.LenovoSTT;
import com.lenovo.lasf.speech.LenovoSpeechRecognizer;
import com.lenovo.lasf.util.HttpConnectUtil;
import com.lenovo.lasf.util.IOOperationUtil;
import com.lenovo.lasf.util.LasfLogger;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.NameValueUtil;
import com.lenovo.lasf.util.SPUtil;
import com.lenovo.lasf.util.SharedPreferencesUtils;
import com.lenovo.lasf.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Holds no instance state; every method is static and works through the two static fields below.
 */
public class LasfClient {

    private static final String TAG = "LasfClient";
    /**
     * Created lazily by asrForHttpClient and reused for the following chunks. It is closed and set
     * to null after a final fragment or any exception, so the next utterance builds a new client.
     */
    private static AndroidHttpClient httpClient;

    /**
     * Host that last answered a ping with status "success". It stays null until then and is reset
     * to null when a ping response parses but reports another status. A ping that throws leaves it
     * as it was.
     */
    private static String lastUseIP;

    /**
     * 发送Asr请求
     *
     * @param databuffer
     *            每次送出的音频数据
     * @param lastFrag
     *            是否最后一帧
     * @param uid
     *            用户ID
     * @param pidx
     *            多次上传的包序号
     * @param ixid
     *            交互ID
     * @param use16k
     *            是否采用16k采样频率
     * @return 识别后的文字信息
     * @throws Exception
     *             异常信息
     */
    public static String asr(String city, final Context context, final String domain, final long uid, final boolean lastFrag,
            final byte[] databuffer, final int pidx, long ixid, final boolean use16k, final String appNO, final String authToken)
            throws Exception {
        // With no pinged host the context's default recognition URL is used; otherwise the URL is
        // built around the remembered host.
        String ip = lastUseIP;
        if (lastUseIP == null) {
            ip = LasfConstant.URL_ASR(context);
        } else {
            ip = LasfConstant.URL_ASR(context, ip);
        }
        try {

            PostParam postParam = new PostParam();

            postParam.uid = uid;
            postParam.pidx = pidx;
            postParam.ixid = ixid;

            // Only the final chunk sets over to 1; earlier chunks keep PostParam's default value.
            if (lastFrag) {
                postParam.over = 1;
            }
            postParam.app = appNO;
            // The rate goes into the audio format field, e.g. use16k true gives
            // "audio/L16;rate=16000", false gives "audio/L16;rate=8000".
            int sampleRate = use16k ? 16000 : 8000;

            postParam.auf = "audio/L16;rate=" + sampleRate;

            NameValueUtil nameValues = postParam.toFormParams();

            // Signing fields are added after the PostParam fields, so every chunk carries a fresh
            // timestamp and key.
            useKeyAndSecret(nameValues);

            // A null or empty domain sends scene "iat" with no vdm. Any other domain sends scene
            // "cmd" and passes the domain as vdm.
            if (domain == null || domain.length() == 0) {
                nameValues.put("sce", "iat");
            } else {
                nameValues.put("sce", "cmd");
                nameValues.put("vdm", "" + domain);
            }
            // city is added only when it is non-empty; asrResponse never sends it.
            if (!TextUtils.isEmpty(city)) {
                nameValues.put("city", city);
            }
            String paramsDataStr = nameValues.toString();

            LasfLogger.d(TAG,
                    "call asr(domain=" + domain + ", uid=" + uid + ", isLast=" + lastFrag + ", databuffer[len]=" + databuffer.length
                            + ", pidx=" + pidx + ", ixid=" + ixid + ", app=" + appNO + "\r\n");
            String resultStr = null;
            byte[] data = HttpConnectUtil.getHttpAsrData(ip, paramsDataStr, lastFrag, databuffer, authToken);
            // A reply whose first byte is not -1 is decoded as UTF-8 text. A one-byte reply
            // holding -1 becomes the string "-1". A longer reply starting with -1, or a null
            // reply, makes the method return null. For example {-1} gives "-1" and {-1, 5} gives
            // null.
            if (data != null && data[0] != -1) {
                resultStr = new String(data, "UTF-8");
                Log.d(TAG, "pidx: " + pidx + ",resultStr : " + resultStr);
            } else if (data != null && data.length == 1) {
                resultStr = "-1";
            }
            return resultStr;
        } catch (Exception e) {
            // Failures reach the caller unchanged; nothing is retried and lastUseIP is not
            // touched.
            throw e;
        }

    }

    /**
     * This is the online log interface.
     *
     * @param logss
     */

    public static void log(final String logss) {
        Log.d(TAG, "log: ");

        // step 1:
        // Compress the data.
        MultipartEntity reqEntity = new MultipartEntity();

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        GZIPOutputStream gos = null;
        try {
            gos = new GZIPOutputStream(bos);
            gos.write(logss.getBytes("UTF-8"));
            gos.finish();
            bos.toByteArray();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } finally {
            try {
                gos.close();
                bos.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // step 2:
        // Upload it.
        try {
            // The body posted is the original logss text, not the gzip buffer built above. The URL
            // comes from the shared static context, so that context must already be set.
            String appUrl = LasfConstant.URL_LOG(LenovoSTT.sContext);
            byte[] dataArray = HttpConnectUtil.getHttpConnectionData(appUrl, "POST", logss);
            String resultStr = new String(dataArray, "UTF-8");
            // Any failure in the upload is only printed and logged, so callers never see an
            // exception from this method.
            LasfLogger.i(TAG, "reponse:" + resultStr);
        } catch (Exception e) {
            e.printStackTrace();
            LasfLogger.i(TAG, "" + e.getMessage());
        }
    }

    /**
     * Sends one recognition chunk as a multipart POST through the shared Apache client instead of
     * HttpConnectUtil. It adds the speaker-info, recording and one-shot flags and returns the
     * response body as text. Any status other than 200 becomes an exception.
     */
    public static String asrForHttpClient(boolean needSpeakerInfo, final Context context, final String domain, final long uid,
            final boolean lastFrag,
            final byte[] databuffer, final int pidx, long ixid, final boolean use16k, final String appNO, final String authToken)
            throws Exception {
        String ip = lastUseIP;
        if (lastUseIP == null) {
            ip = LasfConstant.URL_ASR(context);
        } else {
            ip = LasfConstant.URL_ASR(context, ip);
        }
        try {

            // The first chunk of an utterance creates the client with the given user agent. It
            // uses 8000 ms connect and read timeouts; later chunks reuse it.
            if (httpClient == null) {
                httpClient = AndroidHttpClient.newInstance("LeVoice");
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 8000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 8000);
            }

            MultipartEntity reqEntity = new MultipartEntity();

            PostParam postParam = new PostParam();

            postParam.uid = uid;
            postParam.pidx = pidx;
            postParam.ixid = ixid;

            if (lastFrag) {
                postParam.over = 1;
            }
            postParam.app = appNO;
            int sampleRate = use16k ? 16000 : 8000;

            postParam.auf = "audio/L16;rate=" + sampleRate;

            // The list form of the parameters lets the list overload of useKeyAndSecret append
            // stm, did and key. The final string is URL-encoded in one pass.
            List<NameValuePair> paramList = postParam.toFormParamsClient();

            useKeyAndSecret(paramList);

            if (domain == null || domain.length() == 0) {
                paramList.add(new BasicNameValuePair("sce", "iat"));
            } else {
                paramList.add(new BasicNameValuePair("sce", "cmd"));
                paramList.add(new BasicNameValuePair("vdm", "" + domain));
            }

            // speakerinfo=true is sent only when requested. The same flag later decides whether
            // the upload time is stored.
            if (needSpeakerInfo) {
                paramList.add(new BasicNameValuePair("speakerinfo", "true"));
            }
            // The stored recording setting is read on every chunk and sent as isRecord. A change
            // takes effect from the next chunk.
            String isRecording = SharedPreferencesUtils.getString(context, "cloud_record_data", "savefile");
            paramList.add(new BasicNameValuePair("isRecord", isRecording));

            // When the recognizer singleton reports one-shot mode, the field oneshot is sent with
            // value "0"; otherwise it is left out.
            if (LenovoSpeechRecognizer.getInstance().isOneShot()) {
                paramList.add(new BasicNameValuePair("oneshot", "0"));
                Log.d(TAG, "asr, oneshot false - 0");
            }

            // The form fields go as a UTF-8 text/plain part named "param-data". The raw audio
            // bytes go as a part named "voice-data" with file name "voice.dat".
            String paramsDataStr = URLEncodedUtils.format(paramList, "UTF-8");
            reqEntity.addPart("param-data",
                    new StringBody(paramsDataStr, "text/plain", Charset.forName("UTF-8")));

            reqEntity.addPart("voice-data", new ByteArrayBody(databuffer,
                    "application/i7-voice", "voice.dat"));

            HttpPost httpPost = new HttpPost(ip);

            // The final chunk asks the server to close the connection, matching the finally block
            // that closes the client after the last fragment. Earlier chunks keep it alive for
            // reuse.
            if (lastFrag) {
                httpPost.setHeader("Connection", "close");
            } else {
                httpPost.setHeader("Connection", "keep-alive");
            }
            // The token header is sent only when a non-empty token is given.
            if (!StringUtil.isEmpty(authToken)) {
                httpPost.setHeader("lenovoIDToken", authToken);
            }

            httpPost.setEntity(reqEntity);

            LasfLogger.d(TAG,
                    "call asr(domain=" + domain + ", uid=" + uid + ", isLast=" + lastFrag + ", databuffer[len]=" + databuffer.length
                            + ", pidx=" + pidx + ", ixid=" + ixid + ", app=" + appNO + "\r\n");
            Log.d(TAG, "start request: ");
            // Above, we just formatted our data into a postentity. Below, we
            // send it.
            HttpResponse httpResponse = httpClient.execute(httpPost);

            int statusCode = httpResponse.getStatusLine().getStatusCode();

            Log.d(TAG, "statusCode: " + statusCode);
            // For a non-200 status the error body is read and logged, then a generic exception is
            // thrown. The catch below then closes and discards the client.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                byte[] data = IOOperationUtil.readStream(httpResponse.getEntity().getContent());
                Log.d(TAG, "string: " + new String(data, "utf-8"));
                throw new Exception("asr server error");
            }

            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            // BasicResponseHandler returns the body as a string. A 200 status always passes its
            // status check here.
            String response = responseHandler.handleResponse(httpResponse);

            // The upload time is saved only when the last chunk of a speaker-info request
            // succeeds. Failed or intermediate chunks leave the previous value.
            if (lastFrag && needSpeakerInfo) {
                SharedPreferencesUtils.saveLong(context, "uploadTime", System.currentTimeMillis());
            }

            LasfLogger.d(TAG, "success request,URI is: " + httpPost.getURI());
            LasfLogger.d(TAG, "response content is: " + response);

            return response;

        } catch (Exception e) {
            // On any failure the client is closed and cleared before rethrowing, so a broken
            // connection is never reused by the next chunk.
            if (httpClient != null) {
                Log.w(TAG, " to close http client for exception");
                httpClient.close();
                httpClient = null;
            }
            Log.e(TAG, "asrForHttpClient error: ", e);
            throw e;
        } finally {
            // Runs after both success and failure. On a final fragment it releases the client even
            // after a successful return; if the catch already cleared it, this is skipped.
            if (httpClient != null && lastFrag) {
                Log.w(TAG, " to close http client for last");
                httpClient.close();
                httpClient = null;
            }
        }

    }

    /**
     * 服务器连接
     *
     * @return 成功返回服务器uid 失败抛出异常
     * @throws Exception
     */
    public static long connect(final Context context) throws Exception {
        // Registers the device and returns the uid from the server. A status other than "success"
        // (case is ignored) gives an IllegalStateException. A success reply without a numeric uid
        // fails in getLong.
        try {
            Log.d(TAG, "connect: ");
            PostParam postParam = new PostParam();
            NameValueUtil nameValues = new NameValueUtil();
            nameValues.put("dtp", postParam.dtp);
            nameValues.put("ver", postParam.ver);
            nameValues.put("dev", postParam.dev);

            useKeyAndSecret(nameValues);

            String paramsDataStr = nameValues.toString();

            byte[] data = HttpConnectUtil.getHttpConnectionData(LasfConstant.URI_CONNECT(context), "POST", paramsDataStr);

            String resultStr = new String(data, "UTF-8");
            Log.d(TAG, " resultStr : " + resultStr);
            JSONObject json = new JSONObject(resultStr);
            String status = json.optString("status");
            if ("success".equalsIgnoreCase(status)) {
                long uid = json.getLong("uid");
                // The uid is stored before returning, so later code can read it from SPUtil under
                // "uid".
                SPUtil.putLong("uid", uid);
                return uid;
            } else {
                throw new IllegalStateException("状态不正确");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends the same registration fields as connect, but through request(), which adds logging and
     * checks the HTTP status. It returns the whole success JSON instead of extracting and storing
     * the uid.
     */
    public static JSONObject connectForJson(final Context context) throws Exception {
        try {
            PostParam postParam = new PostParam();

            String url = LasfConstant.URI_CONNECT(context);

            NameValueUtil nameValues = new NameValueUtil();
            nameValues.put("dtp", postParam.dtp);
            nameValues.put("ver", postParam.ver);
            nameValues.put("dev", postParam.dev);

            useKeyAndSecret(nameValues);

            String response = request(url, nameValues.toString(), "POST");

            JSONObject json = new JSONObject(response);
            String status = json.optString("status");

            if ("success".equalsIgnoreCase(status)) {
                return json;
            } else {
                throw new IllegalStateException("状态不正确");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 同步联系人给服务器
     *
     * @param uid
     * @param contacts
     * @return
     * @throws Exception
     */
    public static JSONObject syncContacts(final Context context, final long uid, String[] contacts)
            throws Exception {
        // Signs first, then adds the contacts as a JSON array string. Success returns the server
        // JSON; any other status becomes an IOException.
        try {
            Log.d(TAG, "syncContacts: ");
            PostParam postParam = new PostParam();
            NameValueUtil nameValues = new NameValueUtil();
            nameValues.put("dtp", postParam.dtp);
            nameValues.put("uid", "" + uid);
            nameValues.put("ver", postParam.ver);
            nameValues.put("dev", postParam.dev);

            useKeyAndSecret(nameValues);

            nameValues.put("contacts", convertArrar2Str(contacts));

            String paramsDataStr = nameValues.toString();

            byte[] data = HttpConnectUtil.getHttpConnectionData(LasfConstant.URI_SYNC_CONTACT(context),
                    "POST", paramsDataStr);
            String resultStr = new String(data, "UTF-8");
            Log.d(TAG, " resultStr : " + resultStr);
            JSONObject json = new JSONObject(resultStr);
            String status = json.optString("status");
            if ("success".equalsIgnoreCase(status)) {
                return json;
            } else {
                throw new IOException("同步联系人失败");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Each call takes a new millisecond timestamp and derives key from the device id and that
     * timestamp. stm, did and key always travel together, and a key only matches its own stm.
     */
    private static void useKeyAndSecret(NameValueUtil nameValues) {
        PostParam postParam = new PostParam();
        long timeStamp = System.currentTimeMillis();
        String key = SecUtil.genKey(postParam.did, timeStamp);
        nameValues.put("stm", "" + timeStamp);
        nameValues.put("did", "" + postParam.did);
        nameValues.put("key", "" + key);
    }

    /**
     * Same signing as above for the Apache parameter list; add appends, so it should be called
     * once per request.
     */
    private static void useKeyAndSecret(List<NameValuePair> nameValues) {
        PostParam postParam = new PostParam();
        long timeStamp = System.currentTimeMillis();
        String key = SecUtil.genKey(postParam.did, timeStamp);
        nameValues.add(new BasicNameValuePair("stm", "" + timeStamp));
        nameValues.add(new BasicNameValuePair("did", "" + postParam.did));
        nameValues.add(new BasicNameValuePair("key", "" + key));
    }

    /**
     * Signs with an explicit device id instead of the one a default PostParam supplies.
     */
    private static void useKeyAndSecret(NameValueUtil nameValues, String did) {
        long timeStamp = System.currentTimeMillis();
        String key = SecUtil.genKey(did, timeStamp);
        nameValues.put("stm", "" + timeStamp);
        nameValues.put("did", "" + did);
        nameValues.put("key", "" + key);
    }

    /**
     * 将string[]转成["xxx","yyy"]这样的格式
     *
     * @param array
     * @return
     */
    private static String convertArrar2Str(String[] array) {
        // Builds a JSON array text by appending each element in order, e.g. {"Ann","Bo"} becomes
        // ["Ann","Bo"]. An empty array gives []. The array must not be null, since its length is
        // read.
        JSONStringer jsonStringer = new JSONStringer();
        try {
            jsonStringer.array();
            for (int i = 0; i < array.length; i++) {
                jsonStringer.value(array[i]);
            }
            jsonStringer.endArray();
        } catch (JSONException e) {

        }
        return jsonStringer.toString();
    }

    /**
     * 将多联系人的json字符串解析成list
     *
     * @param multitContactStr
     * @return
     */
    public static List<String> getMutilContacts(String multitContactStr) {
        // Parses a JSON array text into a list of strings, with each element read through
        // getString. If the text is not a valid array the JSONException is swallowed and the list
        // is returned as filled so far, for example empty.
        List<String> multiContactList = new ArrayList<String>();
        JSONArray multiContactArray = null;
        try {
            multiContactArray = new JSONArray(multitContactStr);
            for (int i = 0; i < multiContactArray.length(); i++) {
                String contact = multiContactArray.getString(i);
                multiContactList.add(contact);
            }
        } catch (JSONException e) {
        }

        return multiContactList;
    }

    public static String request(String url, String params, final String requestMethod) throws Exception {
        // Passes a fixed placeholder as ignoreContent, so callers that have nothing to hide from
        // the log can use the short form.
        return request(url, params, requestMethod, "被忽略的内容");
    }

    /**
     * params is body,ignoreContent is ignore content
     * @param url
     * @param params
     * @param requestMethod
     * @param ignoreContent
     * @return
     * @throws Exception
     */
    public static String request(String url, String params, final String requestMethod, String ignoreContent)
            throws Exception {

        // The log item is opened before the connection. Each exit closes it, either with the
        // status and body or with the exception.
        HttpLogItem item = HttpLogItem.make();

        try {

            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();

            conn.setRequestMethod(requestMethod);

            // Every request is a single form-urlencoded exchange with the connection closed
            // afterwards. A server that is silent for 8000 ms on connect or read raises an
            // exception.
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setReadTimeout(8000);
            conn.setConnectTimeout(8000);

            conn.setDoInput(true);

            // Logged before the body is written, while the request headers can still be read.
            item.write(conn, ignoreContent);

            // A body is written only when params is non-empty, so a GET with null params sends
            // just the headers. The bytes use the platform default charset.
            if (!TextUtils.isEmpty(params)) {
                conn.setDoOutput(true);
                OutputStream out = null;
                try {
                    out = conn.getOutputStream();
                    DataOutputStream dop = new DataOutputStream(out);
                    dop.write(params.getBytes());
                    dop.flush();
                    dop.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }

            // Reading the response code performs the exchange; connection errors surface here as
            // exceptions.
            int responseCode = conn.getResponseCode();

            Log.d(TAG, "connect responseCode: " + responseCode);

            // Only status 200 with a non-empty body returns text, decoded with the platform
            // default charset. A 200 with an empty body and any other status both throw, and the
            // catch records them on the log item before rethrowing.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = conn.getInputStream();
                byte[] data = IOOperationUtil.readStream(inputStream);
                if (inputStream != null) {
                    inputStream.close();
                }
                if (data != null && data.length > 0) {
                    String response = new String(data);

                    LasfLogger.d(TAG, "success request------->URI" + "\r\n" + url + "\r\n");
                    LasfLogger.d(TAG, "response content is" + "\r\n" + response);
                    item.close(responseCode, response);
                    return response;
                } else {
                    throw new Exception("request fail,data is empty");
                }

            } else {
                throw new Exception("connect responseCode is not right code " + responseCode);
            }

        } catch (Exception e) {
            item.close(e);
            LasfLogger.w(TAG, "fail request------->URI" + "\r\n" + url + "\r\n");
            LasfLogger.w(TAG, "fail detail:", e);
            throw e;
        }

    }

    /**
     * Works like asr but sends no city and decodes the whole reply as UTF-8 with no check for a -1
     * marker. A null reply fails in the String constructor and is rethrown.
     */
    public static String asrResponse(final Context context, final String domain, final long uid, final boolean isLast,
            final byte[] databuffer, final int pidx, long ixid, final boolean use16k, final String appNO, final String authToken)
            throws Exception {
        String IP = lastUseIP;
        if (lastUseIP == null) {
            IP = LasfConstant.URL_ASR(context);
        } else {
            IP = LasfConstant.URL_ASR(context, IP);
        }

        try {
            PostParam postParam = new PostParam();

            postParam.uid = uid;
            postParam.pidx = pidx;
            postParam.ixid = ixid;

            if (isLast) {
                postParam.over = 1;
            }
            postParam.app = appNO;
            int sampleRate = use16k ? 16000 : 8000;

            postParam.auf = "audio/L16;rate=" + sampleRate;

            NameValueUtil nameValues = postParam.toFormParams();
            useKeyAndSecret(nameValues);

            if (domain == null || domain.length() == 0) {
                nameValues.put("sce", "iat");
            } else {
                nameValues.put("sce", "cmd");
                nameValues.put("vdm", "" + domain);
            }
            String paramsDataStr = nameValues.toString();

            LasfLogger.d(TAG, "call asr(domain=" + domain + ", uid=" + uid + ", isLast=" + isLast + ", databuffer[len]="
                    + databuffer.length + ", pidx=" + pidx + ", ixid=" + ixid + ", app=" + appNO + "\r\n");

            byte[] data = HttpConnectUtil.getHttpAsrData(IP, paramsDataStr, isLast, databuffer, authToken);

            String resultStr = new String(data, "UTF-8");

            Log.d(TAG, " resultStr : " + resultStr);

            return resultStr;
        } catch (Exception e) {
            throw e;
        }

    }

    /**
     * Posts with no body and no headers through HttpConnectUtil. That call returns a map holding
     * the status under "status" and the body under "byte".
     */
    public static String requestForPing(String url) throws Exception {

        HttpLogItem item = HttpLogItem.make();

        try {
            Map<String, Object> hashMap = HttpConnectUtil.getHttpConnectionDataForStatus(url, "POST", null, null);

            int intStatus = (int) hashMap.get("status");

            byte[] data = (byte[]) hashMap.get("byte");

            // The HTTP status is only recorded on the log item; any non-empty body counts as a
            // reply. The caller's JSON check decides whether the ping succeeded.
            if (data != null && data.length > 0) {
                String response = new String(data, "UTF-8");
                LasfLogger.d(TAG, "success request------->URI" + "\r\n" + url + "\r\n");
                LasfLogger.d(TAG, "response content is" + "\r\n" + response);
                item.close(intStatus, response);
                return response;
            } else {
                throw new Exception("request For Ping fail,data is empty");
            }

        } catch (Exception e) {
            item.close(e);
            LasfLogger.w(TAG, "fail request------->URI" + "\r\n" + url + "\r\n");
            LasfLogger.w(TAG, "fail detail:", e);
            throw e;
        }

    }

    /**
     * Return the name of multicontact
     *
     * @param contacts
     * @return
     */
    public static List<String> getMutilContactNames(JSONArray contacts) {
        // A null array gives an empty list. Names are collected in order. If an element is not an
        // object, the failure is logged and the names gathered before it are returned.
        if (contacts == null) {
            return new ArrayList<String>();
        }
        List<String> mutilContactNames = new ArrayList<String>();

        try {
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = contacts.optJSONObject(i);
                String name = contact.optString("name");
                mutilContactNames.add(name);
            }
        } catch (Exception e) {
            Log.w(TAG, "getMutilContactNames error: " + e.getMessage());
        }

        return mutilContactNames;
    }

    /**
     * Maps each contact's name to its number. A repeated name keeps the number of its last
     * occurrence. A null array, or an element that is not an object, stops the loop, and the map
     * is returned as filled so far.
     */
    public static Map<String, String> getMutilContacts(JSONArray contacts) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            for (int i = 0; i < contacts.length(); i++) {
                JSONObject contact = contacts.optJSONObject(i);
                String name = contact.optString("name");
                String number = contact.optString("number");
                map.put(name, number);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Re-pings the remembered host and returns its ping URL. It returns null when no host is
     * remembered or the ping fails or throws; exceptions are not passed on.
     */
    public static String ping(final Context context) {
        try {
            if (lastUseIP != null) {
                return ping(context, lastUseIP);
            }
        } catch (Exception e) {
            // ignored
        }

        return null;

    }

    /**
     * Tries hosts in list order and returns the first ping URL whose reply has status "success",
     * which also becomes lastUseIP. A host that answers with another status is skipped. A host
     * that throws stops the loop and rethrows. For example, with [A, B], an A that replies
     * {"status":"fail"} leads to trying B, but an A that times out never reaches B.
     */
    public static String ping(final Context context, List<String> IPList) throws Exception {
        try {
            Iterator<String> iterator = IPList.iterator();
            while (iterator.hasNext()) {
                String iP = iterator.next();
                String ping = ping(context, iP);

                if (ping != null) {
                    return ping;
                }
            }

        } catch (Exception e) {
            throw e;
        }

        return null;

    }

    /**
     * Builds the ping URL for the host and checks the JSON status of the reply. Success remembers
     * the host and returns the URL. Any other status clears lastUseIP and returns null; exceptions
     * are rethrown with lastUseIP unchanged.
     */
    public static String ping(final Context context, String IP) throws Exception {

        String url = null;
        try {
            url = LasfConstant.URL_PING(context, IP);
            String response = requestForPing(url);

            JSONObject json = new JSONObject(response);
            String status = json.optString("status");
            if ("success".equalsIgnoreCase(status)) {
                lastUseIP = IP;
                return url;
            }
        } catch (Exception e) {
            throw e;
        }

        lastUseIP = null;
        return null;
    }

    /**
     * 查询服务器
     */
    public static void findServer() {
        // Fetches a fixed server address with GET and no body. A non-empty reply is saved in the
        // debug log directory as a file named by the current millisecond time plus "-server.log".
        try {
            String url = "https://speech-service.example";
            String json = request(url, null, "GET");
            if (!TextUtils.isEmpty(json)) {
                String path = LasfConstant.DEBUG_LOG_PATH();
                File file = new File(path, System.currentTimeMillis() + "-server.log");
                FileWriter fileWriter = new FileWriter(file);
                fileWriter.write(json);
                fileWriter.close();
            }
        } catch (Exception e) {
            // Failures, including a missing log directory, are only printed and never reach the
            // caller.
            e.printStackTrace();
        }
    }

    /**
     * 上传RVD声音数据
     *
     * @param context
     * @param rvdDataList
     * @return
     */
    public static String uploadRVDVoiceData(Context context, List<RecordBean> rvdDataList) {
        // Posts recorded voice data together with signed form fields, where the device id from the
        // context is both the PostParam source and the signing id. The method returns the reply
        // text, or null when any step throws.
        String response = null;
        try {
            NameValueUtil nameValues = new NameValueUtil();
            String url = LasfConstant.URI_UPLOAD_TRIGGER_DATA(context);
            PostParam postParam = new PostParam(LasfConstant.getDeviceId(context));
            nameValues.put("dtp", postParam.dtp);
            nameValues.put("ver", postParam.ver);
            nameValues.put("dev", "lenovo.ai.trigger");
            long ixid = postParam.ixid;
            // An interaction id of 0 is replaced by the current time in milliseconds, so each
            // upload carries a non-zero ixid.
            if (ixid == 0) {
                ixid = System.currentTimeMillis();
            }
            nameValues.put("ixid", String.valueOf(ixid));
            nameValues.put("rcn", "hello moto");

            useKeyAndSecret(nameValues, LasfConstant.getDeviceId(context));
            String appName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(appName, 0);
            String version = packageInfo.versionName;
            // The head object holds the platform, package name and version name, each wrapped in a
            // one-element array. For example, SDK level 29 gives platform ["android_29"]. The
            // object is written only to the log.
            int sdkInt = Build.VERSION.SDK_INT;
            String sdkIntStr = "android_" + String.valueOf(sdkInt);
            JSONObject headJsonObject = new JSONObject();
            JSONArray platform = new JSONArray();
            platform.put(sdkIntStr);
            headJsonObject.put("platform", platform);
            JSONArray name = new JSONArray();
            name.put(appName);
            headJsonObject.put("name", name);
            JSONArray versionArray = new JSONArray();
            versionArray.put(version);
            headJsonObject.put("version", versionArray);
            Log.d(TAG, headJsonObject.toString());

            // Only the form fields and the record list are passed to the upload. The reply bytes
            // are decoded with the platform default charset.
            byte[] data = HttpConnectUtil.uploadRVDData(url, nameValues.getNameValueMap(), rvdDataList);
            response = new String(data);

        } catch (Exception e) {
            Log.w(TAG, "uploadRVDVoiceData has a exception: " + e.getMessage());
        }
        return response;
    }

    /**
     * 同步联系人给服务器
     *
     * @param uid
     * @param contacts
     * @return
     * @throws Exception
     */
    public static JSONObject syncWxContacts(final Context context, final long uid, String[] contacts)
            throws Exception {
        try {
            // The PostParam is built from the uid text, and its did is used to sign. The contacts
            // are sent in the wxcontacts field to the same sync URI as syncContacts.
            PostParam postParam = new PostParam("" + uid);
            NameValueUtil nameValues = new NameValueUtil();
            long timeStamp = System.currentTimeMillis();
            String key = SecUtil.genKey(postParam.did, timeStamp);
            nameValues.put("stm", "" + timeStamp);
            nameValues.put("did", "" + postParam.did);
            nameValues.put("key", "" + key);
            nameValues.put("dtp", postParam.dtp);
            nameValues.put("uid", "" + uid);
            nameValues.put("ver", postParam.ver);
            nameValues.put("dev", postParam.dev);
            nameValues.put("wxcontacts", convertArrar2Str(contacts));

            String paramsDataStr = nameValues.toString();

            byte[] data = HttpConnectUtil.getHttpConnectionData(LasfConstant.URI_SYNC_CONTACT(context),
                    "POST", paramsDataStr);
            // An empty or null reply and a non-success status both throw an IOException, so a
            // returned value always has status "success".
            if (data != null && data.length > 0) {
                String resultStr = new String(data);
                JSONObject json = new JSONObject(resultStr);
                String status = json.optString("status");
                if ("success".equalsIgnoreCase(status)) {
                    return json;
                } else {
                    throw new IOException("同步联系人失败");
                }

            } else {
                throw new IOException("同步联系人失败");
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Sends the chosen default music app to the app-sync URI and returns the JSON when status is
     * "success". The request is signed with the did of a default PostParam, not one built from the
     * uid.
     */
    public static JSONObject setDefaultMusicApp(final Context context, final long uid, String defaultMusic)
            throws Exception {
        try {
            PostParam postParam = new PostParam();
            NameValueUtil nameValues = new NameValueUtil();
            postParam.uid = uid;
            long timeStamp = System.currentTimeMillis();
            String key = SecUtil.genKey(postParam.did, timeStamp);
            nameValues.put("stm", "" + timeStamp);
            nameValues.put("did", "" + postParam.did);
            nameValues.put("key", "" + key);
            nameValues.put("dtp", postParam.dtp);
            nameValues.put("uid", "" + uid);
            nameValues.put("ver", postParam.ver);
            nameValues.put("dev", postParam.dev);
            nameValues.put("defaultMusic", defaultMusic);

            String paramsDataStr = nameValues.toString();

            byte[] data = HttpConnectUtil.getHttpConnectionData(LasfConstant.URI_SYNC_APP(context),
                    "POST", paramsDataStr);

            // A null or empty reply and a non-success status both throw an IOException. The parsed
            // reply is logged before its status is checked.
            if (data != null && data.length > 0) {
                String resultStr = new String(data);
                JSONObject json = new JSONObject(resultStr);
                Log.d(TAG, "setDefaultMusicApp: " + json);
                String status = json.optString("status");
                if ("success".equalsIgnoreCase(status)) {
                    return json;
                } else {
                    throw new IOException("设置默认播放器失败");
                }

            } else {
                throw new IOException("设置默认播放器失败");
            }
        } catch (Exception e) {
            throw e;
        }
    }

}

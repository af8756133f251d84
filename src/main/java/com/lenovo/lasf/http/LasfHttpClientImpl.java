/*
 * Sends the speech service's HTTP calls and turns the replies into response objects or plain
 * strings. connect, syncContacts, syncApps, asrLog and the non-chunked path of anv all pass a
 * LasfHttpRequest through request(). request() fetches a map holding "status" and "byte" from
 * HttpConnectUtil and turns any status other than 200 into a LasfHttpException with a numeric
 * code; each caller then decodes the body into its own response type. The NLP, chat, grey-config
 * and keyword queries instead build form-encoded POST bodies by hand and send them through
 * queryUpdate, which logs any failure and yields null. Most of these queries first register for a
 * uid when the stored one is -1 and save it before building the body.
 */
package com.lenovo.lasf.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.lenovo.lasf.speech.LasfConstant;
import com.lenovo.lasf.speech.LenovoSTT;
import com.lenovo.lasf.speech.net.LasfClient;
import com.lenovo.lasf.speech.net.SecUtil;
import com.lenovo.lasf.util.HttpConnectUtil;
import com.lenovo.lasf.util.LasfContactsExpand;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.NameValueUtil;
import com.lenovo.lasf.util.SPUtil;
import com.lenovo.lasf.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class LasfHttpClientImpl implements LasfHttpClient {

    private static String TAG = "LasfHttpClientImpl";

    /**
     * Filled lazily by getPackageInfo and reused afterwards; volatile so a value written by one
     * thread is visible to the others.
     */
    private volatile PackageInfo sPackageInfo;

    protected Context mContext;

    /**
     * Read once at construction. Only queryKeywords reads this field and overwrites it after
     * registering; the other queries read a fresh local uid from LasfConstant on every call.
     */
    private long mUid;

    public LasfHttpClientImpl() {
        // The context comes from the static LenovoSTT.sContext, so it has to be set before this
        // constructor runs.
        mContext = LenovoSTT.sContext;
        mUid = LasfConstant.getUid(mContext);
    }

    /**
     * Returns the map only when it holds both keys and the status is 200. Status codes map to
     * error codes as follows: 204 gives 7, 406 gives 2, 400 gives 4, any other 4xx gives 7, 5xx
     * gives 4, and anything else (such as a 3xx) gives 7. For example, 503 skips the three exact
     * checks, fails the 401–499 range and lands in 500–599, so the code is 4.
     */
    public final Map<String, Object> request(LasfHttpRequest request)
            throws LasfHttpException {

        try {
            Map<String,Object> dataForStatus = HttpConnectUtil.getHttpConnectionData(request, null);
            Log.d(TAG, "dataForStatus: "+ dataForStatus);

            // A null map or a missing key is reported as a network failure, using the one-argument
            // constructor with no explicit code.
            if (dataForStatus == null ||!dataForStatus.containsKey("status")||!dataForStatus.containsKey("byte")) {
                throw new LasfHttpException("can't connect network");
            }
            // The value is cast and unboxed, so a non-Integer status throws ClassCastException and
            // a null status throws NullPointerException; neither is a LasfHttpException, so both
            // pass the catch below unchanged.
            int responseStatus =(Integer) dataForStatus.get("status");

            if (HttpURLConnection.HTTP_OK != responseStatus) {
                if (HttpURLConnection.HTTP_NO_CONTENT == responseStatus) {// 204__成功，但是没有返回值
                    throw new LasfHttpException("warning!! http status: "
                            + responseStatus, 7);
                } else if (HttpURLConnection.HTTP_NOT_ACCEPTABLE == responseStatus) {// 406
                    throw new LasfHttpException("warning!! http status: " + responseStatus,
                            2);
                } else if (HttpURLConnection.HTTP_BAD_REQUEST == responseStatus) { // 400
                    throw new LasfHttpException("warning!! http status: "
                            + responseStatus, 4);
                } else if (responseStatus > 400 && responseStatus < 500) {
                    throw new LasfHttpException("warning!! http status: "
                            + responseStatus, 7);
                } else if (responseStatus >= 500 && responseStatus < 600) {
                    throw new LasfHttpException("warning!! http status: "
                            + responseStatus, 4);
                } else {
                    throw new LasfHttpException("warning!! http status: "
                            + responseStatus, 7);
                }
            }

            return  dataForStatus;
        } catch (LasfHttpException e) {
            throw e;
        }
    }

    @Override
    public LasfHttpResponse connect(LasfHttpRequest request) throws LasfHttpException {

        try {
            Map<String,Object> dataForConnect = request(request);
            byte[]data = (byte[])dataForConnect.get("byte");
            // A 200 reply with no body still fails here.
            if (data == null|| data.length<=0) {
                throw new LasfHttpException("first connect fail,data is empty");
            }
            // The bytes are decoded with the platform's default charset, and the same is done in
            // every method below.
            String resultString = new String(data);
            return new LasfHttpResponseConnect(resultString);
        } catch (LasfHttpException e) {
            throw e;
        }
    }

    @Override
    public LasfHttpResponse syncContacts(LasfHttpRequest request) throws LasfHttpException {

        try {
            // Follows the same check-and-decode steps as connect, but wraps the body in
            // LasfHttpResponseSyncContacts.
            Map<String,Object> data = request(request);
            byte[]byteData = (byte[])(data.get("byte"));
            if (byteData == null|| byteData.length<=0) {
                throw new LasfHttpException("syncContacts connect fail,data is empty");
            }
            String resultString = new String(byteData);
            return new LasfHttpResponseSyncContacts(resultString);
        } catch (LasfHttpException e) {
            throw e;
        }


    }

    @Override
    public LasfHttpResponse syncApps(LasfHttpRequest request) throws LasfHttpException {

        try {
            Map<String,Object> data = request(request);
            byte[]byteData = (byte[])(data.get("byte"));
            if (byteData == null|| byteData.length<=0) {
                throw new LasfHttpException("syncApps connect fail,data is empty");
            }
            String resultString = new String(byteData);
            // Unlike its sibling methods, this returns the base LasfHttpResponse type rather than
            // a dedicated subclass.
            return new LasfHttpResponse(resultString);
        } catch (LasfHttpException e) {
            throw e;
        }
    }

    @Override
    public LasfHttpResponse asrLog(LasfHttpRequest request) throws LasfHttpException {
        try {
            Map<String,Object> data = request(request);
            byte[]byteData = (byte[])(data.get("byte"));
            if (byteData == null|| byteData.length<=0) {
                throw new LasfHttpException("asrLog connect fail,data is empty");
            }
            String resultString = new String(byteData);
            // The body is wrapped in LasfHttpResponseAsrLog.
            return new LasfHttpResponseAsrLog(resultString);
        } catch (LasfHttpException e) {
            throw e;
        }
    }

    /**
     * Lines are joined with no separator, so an input of "a\nb" comes back as "ab".
     */
    private String inputStreamToString(InputStream in) {

        BufferedReader br = new BufferedReader(new InputStreamReader(in));
        String line;
        int zeroLength = 0;
        String data = "";

        try {
            // retry reading up to three times after the stream runs dry
            while (true) {
                line = br.readLine();
                if (line != null) {
                    data += line;
                    continue;
                }

                // The counter is never reset when a line arrives, so it counts every null read,
                // not only consecutive ones. For example, the sequence null, line, null, null
                // returns at the third null after about 200 ms of sleeping.
                if (++zeroLength >= 3) {
                    return data;
                }

                Thread.sleep(100);
            }
        } catch (Exception e) {
            // on error, return what was read so far
        }

        return data;
    }

    /**
     * @param request LasfHttpRequest
     * @return LasfHttpResponse
     * @throws LasfHttpException
     */
    @Override
    public LasfHttpResponse anv(LasfHttpRequest request) throws LasfHttpException {

        int responseStatus = -1;

        Log.i(TAG,"request.isChunked: "+request.isChunked());
        // Non-chunked requests are read completely here. Chunked requests hand the live connection
        // to the response object unread.
        if (!request.isChunked()) {
            try {
                Log.d(TAG, "Create HTTP uri request.");
                Map<String, Object> result = request(request);
                responseStatus = (Integer) result.get("status");
                Log.d(TAG, "HTTP client returns code - " + responseStatus);

                // request() has already thrown for any status other than 200, so on this path
                // responseStatus is 200 when it reaches this point.
                if (HttpURLConnection.HTTP_OK != responseStatus) {
                    if (HttpURLConnection.HTTP_NO_CONTENT == responseStatus) {// 204
                        throw new LasfHttpException("warning!! http status: "
                                + responseStatus, 7);
                    } else if (HttpURLConnection.HTTP_NOT_ACCEPTABLE == responseStatus) {// 406
                        throw new LasfHttpException("warning!! http status: "
                                + responseStatus, 2);
                    } else if (HttpURLConnection.HTTP_BAD_REQUEST == responseStatus) { // 400
                        throw new LasfHttpException("warning!! http status: "
                                + responseStatus, 4);
                    } else if (responseStatus > 400 && responseStatus < 500) {
                        throw new LasfHttpException("warning!! http status: "
                                + responseStatus, 7);
                    } else if (responseStatus >= 500 && responseStatus < 600) {
                        throw new LasfHttpException("warning!! http status: "
                                + responseStatus, 4);
                    } else {
                        throw new LasfHttpException("warning!! http status: "
                                + responseStatus, 7);
                    }
                }


                Log.d(TAG, "Get response content");
                byte[]byteData = (byte[])(result.get("byte"));
                if (byteData == null|| byteData.length<=0) {
                    throw new LasfHttpException("anv connect fail,data is empty");
                }
                String resultString = new String(byteData);
                // The "header" entry is expected to hold a numeric string. If it is null or not a
                // number, Long.valueOf throws NumberFormatException, which nothing here catches,
                // so it reaches the caller unwrapped.
                String lastIxId = (String) result.get("header");
                long lastIx = Long.valueOf(lastIxId);
                Log.d(TAG, "Content: " + resultString);
                return new LasfHttpResponseAnv(resultString, lastIx);

            } finally {
                Log.d(TAG, "Close HTTP client.");
            }
        } else {
            try {
                // Reuses the connection already cached on the request, and throws if the request
                // was aborted after that connection was created.
                HttpURLConnection httpResponse = request.toHttpUriRequest();
                return new LasfHttpResponseAnv(httpResponse);
            } catch (Exception e) {
                // Every failure, including a LasfHttpException from an aborted request, is wrapped
                // in a new LasfHttpException.
                throw new LasfHttpException(e);
            }
        }
    }

    @Override
    public String queryUpdate(String uri, String posts) throws Exception {
        String result = null;

        try {
            byte[]contentByte = HttpConnectUtil.getHttpConnectionData(uri, "POST", posts);

            if(contentByte == null || contentByte.length <= 0){
                throw new Exception("network connect has a exception");
            }

            result = new String(contentByte);

        } catch (Exception e) {
            Log.w(TAG, "except:" + e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * Failures are logged and then thrown to the caller, so a missing or partial outputFilePath
     * is reported.
     */
    @Override
    public void downloadFile(String uri, File outputFilePath) throws Exception {

        try {

            HttpConnectUtil.downloadOnlineDataFile(uri, null, outputFilePath);

        } catch (Exception e) {
            Log.d(TAG, "downloadFile has a exception: " + e.getMessage());
            throw e;
        }

    }

    @Override
    public String downloadFile(String uri) throws Exception {
        String result = null;

        try {

            byte[]contentByte = HttpConnectUtil.getHttpConnectionData(uri, "POST", null);

            if(contentByte == null || contentByte.length <= 0){
                throw new Exception("network connect has a exception");
            }

            result = new String(contentByte);

        } catch (Exception e) {
            throw e;
        }
        return result;
    }

    @Override
    public String requestLasfNlp(String query) throws Exception {
        try {
            /* 如果mUid为-1，则先注册下 */
            long mUid = LasfConstant.getUid(mContext);
            if (mUid == -1) {
                mUid = LasfClient.connect(mContext);
                // Saves the new uid so that later calls find it and do not register again.
                LasfConstant.saveUid(mContext, mUid);
            }

            String uri = LasfConstant.getServerUrl() + "/lasf/nlp";
            String posts = "uid=" + mUid + "&vdm=all&ver=1.2.0&app="
                    + mContext.getPackageName() + "&cmd="
                    + URLEncoder.encode(query, "UTF8");

            return queryUpdate(uri, posts);
        } catch (Exception e) {
            Log.w(TAG, "catched:" + e.getMessage());
            return null;
        }
    }

    @Override
    public String requestLasfNlpWithToken(String query, String token)
            throws Exception {
        try {

            String content = null;
            /* 如果mUid为-1，则先注册下 */
            long mUid = LasfConstant.getUid(mContext);
            String mSource=LasfConstant.getSourceType(mContext);
            if (mUid == -1) {
                mUid = LasfClient.connect(mContext);
                LasfConstant.saveUid(mContext, mUid);
            }

            String uri = LasfConstant.getServerUrl() + "/lasf/nlp";
            String posts = "uid=" + mUid + "&vdm=all&ver=1.2.0&app="
                    + mContext.getPackageName() + "&did=" + LasfConstant.getDeviceId(mContext) + "&cmd="
                    + URLEncoder.encode(query, "UTF8")+"&sourceType="+mSource;

            try {
                byte[]contentByte = HttpConnectUtil.getHttpConnectionDataWithToken(uri, "POST", posts, token);
                if(contentByte == null || contentByte.length <= 0){
                    throw new Exception("network connect has a exception");
                }

                content = new String(contentByte);
                if (content.length() > Integer.MAX_VALUE) {
                    throw new Exception(
                            "queryRuleFileUpdate(),contentLength > Integer.MAX_VALUE");
                }
            } catch (Exception e) {
                Log.w(TAG, "except:", e);
            }
            return content;
        } catch (Exception e) {
            Log.w(TAG, "catched:" + e.getMessage());
            return null;
        }
    }

    @Override
    public String requestLasfNlp(Map<String, String> args) throws Exception {
        try {
            /* 如果mUid为-1，则先注册下 */
            long mUid = LasfConstant.getUid(mContext);
            if (mUid == -1) {
                mUid = LasfClient.connect(mContext);
                LasfConstant.saveUid(mContext, mUid);
            }

            String query = args.get("query");
            String latitude = args.get("latitude");
            String longitude = args.get("longitude");
            String city = args.get("city");

            String uri = LasfConstant.getServerUrl() + "/lasf/nlp";
            String posts = "uid=" + mUid + "&vdm=all&ver=1.2.0&app="
                    + mContext.getPackageName() + "&city=" + URLEncoder.encode(city, "UTF-8")
                    + "&latitude=" + latitude + "&longitude=" + longitude + "&cmd="
                    + URLEncoder.encode(query, "UTF8");

            Log.d(TAG, " uri : " + uri);
            String nlp = queryUpdate(uri, posts);
            Log.d(TAG, " nlp : " + nlp);
            return nlp;
        } catch (Exception e) {
            Log.w(TAG, "catched:" + e.getMessage());
            return null;
        }
    }


    @Override
    public String syncChat(String question, String answer, String engine) throws Exception {

        try {
            /* 如果mUid为-1，则先注册下 */
            long mUid = LasfConstant.getUid(mContext);
            if (mUid == -1) {
                mUid = LasfClient.connect(mContext);
                LasfConstant.saveUid(mContext, mUid);
            }
            final String did = LasfConstant.getDeviceId(mContext);
            // One timestamp feeds both stm and the key computed from it, so the two values sent
            // always match.
            long sTimeStamp = System.currentTimeMillis();

            String uri = LasfConstant.getServerUrl() + "/lasf/sync/chat";
            StringBuilder sb = new StringBuilder();
            sb.append("plf=").append(URLEncoder.encode("android " + Build.VERSION.SDK_INT, "UTF8"));
            sb.append("&pkg=").append(mContext.getPackageName());
            // getPackageInfo throws when the package cannot be found; the catch below then makes
            // the method return null.
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("&pkgv=").append(pinfo.versionName);
            sb.append("&ver=").append("1.2.0");
            sb.append("&dtp=").append(Build.MANUFACTURER).append("_").append(Build.DEVICE);
            sb.append("&did=").append(did);
            sb.append("&uid=").append(mUid);
            sb.append("&dev=").append(LasfConstant.LASF_DEV);
            sb.append("&stm=").append(sTimeStamp);
            sb.append("&key=").append(SecUtil.genKey(did, sTimeStamp));

            if(!StringUtil.isEmpty(question)){
                sb.append("&question=").append(URLEncoder.encode(question, "UTF8"));
            }

            if(!StringUtil.isEmpty(answer)){
                sb.append("&answer=").append(URLEncoder.encode(answer, "UTF8"));
            }

            if(!StringUtil.isEmpty(engine)){
                sb.append("&engine=").append(URLEncoder.encode(engine, "UTF8"));
            }
            return queryUpdate(uri, sb.toString());
        } catch (Exception e) {
            Log.w(TAG, "syncChat error: " + e.getMessage());
        }
        return null;
    }

    @Override
    public JSONObject queryGreyCfg() throws Exception {

        try {
            /* 如果mUid为-1，则先注册下 */
            long mUid = LasfConstant.getUid(mContext);
            if (mUid == -1) {
                mUid = LasfClient.connect(mContext);
                LasfConstant.saveUid(mContext, mUid);
            }
            final String did = LasfConstant.getDeviceId(mContext);
            long sTimeStamp = System.currentTimeMillis();

            String uri = LasfConstant.getServerUrl() + "/lasf/grey";
            StringBuilder sb = new StringBuilder();
            sb.append("plf=").append(URLEncoder.encode("android " + Build.VERSION.SDK_INT, "UTF8"));
            sb.append("&pkg=").append(mContext.getPackageName());
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            sb.append("&pkgv=").append(pinfo.versionName);
            sb.append("&ver=").append("1.2.0");
            sb.append("&dtp=").append(Build.MANUFACTURER).append("_").append(Build.DEVICE);
            sb.append("&did=").append(did);
            sb.append("&uid=").append(mUid);
            sb.append("&dev=").append(LasfConstant.LASF_DEV);
            sb.append("&stm=").append(sTimeStamp);
            sb.append("&key=").append(SecUtil.genKey(did, sTimeStamp));

            String json = queryUpdate(uri, sb.toString());

            // If queryUpdate returned null, building the JSONObject throws, and the catch below
            // returns null.
            JSONObject data = new JSONObject(json);
            String status = data.optString("status");
            if("success".equals(status)) {
                return data;
            }

        } catch (Exception e) {
            Log.w(TAG, "queryGreyCfg error: " + e.getMessage());
        }
        return null;
    }

    @Override
    public JSONObject queryKeywords(String key) throws Exception {
        try {
            Log.d(TAG, "queryKeywords: ");
            String json;
            /* 如果mUid为-1，则先注册下 */
            if (mUid == -1) {
                mUid = LasfClient.connect(mContext);
                LasfConstant.saveUid(mContext, mUid);
            }

            final String did = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            long stm = System.currentTimeMillis();
            String urlStr = LasfConstant.getServerUrl() + "/now_on_tap/p?" +
                    "plf=" + URLEncoder.encode("android " + Build.VERSION.SDK_INT, "UTF8") +
                    "&pkg=" + mContext.getPackageName() +
                    "&pkgv=" + getPackageInfo().versionName +
                    "&ver=" + "1.2.0" +
                    "&dtp=" + Build.MANUFACTURER + "_" +  Build.DEVICE +
                    "&did=" + did +
                    "&uid=" + mUid +
                    "&dev=" + LasfConstant.LASF_DEV +
                    "&stm=" + stm +
                    "&key=" + SecUtil.genKey(did, stm);
            Log.d(TAG, urlStr);
            NameValueUtil post = new NameValueUtil();
            post.put("size", "10");
            post.put("con", key);
            json = queryUpdate(urlStr, post.toString());
            // The reply must parse as JSON with "status" equal to "success"; otherwise the method
            // returns null.
            JSONObject data = new JSONObject(json);
            Log.d(TAG, json);
            String status = data.optString("status");
            if("success".equals(status)) {
                return data;
            }

        } catch (Exception e) {
            Log.e(TAG, ""+e.getMessage());
        }
        return null;
    }

    public void clearLasfContext() {

        try {
            /* 如果mUid为-1，则先注册下 */
            long mUid = SPUtil.getLong("uid", Long.MIN_VALUE);
            if (!LasfContactsExpand.existUid()) {
                mUid = LasfClient.connect(mContext);
                LasfConstant.saveUid(LenovoSTT.sContext, mUid);
            }

            String uri = LasfConstant.getServerUrl() + "/lasf/nlpclear?uid="
                    + mUid;

            Log.d(TAG, " uri : " + uri);
            // The uid travels in the URL, and the POST body is null.
            String result = queryUpdate(uri, null);
            Log.d(TAG, " result : " + result);
            return;
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Looks up the package info on the first successful call and caches it. On failure it logs and
     * returns the cached value, which is null if no lookup has succeeded yet.
     */
    private PackageInfo getPackageInfo () {
        try {
            if(sPackageInfo == null && mContext != null) {
                sPackageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            }
        }catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
        return sPackageInfo;
    }

}

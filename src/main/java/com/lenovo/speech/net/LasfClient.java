/*
 * Builds speech recognition and device registration requests and reads their replies. asr packs
 * audio and settings into a multipart entity in one of two field layouts, sends it through
 * HttpConnectUtil.getHttpAsrData and turns the reply into a string. connect posts a form body
 * signed with SecUtil.genKey, stores the returned uid in preferences and returns it, and otherwise
 * throws LasfException.
 */
package com.lenovo.speech.net;

import android.content.Context;

import com.lenovo.lasf.speech.LasfException;
import com.lenovo.lasf.util.Log;
import com.lenovo.speech.OnlineEngine;
import com.lenovo.speech.util.NameValueUtil;
import com.lenovo.speech.util.SPUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

public class LasfClient {

    private static final int ERROR_SERVER_RETURN = 0x101;
    private static final String TAG = "LasfClient";

    /**
     * Returns the UTF-8 reply, "-1" when the server answered with a non-200 status, or null for a
     * null, empty or otherwise unexpected reply.
     */
    public static String asr(Context context, boolean over, byte[] voiceData, int packageIdx, long ixid, boolean isGlobal, boolean isShortScene, boolean isLasf, boolean isEarTelephone) throws IOException {

        // isLasf also picks the layout below: a JSON param-data part plus voice-data, or one plain
        // text part per field.
        String uri = isLasf ? LasfConstant.URL_ASR(context) : LasfConstant.URL_CLOUD_ASR(context);

        String sampleRate ;
        sampleRate = "16000";

        MultipartEntity part = new MultipartEntity();
        if (isLasf) {

            PostParam param = new PostParam(LasfConstant.getDeviceId(context));
            param.uid = 2020060400001l;
            param.pidx = packageIdx;
            param.ixid = ixid;
            if (over) {
                param.over = 1;
            }

            param.app = "com.lenovo.outer.with.nlp";
            param.auf = "audio/L16;rate=" + sampleRate;

            // useKeyAndSecret adds key, stm and did, which toFormParams leaves out.
            NameValueUtil map = param.toFormParams();
            useKeyAndSecret(map);

            map.put("sce", "cmd");

            String json = map.toString();
            part.addPart("param-data", new StringBody(json, StandardCharsets.UTF_8));
            part.addPart("voice-data", new ByteArrayBody(voiceData, "application/i7-voice", "voice.dat"));
        } else {
// cloudAsr
            part.addPart("scene", new StringBody(isShortScene ? "cmd" : "long", StandardCharsets.UTF_8));
            Log.i(TAG, "is english source : " + isGlobal + " and scene type short : " + isShortScene);
            part.addPart("language", new StringBody(isGlobal ? "english" : "chinese", StandardCharsets.UTF_8));
            part.addPart("sample", new StringBody("1", StandardCharsets.UTF_8));
            part.addPart("audioFormat", new StringBody("speex_16000_16bit_sample", StandardCharsets.UTF_8));
            // The same ixid is sent both as sessionid and as ixid.
            part.addPart("sessionid", new StringBody(String.valueOf(ixid), StandardCharsets.UTF_8));
            part.addPart("ixid", new StringBody(String.valueOf(ixid), StandardCharsets.UTF_8));
            part.addPart("packageid", new StringBody(String.valueOf(packageIdx), StandardCharsets.UTF_8));
            part.addPart("over", new StringBody(over ? "1" : "0", StandardCharsets.UTF_8));
            part.addPart("voice-data", new ByteArrayBody(voiceData, "hello.pcm"));
        }

        String overFlag = over ? "1" : "0";
        String ixidText = String.valueOf(ixid);
        byte[] data = HttpConnectUtil.getHttpAsrData(uri, part, voiceData.length, packageIdx, ixidText, overFlag, isEarTelephone);

        String resultData = null;
        // The data[0] check keeps the one-byte {-1} failure marker from being decoded as text.
        if (data != null && data.length > 0 && data[0] != -1) {
            resultData = new String(data, "UTF-8");
            Log.d(TAG, " resultStr : " + resultData);
        } else if(data != null && data.length == 1 && data[0] == -1) {
            Log.i(TAG, "asr: Err");
            resultData = "-1";
        }
        return resultData;
    }


    /**
     * Throws when there is no body or the status field is not success (case ignored); a missing
     * uid makes getLong throw a JSONException.
     */
    public static long connect(Context context) throws Exception {

        PostParam param = new PostParam();
        long stm = System.currentTimeMillis();
        String did = param.did;

        StringBuilder builder = new StringBuilder();
        builder.append("dtp=").append(param.dtp).append("&");
        builder.append("ver=").append(param.ver).append("&");
        builder.append("dev=").append(param.dev).append("&");
        builder.append("stm=").append(String.valueOf(stm)).append("&");
        builder.append("did=").append(did).append("&");
        // stm and key come from the same stm value, so the key matches the timestamp sent beside
        // it.
        builder.append("key=").append(SecUtil.genKey(did, stm)).append("");

        String uri = LasfConstant.URI_CONNECT(context);

        byte[] data = HttpConnectUtil.getHttpConnectionData(uri, "POST", builder.toString());

        long uid = 0;
        if (data != null && data.length > 0) {
            String responseContent = new String(data);
            Log.d(TAG, "responseContent: " + responseContent);
            JSONObject json = new JSONObject(responseContent);
            if ("success".equalsIgnoreCase(json.optString("status"))) {
                uid = json.getLong("uid");
                // Saved under KEY_UID before returning, so the uid outlives this call.
                SPUtil.putLong(LasfConstant.KEY_UID, uid);
                return uid;
            }
        }

        throw new LasfException("invalid server data", ERROR_SERVER_RETURN);
    }

    /**
     * Key and stm share one now value, so the key always matches the timestamp sent with it.
     */
    private static void useKeyAndSecret(NameValueUtil map) {
        String did = LasfConstant.getDeviceId(OnlineEngine.getInstance().getContext());
        long now = System.currentTimeMillis();

        map.put("key", "" + SecUtil.genKey(did, now));
        map.put("stm", "" + now);
        map.put("did", "" + did);
    }

}

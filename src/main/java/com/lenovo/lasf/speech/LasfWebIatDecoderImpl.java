/*
 * Streams recorded speech to a remote dictation service in chunks and turns the server's JSON
 * replies into partial and final text results. doTask takes each audio stream from the queue and
 * hands it to doOneAsr. It joins the returned texts and records one package per stream, plus an
 * overall success or failure, in the engine log. doOneAsr reads a stream in 4096-byte buffers,
 * uploads each accumulated chunk through LasfClient, and passes any recognized text to the
 * listener. When the server answers "-1", it falls back to the previous reply. Optional debug
 * paths write raw audio under BASE_WORK_PATH, and doOne is a separate single-request path whose
 * task doAbort can cancel.
 */
package com.lenovo.lasf.speech;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.lenovo.lasf.http.LasfHttpClient;
import com.lenovo.lasf.http.LasfHttpRequestAnv;
import com.lenovo.lasf.http.LasfHttpResponseAnv;
import com.lenovo.lasf.speech.model.EngineLog;
import com.lenovo.lasf.speech.model.LasfWebDecoderResult;
import com.lenovo.lasf.speech.net.LasfClient;
import com.lenovo.lasf.util.APNTool;
import com.lenovo.lasf.util.LasfContactsExpand;
import com.lenovo.lasf.util.LasfFactory;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.SPUtil;
import com.lenovo.lasf.util.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class LasfWebIatDecoderImpl extends AbsDecoder {

    private static final String TAG = "LasfWebIatDecoderImpl";
    private Context mContext;

    /**
     * Chosen once, at class load: external storage when it is mounted, otherwise a fixed path
     * under /data. Both debug writers create this directory if it is missing.
     */
    public static final String BASE_WORK_PATH = Environment.getExternalStorageState()
            .equals(Environment.MEDIA_MOUNTED) ?
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/.lasf/pcms" :
            "/data/.lasf/pcms";
    private static String mSavePcmName = BASE_WORK_PATH + "/record.pcm";
    // 是否需要把语音数据写到SD卡
    private boolean IS_NEED_WRITE_ON_SDCARD = false;
    // 是否需要储存整段录音的音频文件
    private boolean IS_NEED_STORAGE_REDIO_RECORD = false;

    /**
     * Assigned only by doOne, so doAbort has a request to cancel only after doOne has run.
     */
    private LasfHttpRequestAnv mRequestingTask;
    /**
     * Starts null and is replaced on every doTask call, so getEngineLog returns null until the
     * first task starts.
     */
    private EngineLog.WebEngineLog mEngineLog;
    /**
     * Reset to the current time for each stream in doTask and passed to doOneAsr as the request
     * id. It stays the same across all chunk uploads of that stream.
     */
    private long ixid;

    public LasfWebIatDecoderImpl(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    public DecoderResult doTask(Config config, StreamQueue sq, PartResultListener listener) throws LasfException {
        // A negative network check fails fast with code 2. Any scene other than "iat" fails with
        // code 4, before any engine log is created.
        if (APNTool.checkNetworkAvailable(getContext()) < 0) {
            Log.w(TAG, "ERROR NETWORK - 9");
            throw new LasfException("can't connect to network", 2);
        } else if (!"iat".equals(config.basic.sce)) {
            throw new LasfException("invalid sce: " + config.basic.sce, 4);
        }

        APNTool.getProxyIP(mContext);

        // initialize engine log
        mEngineLog = new EngineLog.WebEngineLog(config.basic.vdm);
        try {
            StringBuilder builder = new StringBuilder();
            Log.d(TAG, "doTask: before while");
            InputStream in;
            // popStream returning null ends the task. Each stream is decoded as a separate
            // utterance, and its text is appended in queue order.
            while ((in = sq.popStream()) != null) {
                Log.d(TAG, "doTask: in while ");
                ixid = System.currentTimeMillis();
                EngineLog.WebEngineLog.Package enginePakage = new EngineLog.WebEngineLog.Package();// 用于记录
                // engine
                // log
                try {
                    // Every stream starts chunk numbering at 1 and is marked last, so doOneAsr
                    // sends its final upload with the end flag set.
                    String oneResultTxt = doOneAsr(config, in, listener, ixid, 1, true);
                    Log.d(TAG, " one " + oneResultTxt);
                    // A null or empty text from doOneAsr, for example when the server answered
                    // "-1" before any reply, adds nothing and sends no part result.
                    if (oneResultTxt != null && oneResultTxt.length() > 0) {
                        builder.append(oneResultTxt);
                        LasfWebDecoderResult oneResult = LasfWebDecoderResult.make(config, getDecoderName(),
                                LasfWebDecoderResult.PartObject.make(oneResultTxt));
                        listener.onPartResult(oneResult);
                    }
                    enginePakage.finishSuccess(ixid, -1L, -1L);
                } catch (Exception e) {
                    // The package is marked failed and the exception is rethrown. The finally
                    // block still adds it to the log, so a failed stream appears in the log list
                    // before the task aborts.
                    enginePakage.finishFailed(ixid, -1L, -1L);
                    throw e;
                } finally {
                    mEngineLog.pst.add(enginePakage);
                }
            }

            String finalResultTxt = builder.toString();
            Log.d(TAG, " finalResultTxt " + finalResultTxt);

            LasfWebDecoderResult ret = LasfWebDecoderResult.make(config, getDecoderName(),
                    LasfWebDecoderResult.PartObject.make(finalResultTxt));

            // The result is built first, but an empty joined text still fails with code 7. The
            // LasfException catch below then marks the log as failed.
            if (finalResultTxt == null || finalResultTxt.length() == 0) {
                throw new LasfException("iat no content", 7);
            }
            mEngineLog.finishSuccess(ret.scores[0], ret.results[0]);
            return ret;
        } catch (LasfException le) {
            mEngineLog.finishFail();
            throw le;
        } catch (Exception e) {
            mEngineLog.finishFail();
            // Any non-LasfException, such as a runtime error from the listener, is wrapped with an
            // empty message and code 19999 after the log is marked failed.
            LasfException le = new LasfException("", e, 19999);
            throw le;
        }
    }

    /**
     * 分段上传录音数据，返回识别出的文本
     */
    private String doOneAsr(Config config, InputStream in, PartResultListener listener, long ixid, int index,
                            boolean isLast) throws LasfException {
        try {
            Log.d(TAG, "doOneAsr: ");
            // One uid is read per stream and sent with every chunk of that stream.
            long uid = LasfContactsExpand.getUidOrSyncUid();
            String rawTxt = null;
            FileOutputStream fu = null;
            try {
                byte[] data = new byte[1024 * 4];
                int count = 0;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int x = 0;
                String responseContent = null, lastResponseContent = null;
                ArrayList<byte[]> voiceDatas = new ArrayList<>();
                // When enabled, opens a file named with a month-day-hour-minute-second prefix plus
                // "jardata_all". Every chunk is appended to it just before upload, so it holds all
                // audio sent for the stream. If opening fails, the error is only logged and fu
                // stays null, which turns recording off.
                if (IS_NEED_STORAGE_REDIO_RECORD) {
                    try {
                        // 调试接口
                        File fileSavePcm_before;
                        Log.d(TAG, "save flag: " + "true");
                        Calendar mycalendar = Calendar.getInstance();
                        long time = mycalendar.getTimeInMillis();
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd-HHmmss");
                        String filename = simpleDateFormat.format(time) + "jardata" + "_all";
                        String pcmName = BASE_WORK_PATH + "/" + filename + ".pcm";
                        // 确保保存目录存在
                        File path = new File(BASE_WORK_PATH);
                        if (!path.exists()) {
                            path.mkdirs();
                        }
                        fileSavePcm_before = new File(pcmName);
                        Log.d(TAG, " writeVoiceDataOnSDCard Save fileSavePcm_before: " + fileSavePcm_before);
                        if (fileSavePcm_before.exists()) {
                            fileSavePcm_before.delete();
                        }
                        fu = new FileOutputStream(fileSavePcm_before);
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
                boolean is_game_mode = false;
                // Game mode is requested only when the stored "uploadTime" is missing (-1) or at
                // least 1000*60*60*12 = 43,200,000 ms (12 hours) old. This method reads that
                // timestamp but does not update it.
                if (SPUtil.getBoolean("IS_GAME_MODE", false)) {
                    long pre_upload_time = SharedPreferencesUtils.getLong(mContext, "uploadTime",
                            -1);
                    long cur_time = System.currentTimeMillis();
                    if (pre_upload_time == -1 || cur_time - pre_upload_time >= 1000 * 60 * 60 * 12) {
                        is_game_mode = true;
                    }
                }
                while (true) {
                    // read may return fewer bytes than the buffer holds. The loop ends only at end
                    // of stream.
                    if (-1 == (count = in.read(data))) {
                        break;
                    }
                    bos.write(data, 0, count);
                    x += count;
                    // A chunk is uploaded once more than 128 bytes are buffered. A 4096-byte read
                    // uploads at once, while two 100-byte reads upload together as 200 bytes.
                    // Chunks that reach this point are sent with the end flag false.
                    if (x > 128) {
                        byte[] splitPcm = bos.toByteArray();
                        Log.d(TAG, " uid " + uid);
                        if (fu != null) {
                            fu.write(splitPcm, 0, splitPcm.length);
                            fu.flush();
                        }
                        // The previous reply is saved before each request so that a "-1" answer
                        // can fall back to it.
                        lastResponseContent = responseContent;
                        responseContent = LasfClient.asrForHttpClient(is_game_mode, mContext, "", uid, false, splitPcm,
                                index, ixid, true, config.basic.pkg,null);
                        Log.d(TAG, " partial responseContent " + responseContent);
                        // Only a reply other than "-1" advances the chunk index and clears the
                        // buffer. A reply with a missing or empty "rawText" is still accepted but
                        // sends no partial result.
                        if (!"-1".equals(responseContent)) {
                            index++;
                            bos.reset();
                            x = 0;
                            JSONObject iatObj = new JSONObject(responseContent);
                            Object t = iatObj.opt("rawText");
                            if (responseContent != null && responseContent.length() > 0 && t != null &&
                                    !TextUtils.isEmpty(t.toString())) {
                                LasfHttpResponseAnv response = new LasfHttpResponseAnv(responseContent, ixid);
                                LasfWebDecoderResult oneResult = LasfWebDecoderResult.make4PartialResult(config,
                                        getDecoderName(), response.rawResult);
                                listener.onPartResult(oneResult);
                            }
                        } else {
                            // 服务端返回-1时，以上一次的结果作为最终结果
                            if (lastResponseContent != null && lastResponseContent.length() > 0) {
                                JSONObject iatObj = new JSONObject(lastResponseContent);
                                rawTxt = iatObj.getString("rawText");
                                LasfWebDecoderResult oneResult = LasfWebDecoderResult.make(config, getDecoderName(),
                                        LasfWebDecoderResult.PartObject.make(rawTxt));
                                listener.onPartResult(oneResult);
                            }
                            return rawTxt;
                        }
                    }
                }
                // Whatever is left in the buffer after end of stream, possibly zero bytes, goes
                // out as the final upload. The debug file is closed here and again in finally.
                byte[] splitPcm = bos.toByteArray();
                if (fu != null) {
                    fu.write(splitPcm, 0, splitPcm.length);
                    fu.flush();
                    fu.close();
                }
                // The logged bytes are the start of the read buffer, which still holds data from
                // the last successful read.
                Log.d(TAG, "doOneAsr for " + config.lasfWeb.clientPkg + "("
                        + data[0] + ", " + data[1] + ", " + data[2] + ", " + data[3] + ")");
                lastResponseContent = responseContent;
                // Only this request carries isLast, so the server receives the end flag on the
                // last chunk.
                responseContent = LasfClient.asrForHttpClient(is_game_mode, mContext, "", uid, isLast,
                        splitPcm, index, ixid, true, config.basic.pkg,null);
                Log.d("LasfHttpRequest", " lasf responseContent : " + responseContent);
                // This check ignores case, unlike the mid-stream one. getString throws if
                // "rawText" is absent, and the outer catch turns that into a LasfException.
                if (!"-1".equalsIgnoreCase(responseContent)) {
                    if (responseContent != null && responseContent.length() > 0) {
                        JSONObject iatObj = new JSONObject(responseContent);
                        rawTxt = iatObj.getString("rawText");
                        LasfWebDecoderResult oneResult = LasfWebDecoderResult.make(config, getDecoderName(),
                                LasfWebDecoderResult.PartObject.make(rawTxt));
                        listener.onPartResult(oneResult);
                    }
                } else {
                    // A final "-1" falls back to the previous reply's text. Without one, rawTxt
                    // stays null.
                    if (lastResponseContent != null && lastResponseContent.length() > 0) {
                        JSONObject iatObj = new JSONObject(lastResponseContent);
                        rawTxt = iatObj.getString("rawText");
                        LasfWebDecoderResult oneResult = LasfWebDecoderResult.make(config, getDecoderName(),
                                LasfWebDecoderResult.PartObject.make(rawTxt));
                        listener.onPartResult(oneResult);
                    }
                }
                // Writes the collected voice buffers on a background thread. It returns at once
                // when that debug flag is off.
                writeVoiceDataOnSDCard("sms_voicedata", voiceDatas);
            } catch (Exception e) {
                Log.w(TAG, e.getMessage());
                throw new LasfException(e);
            } finally {
                if (fu != null) {
                    try {
                        fu.close();
                    } catch (IOException e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
            }
            // Reached only after the final upload. The mid-stream "-1" return leaves the field as
            // doTask set it.
            this.ixid = ixid;
            return rawTxt;
        } catch (LasfException e) {
            throw e;
        } catch (Exception e) {
            throw new LasfException(e);
        }
    }

    /**
     * haven't use it yet
     */
    @SuppressWarnings("resource")
    private String doOne(Config config, InputStream in, PartResultListener listener) throws LasfException {
        try {
            Log.d(TAG, "doOne: ");
            long uid = LasfContactsExpand.getUidOrSyncUid();
            LasfHttpClient httpClient = LasfFactory.getLasfHttpClient();
            int timeout = config.lasfWeb.timeout;
            Log.d(TAG, "doOne for " + config.lasfWeb.clientPkg);
            mRequestingTask = new LasfHttpRequestAnv(in, uid, config.basic.vdm, config.basic.sce, timeout,
                    config.lasfWeb.clientPkg, config.lasfWeb.clientPkgVer);
            LasfHttpResponseAnv response = (LasfHttpResponseAnv) httpClient.anv(mRequestingTask);
            HttpURLConnection conn = response.getHttpResponse();
            ixid = response.getIxid();
            int status = conn.getResponseCode();
            // Both 200 and 204 are read as a character stream. Every other status maps to a code.
            // For example, 400 gives 4, 404 gives 7, 503 gives 4, and 302 or 600 gives 7.
            if ((HttpURLConnection.HTTP_OK == status) || (HttpURLConnection.HTTP_NO_CONTENT == status)) {
                InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                boolean flag = false;
                StringBuilder builder = new StringBuilder();
                StringBuilder jsonBuilder = new StringBuilder();
                while (true) {
                    int ch = isr.read();
                    if (-1 == ch) {
                        break;
                    }
                    System.out.println("-------++---- " + (char) ch);
                    // Characters with codes 32 and 9, code 125 and code 0 are dropped. Code 123
                    // sets flag, so every later character goes to jsonBuilder instead of the plain
                    // text.
                    if ((32 == ch) || (9 == ch)) {
                        continue;
                    } else if (123 == ch) {
                        flag = true;
                        continue;
                    } else if (125 == ch) {
                        continue;
                    } else if (0 >= ch) {
                        continue;
                    }

                    if (flag) {
                        jsonBuilder.append((char) ch);
                    } else {
                        // Before the switch, each plain character is also sent to the listener at
                        // once as a one-character part result.
                        builder.append((char) ch);

                        String single = "" + (char) ch;
                        LasfWebDecoderResult oneResult = LasfWebDecoderResult.make(config, getDecoderName(),
                                LasfWebDecoderResult.PartObject.make(single));

                        listener.onPartResult(oneResult);
                    }
                }

                // Returns the text gathered after the switch when there is any, otherwise the
                // plain text.
                if (0 == jsonBuilder.length()) {
                    return builder.toString();
                } else {
                    return jsonBuilder.toString();
                }
            } else if (HttpURLConnection.HTTP_BAD_REQUEST == status) {
                throw new LasfIatException("warning!! http status: " + status, 4);
            } else if ((HttpURLConnection.HTTP_BAD_REQUEST < status) && (HttpURLConnection.HTTP_INTERNAL_ERROR > status)) {
                throw new LasfIatException("warning!! http status: " + status, 7);
            } else if ((HttpURLConnection.HTTP_INTERNAL_ERROR <= status) && (600 > status)) {
                throw new LasfIatException("warning!! http status: " + status, 4);
            } else {
                throw new LasfIatException("warning!! http status: " + status, 7);
            }
        } catch (LasfException e) {
            throw e;
        } catch (Exception e) {
            throw new LasfException(e);
        }
    }

    /**
     * Status errors raised by doOne use this type. Its constructors only forward to LasfException,
     * so callers can still catch it as LasfException.
     */
    private static class LasfIatException extends LasfException {

        public LasfIatException() {
            super();
        }

        public LasfIatException(String detailMessage, int code) {
            super(detailMessage, code);
        }

        public LasfIatException(String detailMessage, Throwable throwable, int code) {
            super(detailMessage, throwable, code);
        }

        public LasfIatException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public LasfIatException(String detailMessage) {
            super(detailMessage);

        }

        public LasfIatException(Throwable throwable) {
            super(throwable);
        }

    }

    @Override
    public EngineLog getEngineLog() {
        return mEngineLog;
    }

    @Override
    protected void doAbort() {
        super.doAbort();
        if (mRequestingTask != null) {
            mRequestingTask.abort();
        }
    }


    /**
     * When enabled, the buffers are written on a new thread and the caller does not wait. Failures
     * are only logged, and the file is closed in finally.
     */
    public void writeVoiceDataOnSDCard(final String filename, final List<byte[]> voiceDatas) {
        if (!IS_NEED_WRITE_ON_SDCARD) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream mFostream = null;
                try {
                    Log.d(TAG, "save flag: " + "true");
                    Calendar mycalendar = Calendar.getInstance();
                    long time = mycalendar.getTimeInMillis();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMdd-HHmmss");
                    // The file name is the timestamp prefix plus the given name. An existing file
                    // with the same name is deleted first, so a repeat within the same second
                    // overwrites it.
                    String filename_all = simpleDateFormat.format(time) + filename;
                    String mSavePcmName = BASE_WORK_PATH + "/" + filename_all + ".pcm";

                    File path = new File(BASE_WORK_PATH);
                    if (!path.exists()) {
                        path.mkdirs();
                    }
                    File fileSavePcm_before = new File(mSavePcmName);
                    Log.d(TAG, " writeVoiceDataOnSDCard Save: " + mSavePcmName);
                    if (fileSavePcm_before.exists()) {
                        fileSavePcm_before.delete();
                    }
                    Log.d(TAG, "run: " + fileSavePcm_before + fileSavePcm_before.getAbsolutePath());
                    mFostream = new FileOutputStream(fileSavePcm_before);
                    // Buffers are written whole and in list order. An empty list leaves an empty
                    // file.
                    for (int i = 0; i < voiceDatas.size(); i++) {
                        mFostream.write(voiceDatas.get(i), 0, voiceDatas.get(i).length);
                    }

                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                } finally {
                    if (mFostream != null) {
                        try {
                            mFostream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        ).start();
    }

    @Override
    public boolean isSpeexDecoder() {
        return true;
    }
}

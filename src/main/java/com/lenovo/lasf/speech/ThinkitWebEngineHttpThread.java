/*
 * Streams recorded speech to a remote recognizer on a background thread, one queued segment at a
 * time, and reports partial, final or error results through a callback. A producer calls begin()
 * to queue a new HttpData segment, write() to append audio to it and end() to mark it complete;
 * close() lets run() stop once the queue is drained, and abort() also empties the queue and
 * detaches the listener. run() sends each segment in pieces of at least 128 bytes, parses the
 * final piece's reply, logs every request into mRequestLogs and merges all final results when the
 * loop ends.
 */
package com.lenovo.lasf.speech;

import android.content.Context;

import com.lenovo.lasf.speech.net.LasfClient;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.SPUtil;
import com.lenovo.lasf.util.Transfer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按句多线程特制版http transfer
 */
class ThinkitWebEngineHttpThread extends Thread {

    /**
     * Parsed reply for one segment's final request; fields other than success stay at their
     * defaults unless the reply's status is "success".
     */
    public static class HttpResult
    {
        public int confidence;
        public String rawText;
        public boolean success;
        public String focus;
        public List<String> focusResult;
        public String originJsonText;
        public boolean isResult;
    }

    /**
     * Audio buffer for one segment, filled by the producer through write() and drained by run(),
     * which also reads the closed flag to know when the last piece has arrived.
     */
    public static class HttpData
    {
        public ByteArrayOutputStream data = new ByteArrayOutputStream();

        public void write(byte[] b, int off, int len) {
            data.write(b,off,len);
        }

        public boolean hasData()
        {
            return data.size()>0;
        }

        public boolean isClosed() {
            return mIsClosed;
        }

        public void close() {
            mIsClosed = true;
        }

        /**
         * Volatile so that close() on the producer thread is seen by the loop in run().
         */
        private volatile boolean mIsClosed;
    }

    private static final String TAG = "ThinkitWebEHttpThread";
    public static final int WHAT_HTTP_ABORT = 3;
    public static final int WHAT_HTTP_START = 2;

    private static List<String> ips = new ArrayList<String>();

    /**
     * Set by close() or abort(); write() drops audio once it is set, and run() stops only when it
     * is set and the queue is empty.
     */
    private volatile boolean mIsClosed;

    /**
     * Queue of segments waiting to be sent; every access locks on this deque because begin(),
     * abort() and run() touch it from different threads.
     */
    volatile Deque<HttpData> data = new ArrayDeque<HttpData>();
    private Context mContext;
    private String mDomain;

    private ICallback mICallback;

    //将事件向外抛
    public interface ICallback{
        void onHttpThreadResult(int confidence,String rawText,String focus,List<String> focusResult,JSONArray requestLogs);
        void onHttpThreadResult(int confidence, String rawText, String focus, List<String> focusResult, JSONArray requestLogs, String originJsonText);
        void onHttpThreadPartResult(int confidence,String rawText);
        void onHttpThreadError(int errorCode,String error,JSONArray requestLogs);
    }

    /**
     * Does not store its long argument, so mIxid stays 0 unless another constructor sets it or
     * continuous mode replaces it in run().
     */
    public ThinkitWebEngineHttpThread(ICallback listener,Context ctx,String domain, long ixdx,boolean isContinuousRecognition)
    {
        super();
        this.mICallback = listener;
        this.mContext = ctx;
        this.mDomain = domain;
        this.mIsContinuousRecognition = isContinuousRecognition;
    }
    public ThinkitWebEngineHttpThread(ICallback listener,Context ctx,String domain, long id,long ixdx,boolean isContinuousRecognition)
    {
        this(listener,ctx,domain,id,isContinuousRecognition);
        this.mIxid =ixdx;
    }

    public ThinkitWebEngineHttpThread(ICallback listener,Context ctx,String domain, long id,long ixdx,boolean isContinuousRecognition
            , boolean isFastNetwork, String callerInfoStr)
    {
        this(listener,ctx,domain,id,isContinuousRecognition);
        this.mIxid =ixdx;
        this.mIsFastNetwork = isFastNetwork;
        this.mCalledAppInfo = callerInfoStr;
    }

    /**
     * Appends audio to the segment opened by the last begin(); before the first begin(), or after
     * close(), the bytes are dropped.
     */
    public void write(byte[] buffer,int offset,int length)
    {
        if (mIsClosed) {
            return;
        }
        if (curData!=null){
            synchronized (curData)
            {
                curData.write(buffer,offset,length);
            }
        }
    }

    /**
     * Most recent segment from begin(); write() and end() act only on it, while run() may still be
     * draining an older one.
     */
    HttpData curData;

    public void begin()
    {
        curData = new HttpData();
        synchronized (data)
        {
            data.offer(curData);
            Log.d(TAG," data.size(): "+data.size());
        }

    }

    public void end(){
        if (curData!=null){
            curData.close();
        }
    }

    public void close() {
        mIsClosed = true;
    }


    private boolean mIsContinuousRecognition;
    private JSONArray mRequestLogs = new JSONArray();
    private long mIxid; //传递的值要一致
    private boolean mIsFastNetwork;
    private String mCalledAppInfo;


    @Override
    public void run() {
        //如果最后一个片段，再启动下个http，否则继续读下一个片段
        try
        {
            // The caller description defaults to "unknow" when none was given.
            String calledAppInfo = mCalledAppInfo;
            if (calledAppInfo==null){
                calledAppInfo = "unknow";
            }
            Log.i(TAG,"caller_info is: "+calledAppInfo);
            // The session id is cached under "uid", with Long.MIN_VALUE marking that none is
            // stored yet, so connect() runs only until a value has been saved.
            long curSession =  SPUtil.getLong("uid",Long.MIN_VALUE);
            if(Long.MIN_VALUE ==  curSession){
                curSession = LasfClient.connect(LenovoSTT.sContext);
                SPUtil.putLong("uid",curSession);
            }
            List<HttpResult> results = new ArrayList<HttpResult>();

            StringBuilder sb = new StringBuilder();
            while (true)
            {
                synchronized (data) {
                    if (mIsClosed && (data.isEmpty())) {
                        break;
                    }
                }
                sleep(1l);

                HttpData httpData;
                synchronized (data) {
                    // Segments are taken in the order begin() queued them.
                    httpData = data.pollFirst();
                }

                if(httpData != null){
                    // 1-based piece index within this segment, sent with each request and raised
                    // after each non-final one; for example, 300 bytes seen while the segment is
                    // open go out as piece 1, and the bytes left after end() go out as final piece
                    // 2.
                    int pidx = 1;
                    while(true){
                        final ByteArrayOutputStream data = httpData.data;
                        // Sends nothing until 128 bytes have built up, so small writes are
                        // batched; a closed segment is sent even when its buffer is empty, so the
                        // final request is always made.
                        if(data.size()>=128 || httpData.isClosed()){
                            //有段!所以开始读方案
                            //一次取走全部
                            byte[] buffer;
                            boolean isFinal;
                            synchronized (data)
                            {
                                // The closed flag is read before the bytes are taken, so a segment
                                // closed after this check gets one more, final request on a later
                                // pass, possibly with an empty buffer.
                                isFinal = httpData.isClosed();
                                buffer = data.toByteArray();
                                data.reset();
                            }

                            long startTime = System.currentTimeMillis();
                            // In continuous mode each segment gets a new id, taken from the clock
                            // at its first piece; otherwise every request reuses the id from the
                            // constructor.
                            if (1==pidx &&(true==mIsContinuousRecognition)){
                                mIxid=System.currentTimeMillis();
                            }
                            String requestResult = LasfClient.asr("", mContext, mDomain, curSession,isFinal, buffer,pidx,mIxid,mIsFastNetwork,calledAppInfo, null);
                            long endTime = System.currentTimeMillis();
                            // writeLog parses the reply as JSON, so a reply that is not JSON
                            // throws here and ends run() through the catch block with error code
                            // 7.
                            writeLog(isFinal,requestResult,mIxid,pidx,startTime,endTime);
                            if(isFinal){
                                HttpResult httpResult = dealResult(requestResult);
                                results.add(httpResult);
                                // this.data is the segment queue; the local data above shadows it
                                // and holds only this segment's bytes. If no later segment is
                                // queued yet, this one counts as the last.
                                boolean isLastSection = (this.data.isEmpty());

                                if((null!=mProxyCallback)&&(true==httpResult.success)){
                                    String strResult=httpResult.rawText;
                                    // Empty text and the literal "null" produce no partial result
                                    // and add nothing to the merged text.
                                    if(null!=strResult&&(!"".equals(strResult))&&(!"null".equalsIgnoreCase(strResult))){
                                        if (mIsContinuousRecognition){
                                            // Continuous mode closes a segment with a full stop if
                                            // it is the last and a comma otherwise, for example a
                                            // comma after the first segment and a full stop after
                                            // the second.
                                            strResult+=isLastSection?"。":"，";
                                        }
                                        sb.append(strResult);
                                        mProxyCallback.onHttpThreadPartResult(httpResult.confidence,strResult);
                                    }
                                }
                                // The final piece ends this segment; the outer loop then takes the
                                // next one.
                                break;
                            }

                            pidx++;
                            //当最后一段且收到结果，或socket异常，退出循环
                        } else {
                            // Waits for more audio or for end() before checking again.
                            Thread.sleep(10l);
                        }
                    }
                }

            }
            if(results.size()>0){
                //汇总结果,如果连续识别给merge其他的，如果非连续识别给第一个结果。
                if (mIsContinuousRecognition){
                    int confidence = 0;
                    for (HttpResult httpResult:results){
                        confidence+=httpResult.confidence;
                    }
                    // The average uses integer division and counts failed segments, whose
                    // confidence is 0; for example, 80 and 91 give 171 / 2 = 85.
                    confidence = confidence/results.size();
                    mProxyCallback.onHttpThreadResult(confidence,sb.toString(),null,null,mRequestLogs);
                }else{
                    // Non-continuous mode reports only the first segment's result, with its focus,
                    // contact names and the raw reply.
                    HttpResult httpResult = results.get(0);
                    mProxyCallback.onHttpThreadResult(httpResult.confidence,httpResult.rawText,httpResult.focus,httpResult.focusResult,mRequestLogs,httpResult.originJsonText);
                }
            }else{
                mProxyCallback.onHttpThreadError(7,"lasf service web engine not found match result!",mRequestLogs);
            }
        }
        catch (Exception e) {
            // SocketTimeoutException is tested first because it is a subclass of IOException;
            // timeouts give code 1, other I/O errors 2, and anything else 7.
            if (e instanceof SocketTimeoutException){
            mProxyCallback.onHttpThreadError(1,"" + e,mRequestLogs);
            } else if(e instanceof IOException){
                mProxyCallback.onHttpThreadError(2,"" + e,mRequestLogs);
            } else {
                mProxyCallback.onHttpThreadError(7,"" + e,mRequestLogs);
            }

            e.printStackTrace();

            if (LasfConstant.isDebugOn()) {
                LasfClient.findServer();
            }

        }
    }

    /**
     * Records timing and status for one request in mRequestLogs; the recognized text and
     * confidence are added only for the final piece. A parse failure of the reply is thrown to the
     * caller, while errors while building the entry are printed and the entry is skipped.
     */
    private void writeLog(boolean isClosed, String requestResult, long mIxid, long pidx, long startTime, long endTime) throws JSONException {
        JSONObject root = new JSONObject(requestResult);
        try{
            final JSONObject logObj = new JSONObject();
            logObj.put("ixid",mIxid);
            logObj.put("pidx",pidx);
            logObj.put("over",isClosed?1:0);
            logObj.put("pstm",startTime);
            logObj.put("prtm",endTime);
            logObj.put("asrd",root.optString("asrDur","-1"));
            logObj.put("alld",root.optString("allDur","-1"));
            logObj.put("stat",root.optString("status","unknown"));
            if(isClosed){
                logObj.put("raw","" + root.optString("rawText"));
                logObj.put("conf",root.optInt("confidence",-1));
            }
            mRequestLogs.put(logObj);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void clearRequestLogs(){
        mRequestLogs = new JSONArray();
    }

    public JSONArray getRequestLogs(){
        return mRequestLogs;
    }

    /**
     * Every outgoing event passes through here and is dropped once abort() has set mICallback to
     * null, so results that arrive after an abort reach no listener.
     */
    private final ICallback mProxyCallback = new ICallback() {
        @Override
        public void onHttpThreadResult(int confidence, String rawText, String focus, List<String> focusResult, JSONArray requestLogs, String originJsonText) {
            if (mICallback!=null){
                mICallback.onHttpThreadResult(confidence,rawText,focus,focusResult,requestLogs,originJsonText);
            }
        }
        @Override
        public void onHttpThreadResult(int confidence,String rawText,String focus,List<String> focusResult,JSONArray requestLogs){
            if (mICallback!=null)
                mICallback.onHttpThreadResult(confidence,rawText,focus,focusResult,requestLogs);
        }

        @Override
        public void onHttpThreadPartResult(int confidence, String rawText) {
            if (mICallback!=null)
                mICallback.onHttpThreadPartResult(confidence,rawText);
        }

        @Override
        public void onHttpThreadError(int errorCode, String error,JSONArray requestLogs) {
            if (mICallback!=null)
                mICallback.onHttpThreadError(errorCode,error,requestLogs);
        }
    };

    /**
     * Marks success only when status equals "success", ignoring case; then rawText must be
     * present, otherwise getString throws, and all spaces are removed from it. When a "result"
     * object exists, its focus and contact names are copied, and the contact map is stored in
     * Transfer.MAP as a side effect.
     */
    private HttpResult dealResult(String result) throws JSONException{
        HttpResult httpResult = new HttpResult();
        JSONObject root = new JSONObject(result);
        httpResult.success = ("success".equalsIgnoreCase(root.optString("status")))?true:false;
        if (httpResult.success){
            String rawText = root.getString("rawText");
            if (rawText!=null){
                rawText = rawText.replaceAll(" " ,"");
            }
            JSONObject scheduleObj = root.optJSONObject("result");
            String focus = null;
            List<String> focusResult = null;
            if (scheduleObj!=null){
                focus = scheduleObj.optString("focus");
                JSONArray object = scheduleObj.optJSONArray("object");
                focusResult = LasfClient.getMutilContactNames(object);
                Transfer.MAP = LasfClient.getMutilContacts(object);
            }
            int confidence = root.optInt("confidence",0);
            httpResult.isResult = true;
            httpResult.confidence = confidence;
            httpResult.originJsonText = result;
            httpResult.focus = focus;
            httpResult.focusResult = focusResult;
            httpResult.rawText = rawText;
        }
        return  httpResult;
    }

    /**
     * Closes the current segment, stops the thread and discards queued segments under this
     * object's lock; a segment that run() has already taken is still finished, but its result no
     * longer reaches a listener.
     */
    public void abort() {
        synchronized (this) {
            end();
            close();
            synchronized (data) {
                data.clear();
            }
            mICallback = null;
        }
    }

    /**
     * Always returns null; the context is not used.
     */
    public String getTopAppPkg(Context ctx){

        return null;
    }

}

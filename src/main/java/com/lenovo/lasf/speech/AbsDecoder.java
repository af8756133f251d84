/*
 * Base class for speech decoders that run one recognition task per open() on a private
 * HandlerThread while the caller pushes audio in. open starts the thread, creates a StreamQueue
 * and posts a Worker, which calls the subclass's doTask with that queue and reports its result or
 * error to the DecoderListener from the worker thread. Each startRecognize makes a piped stream,
 * offers its reading end to the queue and keeps the writing end, which processData or
 * processSpeexData fill depending on isSpeexDecoder. stopRecognize ends the current stream,
 * speechFinish also closes the queue, and close tears everything down. mStatus is 1 from open
 * until close and 0 otherwise; the feeding methods do nothing unless it is 1.
 */
package com.lenovo.lasf.speech;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lenovo.lasf.http.LasfHttpException;
import com.lenovo.lasf.speech.io.LasfPipedInputStream;
import com.lenovo.lasf.speech.io.LasfPipedOutputStream;
import com.lenovo.lasf.speech.io.SupportInterruptInputStream;
import com.lenovo.lasf.util.LasfContactsExpand;
import com.lenovo.lasf.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public abstract class AbsDecoder implements Decoder {
    private final String TAG = "AbsDecoder";
    private final Context context;
    private final Handler mMainThreadHandler;
    private Worker mWorker;
    private DecoderListener mDecoderListener;
    private HandlerThread mWorkerThread;
    private Handler mWorkHandler;
    private boolean mUseSpeex;
    /**
     * Writing end of the latest pipe; replaced on each startRecognize and set to null by
     * stopRecognize, speechFinish and close.
     */
    private OutputStream mWritingStream;
    /**
     * Queue handed to doTask; null after speechFinish or close, which makes later startRecognize
     * calls drop their streams.
     */
    private StreamQueue mStreamQuene;
    protected int mStatus;

    public Context getContext() {
        return context;
    }

    public AbsDecoder(Context context) {
        this.context = context;
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Called once on the worker thread; it reads audio from the queue, may report partial results
     * through the listener, and its return value becomes the final result.
     */
    public abstract DecoderResult doTask(Config config, StreamQueue stream, PartResultListener partResultListener) throws LasfException;

    /**
     * Hook run at the end of abortRecognize, after the worker thread has been interrupted; empty
     * by default.
     */
    protected void doAbort() {

    }

    @Override
    public final int getStatus() {
        return mStatus;
    }


    @Override
    public final String getDecoderName() {
        // Fully qualified name of the concrete subclass, also used in the message when an
        // interrupted task's result is discarded.
        return getClass().getName();
    }

    /**
     * Read once in open into mUseSpeex, which decides whether processData or processSpeexData
     * accepts bytes during that session.
     */
    public abstract boolean isSpeexDecoder();


    @Override
    public final void abortRecognize() {
        try {
            Log.d(TAG, "abortRecognize: ");
            if (mWorkHandler != null && mWorkHandler.getLooper() != null) {
                // Interrupting the worker wakes the queue's polling sleep with
                // InterruptedException and makes Worker.run discard any result doTask still
                // returns.
                mWorkHandler.getLooper().getThread().interrupt();
            }
        } catch (Exception e) {
            Log.d(TAG, " abortRecognize exception : " + e.getMessage());
        }
        doAbort();
    }

    @Override
    public final synchronized void close() {
        // Returns at once when already closed, so a second close does nothing.
        if(mStatus == 0) return;
        Log.i(TAG, "close: ");
        mUseSpeex = false;
        if (mStreamQuene != null) {
            // Closing the queue lets a consumer waiting in peekStream or popStream return instead
            // of polling forever.
            mStreamQuene.close();
            mStreamQuene = null;
        }
        // Drops the Worker if it has not started yet.
        mWorkHandler.removeCallbacks(mWorker);
        try {
            if (mWorkerThread != null) {
                // quitSafely stops the looper after messages already due; the interrupt is what
                // breaks a doTask that is blocked reading audio.
                mWorkerThread.getLooper().quitSafely();
                mWorkerThread.quitSafely();
                mWorkerThread.interrupt();
                mWorkerThread = null;
            }

        } catch (Exception e) {
            Log.d(TAG, "Exception when close worker thread." + e.getMessage());
        }

        mWorkHandler = null;
        mWorker = null;
        if (mWritingStream != null) {
            try {
                mWritingStream.close();
            } catch (IOException e) {
                Log.d(TAG, "Exception when close writing stream." + e.getMessage());
            }
            mWritingStream = null;
        }
        mWorker = null;
        mStatus = 0;
    }

    @Override
    public final void open(Config config) {
        Log.i(TAG, " open ");

        // Setup happens under the same lock as close, so close cannot see a half-built thread,
        // handler and queue.
        synchronized (this)
        {
            mStatus = 1;
            mWorkerThread=new HandlerThread(this.getClass().getSimpleName());
            mWorkerThread.start();
            mWorkHandler=new Handler(mWorkerThread.getLooper());
            mStreamQuene = new StreamQueue();
            mUseSpeex = isSpeexDecoder();
            mWorker = new Worker(config);
            // The Worker is posted right away, so doTask starts waiting on the empty queue before
            // any audio stream exists.
            mWorkHandler.post(mWorker);
            LasfContactsExpand.exception=null;
        }

        // Contact and app sync starts for vdm values containing "all" or "ctc", such as the
        // default "all", or when the intent carries a "<$CONTACT>" extra.
        if (config.basic.vdm.contains("all") ||
                config.basic.vdm.contains("ctc") ||
                config.getConfigIntent().hasExtra("<$CONTACT>"))
        {
            uploadContactAndStoreResult();
        }
    }

    @Override
    public final void startRecognize() {
        Log.i(TAG, " startRecognize ");
        if (getStatus() != 1) {
            Log.w(TAG, "status is idle!");
            return;
        }

        try {
            // Pipe buffer of 1024 * 512 = 524,288 bytes between the feeding thread and doTask.
            LasfPipedInputStream in_tmp = new LasfPipedInputStream(1024 * 512);
            mWritingStream = new LasfPipedOutputStream(in_tmp);
            SupportInterruptInputStream in = new SupportInterruptInputStream(in_tmp);
            synchronized (this)
            {
                if (mStreamQuene != null)
                {
                    // Streams are queued in call order, so doTask sees one stream per
                    // startRecognize.
                    mStreamQuene.offerStream(in);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void processData(byte[] data, int start, int size) {
        if (getStatus() != 1) {
            Log.w(TAG, "status is idle!");
            return;
        }
        // Raw data is ignored in Speex mode, and write failures are swallowed without logging.
        if (mUseSpeex) {
            return;
        }
        try {
            if (mWritingStream != null && data != null) {
                mWritingStream.write(data, start, size);
            }
        } catch (IOException e) {
        }
    }

    @Override
    public final void processSpeexData(byte[] data, int start, int size) {
        if (getStatus() != 1) {
            Log.w(TAG, "status is idle!");
            return;
        }
        // Mirror of processData: only Speex-mode decoders accept bytes here.
        if (!mUseSpeex) {
            return;
        }
        try {
            if (mWritingStream != null && data != null) {
                mWritingStream.write(data, start, size);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void stopRecognize() {
        Log.d(TAG, " stopRecognize ");
        if (getStatus() != 1) {
            Log.w(TAG, "status is idle!");
            return;
        }
        try {
            if (mWritingStream != null) {
                // Closing the writing end gives the reader in doTask end of stream for this
                // utterance.
                mWritingStream.close();
            }
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
        }
        mWritingStream = null;
    }

    @Override
    public final void speechFinish() {
        Log.d(TAG, " speechFinish ");
        synchronized (this)
        {
            if (mStreamQuene != null)
            {
                // After this, the queue's consumers get the remaining streams and then null; later
                // startRecognize calls in this session find no queue.
                mStreamQuene.close();
                mStreamQuene = null;
            }
        }

        try {
            if (mWritingStream != null)
            {
                mWritingStream.close();
            }
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
        }
        mWritingStream = null;
    }

    @Override
    public void setDecoderListener(DecoderListener listener) {
        this.mDecoderListener = listener;
    }
    protected DecoderListener getDecoderListener(){
        return mDecoderListener;
    }

    /**
     * Starts two independent threads that each wait 100 ms and then sync contacts or apps; nothing
     * waits for them, and their failures are only printed.
     */
    protected synchronized void uploadContactAndStoreResult() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    LasfContactsExpand.syncContactAndStoreResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                    LasfContactsExpand.syncAppAndStoreResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Runs doTask once on the worker thread and forwards partial results to the listener as it
     * goes.
     */
    private final class Worker implements Runnable,PartResultListener {
        private final Config config;

        private Worker(Config config) {
            this.config = config;
        }

        @Override
        public void run() {
            Log.d("LasfHttpRequest", " Lasf worker thread started.");
            Log.d(TAG, "Lasf worker thread started.");
            // Clears any interrupt flag set before the task began, so only an interrupt during
            // doTask discards the result.
            Thread.interrupted();//清除线程中断标志
            try {
                DecoderResult finalResult = doTask(this.config,mStreamQuene,Worker.this);
                // Thread.interrupted also clears the flag; an abort during doTask turns even a
                // finished result into an error report instead of onResult.
                if (Thread.interrupted()) {//如果当前线程被中断
                    throw new LasfHttpException("thread is interrupted! " +
                            "ignore results by " + getDecoderName());
                }
                Log.d(TAG, " finalResult   run  ." + finalResult);
                // Listener callbacks come on the worker thread, not the main thread; final results
                // carry true, partial ones false.
                mDecoderListener.onResult(finalResult, true);
                Log.d(TAG, " task success!\r\n" + finalResult);
            } catch (LasfException e) {
                Log.w(TAG, "task fail!" + e.getMessage());
                mDecoderListener.onError(e.getErrorCode());
            } catch (Exception e) {
                Log.w(TAG, "task fail!" + e.getMessage());
                // 19999 is reported for any failure that is not a LasfException.
                mDecoderListener.onError(19999);
            }
        }

        @Override
        public void onPartResult(DecoderResult result) {
            Log.d(TAG, " onPartResult ");
            mDecoderListener.onPartialResult(result,false);
        }
    }

    public interface PartResultListener{
        void onPartResult(DecoderResult result);
    }

    /**
     * FIFO of input streams shared between the feeding thread and the worker. The list is guarded
     * by its own monitor and the closed flag is volatile. Closing does not discard queued streams,
     * so consumers can still drain them.
     */
    public static class StreamQueue{

        private ArrayList<InputStream> mStreams=new ArrayList<>();
        private volatile boolean mClosed=false;

        private boolean isEmpty(){
            synchronized (mStreams){
                return mStreams.size()==0;
            }
        }

        public final boolean isClosed(){
            return mClosed;
        }

        final void close(){
            mClosed=true;
        }

        final void offerStream(InputStream stream){
            synchronized (mStreams){
                mStreams.add(stream);
            }
        }

        public final InputStream peekStream() throws InterruptedException {
            // Polls every 1 ms, holding the lock only to check. It returns null only when the queue is
            // closed and empty, and an interrupt ends the wait.
            while (!isClosed() && isEmpty()){
                Thread.sleep(1);
            }
            synchronized (mStreams){
                return mStreams.size()>0?mStreams.get(0):null;
            }
        }

        /**
         * Same wait as peekStream but removes the head; a closed queue holding two streams returns
         * them in order and then null.
         */
        public final InputStream popStream() throws InterruptedException
        {
            while (!isClosed() && isEmpty())
            {
                Thread.sleep(1);
            }
            synchronized (mStreams)
            {
                return mStreams.size()>0?mStreams.remove(0):null;
            }
        }
    }
}

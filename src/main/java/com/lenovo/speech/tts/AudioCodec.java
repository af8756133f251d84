/*
 * Decodes the first audio track of a media file into raw PCM byte chunks on a background thread
 * and passes each chunk to a listener. prepare opens the file with a MediaExtractor and starts a
 * MediaCodec decoder for that track. startAsync then runs a loop that feeds extracted samples into
 * the decoder and drains its decoded output. The codec, the extractor and the codeOver and
 * hasStart flags are shared between the caller's thread and the decode thread, so prepare must run
 * before startAsync.
 */
package com.lenovo.speech.tts;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.StringUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 音频解码器
 */
public class AudioCodec {
    private static final String TAG = "AudioCodec";
    //音频MediaCodec
    private MediaCodec mMediaDecoder;
    //提取器
    private MediaExtractor mediaExtractor;

    /**
     * Reused for every dequeueOutputBuffer call and overwritten each time, so it only ever
     * describes the most recently dequeued output buffer.
     */
    private MediaCodec.BufferInfo decodeBufferInfo;

    /**
     * Stop flag for the decode loop; it is volatile because release() sets it from another thread.
     */
    private volatile boolean codeOver = false;

    /**
     * Set only once the decoder has started; it decides whether release() acts and whether
     * completed() is reported.
     */
    private volatile boolean hasStart = false;

    private volatile OnDecodingListener onDecodingListener;

    static AudioCodec newInstance(){
        return new AudioCodec();
    }
    public void prepare(String path)throws Exception {
        initMediaDecoder(path);
    }


    private void initMediaDecoder(String path)throws Exception {
        Log.i(TAG, "initMediaDecoder: ");
        mediaExtractor=new MediaExtractor();
        // With an empty path no source is set, the decoder stays null and hasStart stays false.
        if(!StringUtil.isEmpty(path)){
            mediaExtractor.setDataSource(path);
            for (int i = 0; i < mediaExtractor.getTrackCount(); i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) {
                    continue;
                }
                // Only the first audio track is decoded; for example, with video on track 0 and
                // audio on track 1, track 1 is selected and the loop stops.
                if (mime.startsWith("audio")) {
                    mediaExtractor.selectTrack(i);
                    mMediaDecoder = MediaCodec.createDecoderByType(mime);
                    mMediaDecoder.configure(format, null, null, 0);
                    break;
                }
            }
            if (mMediaDecoder == null) {
                Log.e(TAG, "create mMediaDecoder failed");
                return;
            }
            mMediaDecoder.start();
            hasStart =true;
            decodeBufferInfo = new MediaCodec.BufferInfo();
        }else {
            Log.d(TAG, "file path is null: ");
        }
    }

    void startAsync(){
        Log.d(TAG, "startAsync: ");
        codeOver = false;
        new Thread(new DecodeRunnable()).start();
    }

    private class DecodeRunnable implements Runnable{

        @Override
        public void run() {
            try {
                Log.i(TAG, "start decode: "+codeOver);
                boolean inputEnded = false;

                while (!codeOver){
                    // After end-of-stream has been queued, -1 skips the feed step and only output
                    // is drained; otherwise the call blocks until an input buffer is free.
                    int inputIndex = inputEnded ? -1 : mMediaDecoder.dequeueInputBuffer(-1);
                    if (inputIndex >= 0) {
                        ByteBuffer byteBuffer = mMediaDecoder.getInputBuffer(inputIndex);
                        if (byteBuffer != null) {
                            int sampleSize = mediaExtractor.readSampleData(byteBuffer, 0);
                            // A negative sample size means the extractor has no more samples, so
                            // end-of-stream is queued and the remaining output is drained.
                            if (sampleSize < 0) {
                                mMediaDecoder.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputEnded = true;
                                continue;
                            }
                            long presentationTimeUs = mediaExtractor.getSampleTime();
                            mMediaDecoder.queueInputBuffer(inputIndex, 0, sampleSize, presentationTimeUs, 0);
                            mediaExtractor.advance();
                        }
                    }else if (!inputEnded){
                        codeOver = true;
                    }

                    //数据解码
                    int outIndex = mMediaDecoder.dequeueOutputBuffer(decodeBufferInfo, 10000);
                    while (outIndex>=0){
                        // 获得当前解码的数据内容，如果当前的缓冲区不可用，则返回null
                        ByteBuffer pcmData = mMediaDecoder.getOutputBuffer(outIndex);
                        // Read before the buffer is released, because the next dequeue overwrites
                        // decodeBufferInfo.
                        boolean eos = (decodeBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;

                        // Zero-size buffers, such as an empty end-of-stream buffer, carry no PCM
                        // and are only released.
                        boolean doneDecode = decodeBufferInfo.size != 0;
                        if (doneDecode && pcmData != null) {
                            // 定位 解码完成后 更新PCM数据字节大小
                            ((Buffer) pcmData).position(decodeBufferInfo.offset);
                            ((Buffer) pcmData).limit(decodeBufferInfo.offset + decodeBufferInfo.size);
                            // Copied out because the buffer goes back to the codec; offset 0 and
                            // size 4096 give a 4096-byte array.
                            byte[] data = new byte[decodeBufferInfo.size];
                            pcmData.get(data);
                            ((Buffer) pcmData).clear();

                            // 释放这个pcmData
                            mMediaDecoder.releaseOutputBuffer(outIndex, false);
                            outIndex = mMediaDecoder.dequeueOutputBuffer(decodeBufferInfo, 10000);
                            // Read once into a local because release() may clear the field at the
                            // same moment.
                            OnDecodingListener dataListener = onDecodingListener;
                            if(dataListener!=null){
                                dataListener.getDecodingData(data);
                            }
                        } else {
                            // 空缓冲区也要释放，否则会死循环
                            mMediaDecoder.releaseOutputBuffer(outIndex, false);
                            outIndex = mMediaDecoder.dequeueOutputBuffer(decodeBufferInfo, 10000);
                        }
                        // Tested on the buffer just handled, not on the one just dequeued.
                        if (eos) {
                            codeOver = true;
                            break;
                        }
                    }
                }
                // After a normal exit, including one caused by release(), this thread frees the
                // codec and extractor. completed() is reported only if hasStart is still true, so
                // a release() suppresses it.
                destroy();
                Log.i(TAG, "finish decode: "+hasStart);
                OnDecodingListener doneListener = onDecodingListener;
                if(doneListener!=null){
                    if(hasStart){
                        doneListener.completed();
                    }
                }
            }catch (Exception e){
                Log.e(TAG, "decode thread error: "+e.getMessage());
                codeOver=true;
                destroy();
                OnDecodingListener errorListener = onDecodingListener;
                if(errorListener!=null){
                    errorListener.onError();
                }
            }

        }
    }

    /**
     * Only raises codeOver and drops the listener; the decode thread sees codeOver at the top of
     * its loop and then frees the resources itself.
     */
    public synchronized void release(){
        try {
            if(hasStart){
                hasStart = false;
                codeOver=true;
                if(onDecodingListener!=null){
                    onDecodingListener=null;
                }
                Log.i(TAG, "release: ");
            }else{
                Log.w(TAG, "don't start can't release: ");
            }
        }catch (Exception e){
            Log.e(TAG, "release error: "+e);
        }

    }

    /**
     * Fields are nulled after release, so a second call does nothing; exceptions are only logged.
     */
    private void destroy(){
        try {
            //释放资源
            if(mMediaDecoder!=null){
                mMediaDecoder.stop();
                mMediaDecoder.release();
                mMediaDecoder=null;
            }
            if(mediaExtractor!=null){
                mediaExtractor.release();
                mediaExtractor = null;
            }
        }catch (Exception e){
            Log.e(TAG, "destroy: "+e.getMessage());
        }

    }


    void setOnDecodingListener(OnDecodingListener onDecodingListener) {
        this.onDecodingListener = onDecodingListener;
    }

    /**
     * All callbacks run on the decode thread. getDecodingData receives a private copy of each
     * chunk, completed follows a normal end, and onError follows an exception.
     */
    public interface OnDecodingListener{
        void completed();
        void getDecodingData(byte[] data);
        void onError();
    }
}

/*
 * Turns text into speech: it sends the text in an HTTPS form POST, writes each compressed chunk
 * the server streams back to a cache file, decodes those files in order to PCM and plays the PCM
 * through a streaming AudioTrack. speak sends the request and receives the chunks through
 * readGzipBody callbacks, which pass each one to saveTTSData. The first saved chunk starts
 * decodeData on an executor, and decodeData chains itself from file to file, pushing PCM into a
 * ring buffer through saveData. The first decoded block starts playTts on its own thread, which
 * drains the ring into the track. The threads share mIsTtsPlaying, fileIndex, decodeIndex and
 * endOfChunk, and DATA_LOCK guards the ring indices; speak only proceeds after setPlaying(true).
 */
package com.lenovo.speech.tts;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.lenovo.lasf.inter.ChunkDataCallBack;
import com.lenovo.lasf.speech.net.PostParam;
import com.lenovo.lasf.speech.net.SecUtil;
import com.lenovo.lasf.util.HttpConnectUtil;
import com.lenovo.lasf.util.IOOperationUtil;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.StringUtil;
import com.lenovo.speech.OnlineEngine;
import com.lenovo.speech.net.LasfClient;
import com.lenovo.speech.util.AppExecutors;
import com.lenovo.speech.util.FileUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TextToSpeechImpl implements TextToSpeech {

    private final static String TAG = "TextToSpeechImpl";
    /**
     * Recreated by every speak with attributes for the requested stream, and stopped and released
     * by releaseTrack.
     */
    private AudioTrack audioTrack;
    /**
     * Connection of the request in progress; stop disconnects it and sets it to null.
     */
    private HttpURLConnection ttsUrlConnection;
    /**
     * Run flag that the request, decoder, writer and player all poll. setPlaying is the only place
     * that sets it true; releaseTrack, stop, error responses and interrupts clear it.
     */
    private boolean mIsTtsPlaying = false;
    /**
     * Consecutive empty-buffer checks in playTts; any successful write resets it.
     */
    private int waitCount;
    /**
     * Set by the stream's endOfChunk callback; once decodeIndex equals fileIndex it marks the last
     * file as processed.
     */
    private boolean endOfChunk = false;
    /**
     * Count of chunk files saved so far, which is also the index given to the next chunk.
     */
    private int fileIndex;
    /**
     * Maps a chunk index, as a string, to its cache file path; decodeData polls it for the next
     * file.
     */
    private Map<String, String> fileContainer;
    /**
     * Speed and pitch default to 5 and go into every request body.
     */
    private int mSpeed = 5;
    private int mPitch = 5;
    /**
     * Index of the next chunk file to decode; it trails fileIndex.
     */
    private int decodeIndex;
    /**
     * True until the first decoded PCM arrives, so track start and player thread creation happen
     * once per speak.
     */
    private boolean firstTts;
    /**
     * Bytes handed to the ring by the decoder and bytes written to the track; playTts finishes
     * when they match at the end of the stream.
     */
    private int decodeSize;
    private int playSize;
    /**
     * Ring buffer of PCM bytes; releaseTrack sets it to null and speak allocates it again.
     */
    private byte[] data;
    /**
     * 1920000 bytes at 16 kHz mono 16-bit, which is 32000 bytes per second, holds 60 seconds of
     * audio.
     */
    private static final int MAX_BUFFER_SIZE = 1920000;
    /**
     * Equal indices mean empty; the writer keeps one slot free, so write + 1 == read (mod size)
     * means full.
     */
    private int writeIndex, readIndex;
    private final Object DATA_LOCK = new Object();
    /**
     * Decoder for the file being processed, kept so releaseTrack can release it.
     */
    private AudioCodec audioCodec;
    private TTSListener ttsListener;
    private final String TTS_URI = "https://voice.tts-service.example/lasf/tts";


    public TextToSpeechImpl() {
        fileContainer = new ConcurrentHashMap<>();
        data = new byte[MAX_BUFFER_SIZE];
        writeIndex = 0;
        readIndex = 0;
    }

    @Override
    public void init(Context context) {
        // Starts with a music-stream track; speak replaces it for each utterance.
        createStreamModeAudioTrack(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean speak(String content, int streamType, int volume) throws Exception {
        // Declared outside the try so the timeout retry in the catch block resends the same body.
        String params = "";
        try {
            Log.i(TAG, "speak: ");
            // Clears all per-utterance state so chunk indices, counters and buffer positions start
            // from zero. waitCount is also reset by the player each time audio arrives, so its
            // idle limit counts only one continuous pause.
            fileContainer.clear();
            firstTts = true;
            decodeSize = 0;
            playSize = 0;
            endOfChunk = false;
            waitCount = 0;
            fileIndex = 0;
            readIndex = 0;
            writeIndex = 0;
            // A previous releaseTrack dropped the buffer, so it is rebuilt before the decoder
            // writes into it.
            if (data == null) {
                data = new byte[MAX_BUFFER_SIZE];
            }

            // The old track is released before a new one with the attributes for streamType is
            // created.
            if (audioTrack != null) {
                audioTrack.release();
            }
            createStreamModeAudioTrack(streamType);
            Log.d(TAG, "create audio track finish: ");
            // Nothing in speak sets the flag, so without a prior setPlaying(true), or after a
            // concurrent stop, no request is sent.
            if (!mIsTtsPlaying) {
                return false;
            }

            URL url = new URL(TTS_URI);
            // The key comes from the device id and the timestamp, and the same timestamp goes in
            // t2; content is appended unchanged.
            String mDid = new PostParam().did;
            long time = System.currentTimeMillis();
            long user = LasfClient.connect(OnlineEngine.getInstance().getContext());
            String key = SecUtil.genKey(mDid, time);
            params = "text=" + content + "&user=" + user + "&speed=" + mSpeed
                    + "&pitch=" + mPitch + "&volume=" + volume + "&t1=" + mDid + "&token=" + key + "&t2=" + time;
            Log.d(TAG, "params: " + params.replace("&token=" + key, "&token=***"));

            // Start time for measuring the delay to the first chunk.
            long openConnectTimes = System.currentTimeMillis();

            if (ttsUrlConnection != null) {
                ttsUrlConnection.disconnect();
            }
            // The new connection is stored in the field; the POST, headers and timeouts are set in
            // createHttpUrlConnection.
            createHttpUrlConnection(url);
            // stop() may clear the field while this request runs, so the request keeps its own
            // reference.
            final HttpURLConnection connection = ttsUrlConnection;

            Log.d(TAG, "set properties: ");
            // With doOutput set, getOutputStream opens the connection, so connecting and TLS
            // happen here and the flag is checked again afterwards.
            OutputStream outputStream = connection.getOutputStream();
            if (!mIsTtsPlaying) {
                return false;
            }

            Log.d(TAG, "get out put stream: ");
            DataOutputStream dos = new DataOutputStream(outputStream);
            HttpConnectUtil.VoiceDataFilterOutputStream vdfos =
                    new HttpConnectUtil.VoiceDataFilterOutputStream("UTF-8", dos);
            // The body goes through the filter stream with UTF-8; both streams are flushed and
            // closed before reading the response.
            vdfos.writeBytes(params);
            vdfos.flush();
            dos.flush();
            vdfos.close();
            dos.close();

            Log.d(TAG, "getTtsData connect: ");
            // The connection is already open after getOutputStream, so this call has no further
            // effect.
            connection.connect();

            int responseCode = connection.getResponseCode();
            Log.d(TAG, "responseCode: " + responseCode);
            // If stopped while waiting for the response, everything is torn down but true is
            // returned because the request itself did not fail.
            if (!mIsTtsPlaying) {
                releaseTrack();
                connection.disconnect();
                return true;
            }

            // A non-200 status clears the flag and only logs the error body; the method still
            // reaches the final return true.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                mIsTtsPlaying = false;
                InputStream is = connection.getErrorStream();
                byte[] errBytes = IOOperationUtil.readStream(is);
                String err = new String(errBytes);
                Log.d(TAG, "string: " + err);
                connection.disconnect();
            } else {
                InputStream is = connection.getInputStream();
                // Static flag shared with the reader utilities; releaseTrack clears it again.
                IOOperationUtil.isTtsPlaying = true;
                // The header section is consumed first so that readGzipBody starts at the chunked
                // body.
                String header = IOOperationUtil.readHeader(is);
                Log.d(TAG, "header: " + header);

                IOOperationUtil.readGzipBody(is, new ChunkDataCallBack() {
                    @Override
                    public void onPartResult(byte[] bytes) {
                        try {
                            if (fileIndex == 0) {
                                int length = bytes.length;
                                StringBuilder builder = new StringBuilder();
                                long currentTimes = System.currentTimeMillis();
                                builder.append("T:").append(currentTimes - openConnectTimes);
                                builder.append(",").append("S:").append(length);
                            }
                            Log.d(TAG, "onPartResult: ");
                            // fileIndex is read at the time of the call and becomes the map key
                            // and file suffix; saveTTSData then increments it.
                            saveTTSData(bytes, fileIndex);
                        } catch (Exception e) {
                            Log.e(TAG, "onPartResult error: ", e);
                        }
                    }

                    @Override
                    public void processInterrupt() {
                        try {
                            Log.i(TAG, "processInterrupt: ");
                            // An interrupted stream stops the whole pipeline: flag cleared, stream
                            // closed, track released and connection dropped.
                            mIsTtsPlaying = false;
                            is.close();
                            releaseTrack();
                            ttsUrlConnection.disconnect();
                        } catch (Exception e) {
                            Log.e(TAG, "processInterrupt error: ", e);
                        }
                    }

                    @Override
                    public void endOfChunk() {
                        try {
                            Log.i(TAG, "endOfChunk: ");
                            // Reaching the end only marks the last chunk; decoding and playback go
                            // on until what is already saved has played.
                            endOfChunk = true;
                            is.close();
                            ttsUrlConnection.disconnect();
                        } catch (Exception e) {
                            Log.e(TAG, "endOfChunk error: ", e);
                        }
                    }
                });
            }
        } catch (Exception e) {
            Log.e(TAG, "playSource error: " + e.getMessage());

            // A retry is made only when no chunk was saved yet and the failure was a socket
            // timeout, and only once; any other case falls through to the rethrow.
            if (fileIndex == 0) {
                if (e instanceof SocketTimeoutException) {
                    try {
                        // The retry sends the same params, including the original timestamp and
                        // token, on a fresh connection with a new timing start.
                        URL url = new URL(TTS_URI);
                        long openConnectTimes = System.currentTimeMillis();
                        if (ttsUrlConnection != null) {
                            ttsUrlConnection.disconnect();
                        }
                        createHttpUrlConnection(url);
                        final HttpURLConnection connection = ttsUrlConnection;

                        Log.d(TAG, "set properties: ");
                        OutputStream outputStream = connection.getOutputStream();
                        if (!mIsTtsPlaying) {
                            return false;
                        }

                        Log.d(TAG, "get out put stream: ");
                        DataOutputStream dos = new DataOutputStream(outputStream);
                        HttpConnectUtil.VoiceDataFilterOutputStream vdfos =
                                new HttpConnectUtil.VoiceDataFilterOutputStream("UTF-8", dos);
                        vdfos.writeBytes(params);
                        vdfos.flush();
                        dos.flush();
                        vdfos.close();
                        dos.close();

                        Log.d(TAG, "getTtsData connect: ");
                        connection.connect();

                        int responseCode = connection.getResponseCode();
                        Log.d(TAG, "responseCode: " + responseCode);
                        if (!mIsTtsPlaying) {
                            releaseTrack();
                            connection.disconnect();
                        } else {
                            if (responseCode != HttpURLConnection.HTTP_OK) {
                                mIsTtsPlaying = false;
                                InputStream is = connection.getErrorStream();
                                byte[] errBytes = IOOperationUtil.readStream(is);
                                String err = new String(errBytes);
                                Log.d(TAG, "string: " + err);
                                connection.disconnect();
                            } else {
                                InputStream is = connection.getInputStream();
                                IOOperationUtil.isTtsPlaying = true;
                                String header = IOOperationUtil.readHeader(is);
                                Log.d(TAG, "header: " + header);

                                IOOperationUtil.readGzipBody(is, new ChunkDataCallBack() {
                                    @Override
                                    public void onPartResult(byte[] bytes) {
                                        try {
                                            if (fileIndex == 0) {
                                                int length = bytes.length;
                                                StringBuilder builder = new StringBuilder();
                                                long currentTimes = System.currentTimeMillis();
                                                builder.append("T:").append(currentTimes - openConnectTimes);
                                                builder.append(",").append("S:").append(length);
                                            }
                                            Log.d(TAG, "onPartResult: ");
                                            saveTTSData(bytes, fileIndex);
                                        } catch (Exception e) {
                                            Log.e(TAG, "onPartResult error: ", e);
                                        }
                                    }

                                    @Override
                                    public void processInterrupt() {
                                        try {
                                            Log.i(TAG, "processInterrupt: ");
                                            mIsTtsPlaying = false;
                                            is.close();
                                            releaseTrack();
                                            ttsUrlConnection.disconnect();
                                        } catch (Exception e) {
                                            Log.e(TAG, "processInterrupt error: ", e);
                                        }
                                    }

                                    @Override
                                    public void endOfChunk() {
                                        try {
                                            Log.i(TAG, "endOfChunk: ");
                                            endOfChunk = true;
                                            is.close();
                                            ttsUrlConnection.disconnect();
                                        } catch (Exception e) {
                                            Log.e(TAG, "endOfChunk error: ", e);
                                        }
                                    }
                                });
                            }
                        }

                        // The retry path returns true whatever status came back, as long as no
                        // exception escaped.
                        return true;
                    } catch (Exception ee) {
                        Log.e(TAG, "retry playSource error: " + ee.getMessage());
                    }
                }
            }

            // Cleanup and rethrow of the original exception, used for non-timeout errors, failures
            // after a chunk was saved, or a failed retry.
            mIsTtsPlaying = false;
            releaseTrack();
            throw e;
        }
        return true;
    }

    /**
     * Replaces the field with a POST connection that carries auth headers from shared constants;
     * an 8 second gap in reading raises the SocketTimeoutException that speak retries once.
     */
    private void createHttpUrlConnection(URL url) throws IOException, NoSuchAlgorithmException, KeyManagementException {
        ttsUrlConnection = (HttpURLConnection) url.openConnection();
        ttsUrlConnection.setRequestMethod("POST");
        ttsUrlConnection.setRequestProperty("Connection", "close");
        ttsUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        ttsUrlConnection.setRequestProperty("channel", "cloudasr");
        ttsUrlConnection.setRequestProperty("lenovokey", com.lenovo.speech.net.HttpConnectUtil.authKeyLenovo);
        ttsUrlConnection.setRequestProperty("secretkey", com.lenovo.speech.net.HttpConnectUtil.authKeySecret);
        ttsUrlConnection.setDoOutput(true);
        ttsUrlConnection.setDoInput(true);
        ttsUrlConnection.setReadTimeout(8000);
        ttsUrlConnection.setConnectTimeout(3000);
    }

    @Override
    public void stop() throws Exception {
        // The field is set to null here, which is why speak and its callbacks keep their own local
        // reference.
        if (ttsUrlConnection != null) {
            ttsUrlConnection.disconnect();
            ttsUrlConnection = null;
        }

        // The track is released only if it is initialized and not already stopped; otherwise the
        // buffer and indices are left as they are.
        if (audioTrack != null && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED
                && audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
            Log.i(TAG, "stop audioTrack: ");
            releaseTrack();
        }
        // Resets the chunk and decode counters before returning.
        resetChunkCounters();
        mIsTtsPlaying = false;
    }

    @Override
    public void unInit() {
        Log.i(TAG, "unInit: ");
        releaseTrack();
    }

    @Override
    public boolean isPlaying() {
        return mIsTtsPlaying;
    }

    @Override
    public void setPlaying(boolean isPlaying) { mIsTtsPlaying = isPlaying; }

    @Override
    public void setStreamType(int streamType) {
        Log.d(TAG, "setmStreamType: ");
    }

    @Override
    public void setTtsParameter(int speed, int pitch) {
        Log.d(TAG, "setTtsParameter: ");
        mSpeed = speed;
        mPitch = pitch;
    }

    /**
     * Builds a 16 kHz mono 16-bit streaming track with the platform minimum buffer. -1 maps to
     * accessibility usage, the voice-call stream to voice communication with speech content, and
     * music or any other value to media usage.
     */
    private void createStreamModeAudioTrack(int streamType) {
        int minBufferSize = AudioTrack.getMinBufferSize(16000,
                AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);

        Log.d(TAG, "createStreamModeAudioTrack: " + streamType);

        int usage = 0;
        int contentType = 0;
        switch (streamType) {
            case -1:
                usage = AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY;
                contentType = AudioAttributes.CONTENT_TYPE_MUSIC;
                break;
            case AudioManager.STREAM_VOICE_CALL:
                usage = AudioAttributes.USAGE_VOICE_COMMUNICATION;
                contentType = AudioAttributes.CONTENT_TYPE_SPEECH;
                break;
            case AudioManager.STREAM_MUSIC:
            default:
                usage = AudioAttributes.USAGE_MEDIA;
                contentType = AudioAttributes.CONTENT_TYPE_MUSIC;
                break;
        }
        Log.d(TAG, "audiotrack, streamType[" + streamType + "], usage[" + usage + "], contentType[" + contentType + "]");
        // Overwrites the field without releasing the old track; both callers release it before
        // calling.
        audioTrack = new AudioTrack.Builder()
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(usage)
                        .setContentType(contentType)
                        .build())
                .setAudioFormat(new AudioFormat.Builder()
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .setSampleRate(16000)
                        .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                        .build())
                .setTransferMode(AudioTrack.MODE_STREAM)
                .setBufferSizeInBytes(minBufferSize)
                .build();
    }

    /**
     * Synchronized on the instance, like resetChunkCounters, so a counter reset cannot fall between the
     * map put and the fileIndex increment.
     */
    private synchronized void saveTTSData(final byte[] bytes, final int index) {
        // Returns without saving if stopped. Otherwise it writes the chunk to a cache file such as
        // temp_<millis>_3.mp3, reports the path to the listener, records it in the map, advances
        // fileIndex and, for chunk 0, starts the decoder.
        try {
            if (!mIsTtsPlaying) {
                return;
            }
            Log.i(TAG, "saveTTSData: " + index);
            long mCurrentFileName = System.currentTimeMillis();
            String filePath = FileUtils.getTtsCachePath() + "/temp_" + mCurrentFileName + "_" + index + ".mp3";

            File directory = new File(FileUtils.getTtsCachePath());
            if (!directory.exists()) {
                // The cache directory is created on demand, and an existing file with the same
                // name is overwritten.
                directory.mkdirs();
            }

            File file = new File(filePath);
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(file);

            try {
                fos.write(bytes);
            } finally {
                fos.close();
            }

            if (ttsListener != null) {
                ttsListener.onTTsAudioCallback(filePath);
            }

            // The path is stored before fileIndex increments, so any index below fileIndex already
            // has its path in the map.
            fileContainer.put(String.valueOf(index), filePath);
            fileIndex++;

            // Only the first chunk starts a decoder; later files are reached through the completed
            // callback chain.
            if (index == 0) {
                decodeIndex = 0;
                AppExecutors.getInstance().cached().execute(new Runnable() {
                    @Override
                    public void run() {
                        decodeData();
                    }
                });
            }
            Log.d(TAG, "saveTTSData finish: ");
        } catch (Exception e) {
            Log.e(TAG, "saveTTSData error: " + e.getMessage());
        }
    }

    private void decodeData() {
        // Decodes the file at decodeIndex while files are pending or more may still arrive. For
        // example, with fileIndex 3 and endOfChunk false it waits for file 3; with endOfChunk true
        // and decodeIndex 3 it logs that there is nothing left and stops.
        try {
            if (!mIsTtsPlaying) {
                return;
            }
            if (decodeIndex < fileIndex || !endOfChunk) {
                Log.i(TAG, "encodeData: " + decodeIndex);
                // A new codec is made for each file and stored in the field so releaseTrack can
                // release the current one.
                audioCodec = AudioCodec.newInstance();
                String filePath = fileContainer.get(String.valueOf(decodeIndex));
                // A path that is not yet in the map means the chunk is still being saved, so the
                // method sleeps 100 ms and calls itself again.
                if (StringUtil.isEmpty(filePath)) {
                    Log.d(TAG, "wait for save file: ");
                    Thread.sleep(100);
                    decodeData();
                } else {
                    audioCodec.prepare(filePath);
                    audioCodec.setOnDecodingListener(new AudioCodec.OnDecodingListener() {
                        @Override
                        public void onError() {
                            Log.d(TAG, "onError: ");
                            // A decoding error stops playback entirely rather than skipping the
                            // file.
                            releaseTrack();
                        }

                        @Override
                        public void completed() {
                            // Moves to the next file, unless the server has ended and every saved
                            // file has now been decoded.
                            audioCodec.release();
                            decodeIndex++;
                            if (decodeIndex == fileIndex && endOfChunk) {
                                Log.d(TAG, "last completed: ");
                            } else {
                                decodeData();
                            }
                        }

                        @Override
                        public void getDecodingData(byte[] decodingData) {
                            if (!mIsTtsPlaying) {
                                return;
                            }
                            // decodeSize counts bytes before saveData, which drops the rest of a
                            // block if the flag is cleared partway through.
                            decodeSize += decodingData.length;
                            saveData(decodingData);
                            // The first PCM block starts the track and the one player thread for
                            // this utterance.
                            if (firstTts) {
                                firstTts = false;
                                audioTrack.play();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        playTts();
                                    }
                                }, "play tts thread").start();
                            }
                        }
                    });
                    audioCodec.startAsync();
                }
            } else {
                Log.d(TAG, "no file to encode: ");
            }
        } catch (Exception e) {
            Log.e(TAG, "encodeData error: " + e.getMessage());
            releaseTrack();
        }
    }

    private void saveData(final byte[] bytes) {
        // Copies bytes one at a time into the ring under DATA_LOCK, wrapping writeIndex to 0 at
        // the end of the array.
        try {
            synchronized (DATA_LOCK) {
                for (byte aByte : bytes) {
                    if (writeIndex >= MAX_BUFFER_SIZE) {
                        writeIndex = 0;
                    }
                    // A full buffer waits for the player to free space, so unplayed audio is
                    // never overwritten.
                    while (mIsTtsPlaying && (writeIndex + 1) % MAX_BUFFER_SIZE == readIndex) {
                        // wait releases DATA_LOCK so playTts can drain; no code here calls notify,
                        // so the 100 ms timeout is what makes the loop check again.
                        DATA_LOCK.wait(100);
                    }
                    // A stop during the wait ends the copy and leaves the rest of the block
                    // unwritten.
                    if (!mIsTtsPlaying) {
                        return;
                    }
                    data[writeIndex] = aByte;
                    writeIndex++;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "saveData error: " + e.getMessage());
        }
    }


    private void playTts() {
        // Loops while the flag is set, taking every even-length run of available bytes under
        // DATA_LOCK and writing it to the track. It ends on idle timeout, on finishing, or when
        // the flag is cleared.
        try {
            Log.i(TAG, "playTts: " + mIsTtsPlaying);
            while (mIsTtsPlaying) {
                Log.d(TAG, "playTts: ");
                synchronized (DATA_LOCK) {
                    byte[] wavePCM;
                    // writeIndex ahead of readIndex means one contiguous run. The length is cut to
                    // an even number so only whole 16-bit samples are written, and an odd last
                    // byte waits for the next pass; for example, read 0 and write 5 copy 4 bytes
                    // and leave readIndex at 4.
                    if (writeIndex - readIndex > 0) {
                        if (readIndex == 0) {
                            if (writeIndex % 2 != 0) {
                                Log.d(TAG, "odd buffer: ");
                                wavePCM = new byte[writeIndex - 1];
                            } else {
                                wavePCM = new byte[writeIndex];
                            }
                        } else {
                            if ((writeIndex - readIndex) % 2 != 0) {
                                Log.d(TAG, "odd buffer: ");
                                wavePCM = new byte[writeIndex - readIndex - 1];
                            } else {
                                wavePCM = new byte[writeIndex - readIndex];
                            }
                        }
                        for (int i = 0; i < wavePCM.length; i++) {
                            wavePCM[i] = data[readIndex];
                            readIndex++;
                            if (readIndex == MAX_BUFFER_SIZE) {
                                Log.d(TAG, "over flow1: ");
                                readIndex = 0;
                            }
                        }
                    } else if (writeIndex - readIndex == 0) {
                        // An empty buffer is checked every 200 ms. After 25 idle checks in a row,
                        // about 5 seconds without audio, playback is released.
                        DATA_LOCK.wait(200);
                        // waitCount counts only consecutive empty checks, since each write resets
                        // it.
                        waitCount++;
                        Log.d(TAG, "wait for new pcm data: ");
                        if (waitCount >= 25) {
                            Log.d(TAG, "wait count out of bounds, break. ");
                            releaseTrack();
                            return;
                        } else {
                            continue;
                        }
                    } else {
                        // The writer has wrapped behind the reader. For example, readIndex 1919990
                        // and writeIndex 6 give len 15, cut to 14: 10 bytes are copied up to the
                        // end and 4 from the start, leaving readIndex at 4.
                        int len = MAX_BUFFER_SIZE - 1 - readIndex + writeIndex;
                        if (len % 2 != 0) {
                            Log.d(TAG, "odd buffer: ");
                            wavePCM = new byte[len - 1];
                        } else {
                            wavePCM = new byte[len];
                        }
                        for (int i = 0; i < wavePCM.length; i++) {
                            wavePCM[i] = data[readIndex];
                            readIndex++;
                            if (readIndex == MAX_BUFFER_SIZE) {
                                Log.d(TAG, "over flow2: ");
                                readIndex = 0;
                            }
                        }
                    }
                    int writeLen = wavePCM.length;
                    if (writeLen > 0) {
                        waitCount = 0;
                        Log.d(TAG, "audio write length: " + writeLen);
                        playSize += writeLen;

                        Log.d(TAG, "decode size: " + decodeSize);
                        Log.d(TAG, "play size: " + playSize);
                        // In stream mode write blocks until the track accepts the data, and this
                        // happens while DATA_LOCK is held, so the decoder's saveData waits during
                        // it.
                        int ret = audioTrack.write(wavePCM, 0, writeLen);
                        if (ret < 0) {
                            Log.w(TAG, "audio track write package fail ");
                        }
                        // Playback finishes only when every decoded byte has been written, every
                        // saved file decoded and the server stream ended; then the listener's
                        // onDone runs and the track is released.
                        if (playSize == decodeSize && fileIndex == decodeIndex && endOfChunk) {
                            Log.i(TAG, "playTts finish: ");
                            if (ttsListener != null) {
                                ttsListener.onDone();
                            }
                            releaseTrack();
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "playTts error: " + e);
        }
    }

    private void releaseTrack() {
        // Does nothing unless a track exists. It clears both playing flags first so the other
        // loops exit, stops and releases the track, empties and drops the ring buffer, releases
        // the current codec and resets the chunk counters.
        try {
            if (audioTrack != null) {
                Log.i(TAG, "releaseTrack: ");
                IOOperationUtil.isTtsPlaying = false;
                mIsTtsPlaying = false;

                if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                    if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                        audioTrack.stop();
                    }
                    audioTrack.release();
                }

                writeIndex = 0;
                readIndex = 0;
                if (data != null) {
                    data = null;
                }

                if (audioCodec != null) {
                    audioCodec.release();
                }
                resetChunkCounters();
            }
        } catch (Exception e) {
            Log.e(TAG, "releaseTrack error: " + e.getMessage());
        }
    }

    /**
     * Resets the chunk counters on the disk I/O executor instead of the calling thread.
     */
    private void resetChunkCountersAsync() {
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                resetChunkCounters();
            }
        });
    }

    /**
     * Synchronized on the instance, like saveTTSData, so the counters are never reset in the
     * middle of a save.
     */
    private synchronized void resetChunkCounters() {
        fileIndex = 0;
        decodeIndex = 0;
    }

    /**
     * The listener gets each chunk's file path from saveTTSData and onDone from playTts when
     * playback finishes.
     */
    public void setTTSListener(TTSListener ttsListener) {
        this.ttsListener = ttsListener;
    }
}

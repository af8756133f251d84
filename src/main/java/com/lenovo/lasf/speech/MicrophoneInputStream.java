/*
 * Wraps an Android AudioRecord as an input stream of mono PCM audio, taken from the MIC source or,
 * for bluetooth, the DEFAULT source. The constructors open and start the recorder in up to five
 * attempts spaced 200 ms apart. They give up with an IOException when one attempt takes longer
 * than 2.5 s or when every attempt fails. Reads go straight to the recorder rather than to the
 * pipe buffer of the parent class, and at 8000 Hz each sample is written twice so callers get data
 * at the 16 kHz byte rate. A read that blocks for more than a second reports -1, close releases
 * the recorder, and make picks 8000 Hz for bluetooth and 16000 Hz otherwise.
 */
package com.lenovo.lasf.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder.AudioSource;

import com.lenovo.lasf.util.Log;

import java.io.IOException;
import java.io.PipedInputStream;
import java.lang.reflect.Method;

public class MicrophoneInputStream extends PipedInputStream {
  
  protected static final String TAG = "MicrophoneInputStream";
  /**
   * 320 KiB passed to AudioRecord as its internal buffer size in bytes; at 16000 Hz 16-bit mono
   * (32000 bytes per second) that holds about 10.24 seconds.
   */
  private static final int DEFAULT_BUFFER_SIZE = 320 * 1024;
  /**
   * One second in milliseconds; a recorder read slower than this counts as end of data, and a
   * creation attempt slower than 2.5 times this ends the constructors' retries.
   */
  private static final long BLOCK_TIME = (1 * 1000);
  
  /**
   * Null while an attempt is failing; once a constructor returns it holds a started recorder,
   * which close releases.
   */
  private AudioRecord recordInstance;
  private int mSamplerate;
  /**
   * Duration in milliseconds of the most recent recorder read, compared with BLOCK_TIME.
   */
  private long mAudioReadTime = 0;

  /**
   * The format is an AudioFormat encoding constant passed through to AudioRecord unchanged, and bt
   * selects the DEFAULT source instead of MIC.
   */
  public MicrophoneInputStream(int sampleRate, int format, boolean bt) throws IOException {
    int currentTry=0;
    int maxTry = 5;
    mSamplerate=sampleRate;

    // retry up to maxTry times, then give up with an exception
    while (currentTry<maxTry) {
      currentTry++;
      long starttime = System.currentTimeMillis();
      try {
        // Raises the calling thread to audio priority; the change applies to the caller's thread
        // and stays after the constructor returns.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        recordInstance = new AudioRecord(bt ? AudioSource.DEFAULT : AudioSource.MIC,
                mSamplerate,
                AudioFormat.CHANNEL_IN_MONO,
                format,
                DEFAULT_BUFFER_SIZE);

        recordInstance.startRecording();
        // A recorder that did not enter the recording state is stopped and released, leaving
        // recordInstance null so the loop tries again.
        if (recordInstance.getRecordingState()!=AudioRecord.RECORDSTATE_RECORDING) {
          recordInstance.stop();
          recordInstance.release();
          recordInstance=null;
        }
      } catch (IllegalStateException e) {
        recordInstance.release();
        recordInstance=null;
        // Only the last attempt turns the IllegalStateException into an IOException; earlier ones
        // fall through to the timeout check and the sleep.
        if (currentTry>=maxTry) {
          throw new IOException(e.getMessage());
        }
      }

      if (recordInstance!=null) {
        return;
      }
      // starttime is reset on every pass, so this timeout ends the retries only when a single
      // attempt lasts more than 2500 ms.
      if (System.currentTimeMillis()-starttime>BLOCK_TIME*2.5) {
        Log.i(TAG, "Creating AudioRecord object timeout.");
        throw new IOException("Cannot create recorder object.");
      }
      try {
        Thread.sleep(200);
      } catch (Exception e) { /* nothing to do */ }
    }
    // Reached when all five attempts left recordInstance null without throwing.
    throw new IOException("Cannot create recorder object.");
  }

  /**
   * Same retry loop as the first constructor, but when isMotoVr is set and bt is not, the recorder
   * comes from createMotoAudioRecord. Any exception other than IllegalStateException, such as a
   * reflection failure, ends the loop at once as an IOException.
   */
  public MicrophoneInputStream(int sampleRate, int format, boolean bt, boolean isMotoVr) throws IOException {
    int currentTry=0;
    int maxTry = 5;
    mSamplerate=sampleRate;

    // retry up to maxTry times, then give up with an exception
    while (currentTry<maxTry) {
      currentTry++;
      long starttime = System.currentTimeMillis();
      try {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
        Log.d(TAG,"isMotoVR:" + isMotoVr + ", isBT:" + bt);
        if (isMotoVr && !bt) {
          Log.d(TAG,"create moto audio record");

          recordInstance = createMotoAudioRecord(sampleRate, AudioFormat.CHANNEL_IN_MONO, format, bt);
        } else {
          Log.d(TAG,"create common audio record");
          recordInstance = new AudioRecord(bt ? AudioSource.DEFAULT : AudioSource.MIC,
                  mSamplerate,
                  AudioFormat.CHANNEL_IN_MONO,
                  format,
                  DEFAULT_BUFFER_SIZE);
        }

        recordInstance.startRecording();
        if (recordInstance.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
          recordInstance.stop();
          recordInstance.release();
          recordInstance=null;
        }
      } catch (IllegalStateException e) {
        if (recordInstance != null) {
          recordInstance.release();
        }
        recordInstance=null;
        if (currentTry>=maxTry) {
          throw new IOException(e.getMessage());
        }
      } catch (Exception e) {
        throw new IOException(e.getMessage());
      }

      if (recordInstance!=null) {
        return;
      }
      if (System.currentTimeMillis()-starttime > BLOCK_TIME*2.5) {
        Log.d(TAG, "Creating AudioRecord object timeout.");
        throw new IOException("Cannot create recorder object.");
      }
      try {
        Thread.sleep(200);
      } catch (Exception e) {
        /* nothing to do */
      }
    }
    throw new IOException("Cannot create recorder object.");
  }


  /**
   * Defaults to 16000 Hz 16-bit PCM from the MIC source.
   */
  public MicrophoneInputStream() throws IOException {
    this(16000, AudioFormat.ENCODING_PCM_16BIT, false);
  }

  // Builds a hotword-capable AudioRecord through reflection, since the needed APIs are hidden.
  private AudioRecord createMotoAudioRecord(int sampleRate, int channel, int format, boolean bluetooth) throws Exception {
    // A new audio session id is requested by reading the AUDIO_SESSION_ID_GENERATE constant
    // reflectively.
    int audioId = (Integer) AudioManager.class.getField("AUDIO_SESSION_ID_GENERATE").get(null);

    Class param1 = int.class;
    Class[] params = new Class[0];
    // The format is built with AudioFormat.Builder looked up by name, and each setter is found by
    // name with an int parameter; a missing class or method throws, and the calling constructor
    // reports that as an IOException.
    Class formatBuilderC = Class.forName("android.media.AudioFormat$Builder");
    Object formatBuilder = formatBuilderC.newInstance();
    Method setEncoding = formatBuilderC.getMethod("setEncoding", param1);
    setEncoding.invoke(formatBuilder, format);
    Method setSampleRate = formatBuilderC.getMethod("setSampleRate", param1);
    setSampleRate.invoke(formatBuilder, sampleRate);
    Method setChannels = formatBuilderC.getMethod("setChannelMask", param1);
    setChannels.invoke(formatBuilder, channel);
    Method build = formatBuilderC.getMethod("build", params);
    Object audioFormat = build.invoke(formatBuilder);

    // The capture preset follows the same bluetooth source choice as the plain constructor, and
    // the FLAG_HW_HOTWORD value, read reflectively from AudioAttributes, is set as the attributes'
    // flags.
    Class attrsBuilderC = Class.forName("android.media.AudioAttributes$Builder");
    Object attrsBuilder = attrsBuilderC.newInstance();
    Method setInternalCapturePreset = attrsBuilderC.getMethod("setInternalCapturePreset", param1);
    setInternalCapturePreset.invoke(attrsBuilder,
            bluetooth ? AudioSource.DEFAULT :
                    AudioSource.MIC);
    Class attrsC = Class.forName("android.media.AudioAttributes");
    int flag_hw_hot_word = (Integer) attrsC.getField("FLAG_HW_HOTWORD").get(null);
    Method setFlags = attrsBuilderC.getMethod("setFlags", int.class);
    setFlags.invoke(attrsBuilder, flag_hw_hot_word);
    Method attrsBuild = attrsBuilderC.getMethod("build", params);
    Object attributes = attrsBuild.invoke(attrsBuilder);

    // Selects the AudioRecord constructor that takes attributes, format, buffer size in bytes and
    // session id, in that order.
    Class[] ctorD = {attrsC, AudioFormat.class, int.class, int.class};
    return AudioRecord.class.getConstructor(ctorD).newInstance(attributes,
            audioFormat, DEFAULT_BUFFER_SIZE, audioId);
  }

  @Override
  public synchronized int read() throws IOException {
    // Single-byte reads always fail; callers must use the array forms.
    throw new IOException("[MicrophoneInputStream].read() does not support calls");
  }

  @Override
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  /**
   * Returns the number of bytes written into b, or -1 after a read that blocked over a second, and
   * throws on the recorder's invalid-operation and bad-value codes.
   */
  @Override
  public synchronized int read(byte[] b, int offset, int length) throws IOException {
    int numberofBytesRead;

      if (mSamplerate == 8000) {
        // At 8 kHz only half of length is read, because every sample is written twice. For
        // example, with length of 640 bytes, 320 bytes are read and 640 are filled. This path
        // writes into b starting at offset.
        byte[] rxBuffer = new byte[length / 2];
        numberofBytesRead = readAudioData(rxBuffer, 0, rxBuffer.length);
        // checkRead runs before the loop, so a negative error code throws instead of being
        // doubled; a -1 from a slow read skips the loop and is returned unchanged.
        checkRead(numberofBytesRead);

        // upsample 8 kHz to 16 kHz by writing every sample twice
        for (int offset2 = 0; offset2 < numberofBytesRead; offset2 += 2) {
          // The sample at rxBuffer[offset2] goes to b at offset + 2*offset2 and again two bytes
          // later; for offset 0 and offset2 = 2, bytes 2 and 3 land in b[4], b[5], b[6] and b[7].
          b[offset + offset2 * 2] = rxBuffer[offset2];
          b[offset + offset2 * 2 + 1] = rxBuffer[offset2 + 1];


          b[offset + (offset2) * 2 + 2] = rxBuffer[offset2];
          b[offset + (offset2) * 2 + 3] = rxBuffer[offset2 + 1];
        }
        // For example, 320 bytes read gives a return value of 640.
        return numberofBytesRead < 0 ? numberofBytesRead : 2 * numberofBytesRead;
      }

      // At other rates the bytes pass through unchanged.
      numberofBytesRead = readAudioData(b, offset, length);
      checkRead(numberofBytesRead);
      return numberofBytesRead;
  }

  /**
   * Times one blocking recorder read and returns the recorder's count or error code, replaced by
   * -1 when the read took longer than BLOCK_TIME even if it returned data.
   */
  private int readAudioData(byte[] b, int offset, int length) {
    int result;
    long start=System.currentTimeMillis();
    result = recordInstance.read(b, offset, length);

    mAudioReadTime = System.currentTimeMillis() - start;

    // a read that blocked too long is reported as end of data
    if (mAudioReadTime > BLOCK_TIME) {
      return -1;
    }
    return result;
  }
  
  /**
   * Only these two AudioRecord error codes throw; other negative results, including -1 from a slow
   * read, go back to the caller.
   */
  private void checkRead(int result) throws IOException {
    if (result == AudioRecord.ERROR_INVALID_OPERATION) {
      throw  new IOException("warning, AudioRecord.ERROR_INVALID_OPERATION");
    } else if(result == AudioRecord.ERROR_BAD_VALUE) {
      throw  new IOException("warning, AudioRecord.ERROR_BAD_VALUE");
    }
  }

  @Override
  public synchronized void close() throws IOException {
    // Closes the parent stream first, then releases the recorder when one exists.
    super.close();
    if (recordInstance!=null) {
      recordInstance.release();
    }

  }

  /**
   * Bluetooth capture opens at 8000 Hz on the DEFAULT source, which read widens to the 16 kHz byte
   * rate; otherwise 16000 Hz on MIC. isMotoVr is passed on to choose how the recorder is built.
   */
  public static final MicrophoneInputStream make(boolean bluetooth, boolean isMotoVr) throws IOException {

    if (bluetooth) {
      AudioManager am = (AudioManager) LenovoSTT.sContext.getSystemService(Context.AUDIO_SERVICE);
      if (am.isBluetoothScoAvailableOffCall()){
        am.isBluetoothScoOn();
      }
      return new MicrophoneInputStream(8000, AudioFormat.ENCODING_PCM_16BIT, true, isMotoVr);
    }

    return new MicrophoneInputStream(16000, AudioFormat.ENCODING_PCM_16BIT, false, isMotoVr);
  }
}

/*
 * Feeds PCM audio from a replaceable input stream to a MicrophoneListener on its own handler
 * thread. setInputResource installs the stream, wrapped in a LogStream that copies it to a file
 * when debugging is on. startListening signals ready and posts a WorkRunnable that reads 640-byte
 * blocks, passes each to onPcmBufferReceived and derives onRmsChanged calls from the samples.
 * mWorkRunnable marks an active session: startListening refuses to run while it is set, and
 * stopListening clears it, closes the stream and reports onEndOfStream from a new thread. A worker
 * that finishes on its own also clears mWorkRunnable, and while listening, audio can also be
 * pushed in through sendVoiceData.
 */
package com.lenovo.lasf.speech;

import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;

import com.lenovo.lasf.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class MicrophoneManagerImpl implements MicrophoneManager {
  private final String TAG = "MicrophoneManagerImpl";

  /**
   * Read by the worker thread and replaced or closed by setInputResource and stopListening on
   * other threads.
   */
  DataInputStream inputStream;
  WorkRunnable mWorkRunnable;
  MicrophoneListener listener;
  /**
   * Reset by startListening and set by sendVoiceData; the worker keeps its own field of the same
   * name.
   */
  boolean hasSendOnReady = false;
  private boolean isSendVoiceData = false;
  /**
   * Time of the last onRmsChanged from sendVoiceData, so those callbacks come at most once per 50
   * ms.
   */
  long lastCallbackRms = 0;

  @Override
  public void setMicphoneListener(MicrophoneListener listener) {
    this.listener = listener;
  }

  /**
   * Pushed data is forwarded only between startListening and stopListening and only while a
   * listener is set; volume is computed from a copy of the given range.
   */
  @Override
  public void sendVoiceData(byte[] data, int offset, int length) {
    if (listener != null && isSendVoiceData) {
      if (!hasSendOnReady) {
        hasSendOnReady = true;
      }
      listener.onPcmBufferReceived(data, offset, length);
      calculateVolume(Arrays.copyOfRange(data, offset, offset + length));
    }
  }

  /**
   * Any previous stream is closed before the new one is wrapped, and a close failure is only
   * logged. With debugging on, every byte read is also written under .lasf/pcms/ in external
   * storage, in a file named mic- plus the current milliseconds plus .pcm.
   */
  @Override
  public void setInputResource(InputStream is) {
    if (LasfConstant.isDebugOn()) {
      File file = new File(Environment.getExternalStorageDirectory(), ".lasf/pcms/");
      File pfile = new File(file, "mic-" + System.currentTimeMillis() + ".pcm");
      // If the log file cannot be opened, the stream is used unwrapped.
      try {
        is = new LogStream(is, pfile);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    try {
      if (inputStream != null) {
        inputStream.close();
        inputStream = null;
      }
    } catch (Exception e) {
      Log.d(TAG, e.getMessage());
    }
    inputStream = new DataInputStream(is);
  }

  /**
   * Throws while a worker is registered. The listener must be set, because onReadyForSpeech is
   * called on it directly. isSendVoiceData is set only after that callback, so data pushed during
   * it is dropped.
   */
  @Override
  public synchronized void startListening() {
    Log.i(TAG, " MicrophoneManagerImpl  startListening ");
    if (mWorkRunnable != null) {
      throw new RuntimeException("19999");
    }

    hasSendOnReady = false;
    listener.onReadyForSpeech();

    Log.d(TAG, "startListening end");

    isSendVoiceData = true;
    // The worker reads the input resource on the handler thread.
    mWorkRunnable = new WorkRunnable();
    mHandler.post(mWorkRunnable);
  }

  /**
   * Stops the worker by clearing its isRunning flag; the worker exits after its current read and,
   * seeing isRunning false, does not send its own onEndOfStream, leaving only the one sent from
   * the thread started here.
   */
  @Override
  public synchronized void stopListening() {
    Log.i(TAG, "stopListening");

    isSendVoiceData = false;


    try {
      if (mWorkRunnable != null) {
        mWorkRunnable.isRunning = false;
      }
      mWorkRunnable = null;
      new Thread(new Runnable() {

        @Override
        public void run() {
          if (listener != null) {
            listener.onEndOfStream();
          }
        }
      }).start();
      if (inputStream != null) {
        try {
          inputStream.close();
          inputStream = null;
        } catch (IOException e) {
          Log.w(TAG, "IOException " + e.getMessage());
        }
      }
    } catch (Exception e) {
      mWorkRunnable = null;
      Log.w(TAG, " Interrupted");
    }

    if (isRunning()) {
      mWorkRunnable = null;
      throw new RuntimeException("can't close mic manager.");
    }
    Log.d(TAG, " stopListening end");
  }

  @Override
  public boolean isRunning() {
    return mWorkRunnable != null;
  }

  /**
   * Reports as rms the value of positive samples divisible by 5, at most once per 50 ms; for
   * samples 7, 10 and 15 within 50 ms there is one callback, with 10.
   */
  private void calculateVolume(final byte[] data) {
    for (int i = 0; i < data.length / 2; i++) {
      int lowIndex = i * 2;
      short sample = getShort(data[lowIndex], data[lowIndex + 1]);
      if (sample % 5 == 0 && sample > 0 && listener != null
              && System.currentTimeMillis() - lastCallbackRms > 50) {
        listener.onRmsChanged(sample);
        lastCallbackRms = System.currentTimeMillis();
      }
    }
  }

  // combines two little-endian bytes into a 16-bit sample
  private short getShort(byte argB1, byte argB2) {
    // For example, bytes 0x34 and 0x12 give 0x1234; the low byte is masked so its sign does not
    // spread into the high byte.
    return (short) ((argB1 & 0xFF) | (argB2 << 8));
  }

  /**
   * The handler thread starts here and keeps running until quitThread.
   */
  public MicrophoneManagerImpl() {
    super();
    HandlerThread handlerThread = new HandlerThread("MicrophoneManagerImpl_thread");
    handlerThread.start();
    mHandler = new Handler(handlerThread.getLooper());
  }

  private Handler mHandler;

  /**
   * hasSendOnReady starts true, so the worker does not repeat the onReadyForSpeech that
   * startListening already sent; lastCallbackRms is a timer separate from the outer one.
   */
  private class WorkRunnable implements Runnable {
    boolean hasSendOnReady = true;
    /**
     * Cleared by stopListening from another thread, hence volatile; it also decides whether the
     * worker sends onEndOfStream itself.
     */
    volatile boolean isRunning = true;
    boolean isDead = false;
    long lastCallbackRms = 0;

    @Override
    public void run() {
      Log.d(TAG, " work start run " + this);
      // A session ends after 60 seconds of reading, checked after each block.
      long workStartTime = System.currentTimeMillis();
      while (isRunning) {
        try {
          // A new array for each block, so a listener holding an earlier block does not see it
          // overwritten; 640 bytes are 320 samples, or 20 ms at 16 kHz 16-bit mono.
          byte[] buffer = new byte[640];
          // readFully blocks until all 640 bytes arrive and throws EOFException, an IOException,
          // if the stream ends first, so a partial last block is dropped.
          inputStream.readFully(buffer);
          if (listener != null) {
            if (!hasSendOnReady) {
              listener.onReadyForSpeech();
              hasSendOnReady = true;
            }
            listener.onPcmBufferReceived(buffer, 0, buffer.length);
            calculateVolume(buffer);
          }
          if (mWorkRunnable == null || System.currentTimeMillis() - workStartTime > 60 * 1000) {
            break;
          }
        } catch (IOException e) {
          Log.w(TAG, "work io error " + e.getMessage());
          try {
            // The field is cleared here only when stopListening has already nulled the stream;
            // otherwise the block after the loop clears it if it still points at this worker.
            if (inputStream == null) {
              mWorkRunnable = null;
            }
          } catch (Exception e1) {
            Log.w(TAG, "" + e1.getMessage());
          }
          break;
        } catch (Exception e) {
          // This includes the NullPointerException raised when stopListening nulls inputStream
          // before the next readFully.
          Log.w(TAG, "work error", e);
          try {
            if (inputStream == null) {
              mWorkRunnable = null;
            }
          } catch (Exception e1) {
            Log.w(TAG, "" + e1.getMessage());
          }
          break;
        }
      }
      Log.d(TAG, " work to end");
      // A worker that ended by itself (end of input, 60 s) clears its own field, so the next start is taken.
      synchronized (MicrophoneManagerImpl.this) {
        if (mWorkRunnable == this) {
          mWorkRunnable = null;
        }
      }
      try {
        // onEndOfStream is called once after the loop unless stopListening has already reported it.
        // A null listener's exception is caught here.
        if (isRunning) {
          listener.onEndOfStream();
        }
      } catch (Exception e) {
        Log.w(TAG, " work error" + e.getMessage());
      }
      isDead = true;
      Log.d(TAG, " work end run");

    }
    /**
     * Same thresholds as the outer calculateVolume, but with this worker's own 50 ms timer.
     */
    private void calculateVolume(final byte[] data) {
      for (int i = 0; i < data.length / 2; i++) {
        int lowIndex = i * 2;
        int highIndex = lowIndex + 1;
        short sample = getShort(data[lowIndex], data[highIndex]);
        if (sample % 5 == 0 && sample > 0 && listener != null) {
          if (System.currentTimeMillis() - lastCallbackRms > 50) {
            listener.onRmsChanged(sample);
            lastCallbackRms = System.currentTimeMillis();
          }
        }
      }
    }

    private short getShort(byte argB1, byte argB2) {
      return (short) ((argB1 & 0xFF) | (argB2 << 8));
    }

  }

  /**
   * Copies every byte read through it to a .tmp file next to target and renames that file to
   * target on close, so a file under the final name is a finished recording.
   */
  public static class LogStream extends FilterInputStream {
    private final File target;
    private File tmpFile;
    private OutputStream logStream;

    protected LogStream(InputStream in, File target) throws IOException {
      super(in);
      this.target = target;
      this.tmpFile = new File(target + ".tmp");
      // Creates the pcms directory if needed; a failure to open the file propagates to
      // setInputResource.
      tmpFile.getParentFile().mkdirs();
      this.logStream = new FileOutputStream(tmpFile);

    }

    @Override
    public int read() throws IOException {
      int read = super.read();
      if (logStream != null && read >= 0) {
        logStream.write(read);
      }
      return read;
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
      int read = super.read(buffer, offset, len);
      // Only the bytes actually read are logged, and -1 at end of stream writes nothing.
      if (logStream != null && read > 0) {
        logStream.write(buffer, offset, read);
      }
      return read;
    }

    @Override
    public void close() throws IOException {
      // The wrapped stream is closed first; errors closing the log or renaming are only printed,
      // and an unsuccessful rename leaves the .tmp file in place.
      super.close();
      // move the finished temporary recording to its target name
      try {
        logStream.close();
        tmpFile.renameTo(target);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public InputStream getInputResource() {
    return inputStream;
  }

  /**
   * Quitting the looper ends the handler thread, and workers posted but not yet started are
   * discarded.
   */
  @Override
  public void quitThread() {
    if (mHandler != null) {
      mHandler.getLooper().quit();
    }
  }
}

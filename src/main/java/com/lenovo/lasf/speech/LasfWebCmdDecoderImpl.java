/*
 * Runs one speech-recognition session for the "cmd" scene over HTTP and returns its final result.
 * doTask takes the first audio stream from the queue and reads it in chunks. It uploads the chunks
 * through LasfClient as numbered packets that all share one sequence value, reports each reply
 * with a non-empty rawText to the listener as a partial result, and builds the returned
 * DecoderResult from the last reply. It can also write the audio to a pcm file. Failures are
 * turned into LasfCmdException codes using the rcn, response code and message held in the
 * ExceptionStorageUtil singleton, which is cleared at session start, after error mapping and on
 * success.
 */
package com.lenovo.lasf.speech;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.lasf.http.LasfHttpException;
import com.lenovo.lasf.http.LasfHttpRequestAnv;
import com.lenovo.lasf.http.LasfHttpResponseAnv;
import com.lenovo.lasf.speech.io.LasfPipedInputStream;
import com.lenovo.lasf.speech.io.SupportInterruptInputStream;
import com.lenovo.lasf.speech.model.EngineLog;
import com.lenovo.lasf.speech.model.LasfWebDecoderResult;
import com.lenovo.lasf.speech.net.LasfClient;
import com.lenovo.lasf.util.APNTool;
import com.lenovo.lasf.util.ExceptionStorageUtil;
import com.lenovo.lasf.util.LasfContactsExpand;
import com.lenovo.lasf.util.Log;
import com.lenovo.lasf.util.MyASRException;
import com.lenovo.lasf.util.SPUtil;
import com.lenovo.lasf.util.SharedPreferencesUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Decoder whose doTask does a whole recognition per call; mEngineLog holds the log of the latest
 * call for getEngineLog.
 */
public class LasfWebCmdDecoderImpl extends AbsDecoder{

  private String TAG = "LasfWebCmdDecoderImpl";

  /**
   * Request cancelled by doAbort when it is non-null.
   */
  private LasfHttpRequestAnv mTaskRequest;
  /**
   * Created in each doTask once the network and scene checks pass; doTask marks it finishSuccess
   * or finishFail.
   */
  private EngineLog.WebEngineLog mEngineLog;
    private Context mContext;
    // 是否输出录音文件
    private boolean IS_NEED_STORAGE_REDIO_RECORD = false;
    /**
     * Directory for saved pcm recordings; doTask creates it on demand when recording is enabled.
     */
    public final String baseWorkPath;


    public LasfWebCmdDecoderImpl(Context context) {
    super(context);

        mContext = context;

        // Built from the app's external cache directory with "/lasf" appended.
        baseWorkPath = context.getExternalCacheDir().getAbsolutePath() + "/lasf";

  }


    /**
     * Token sent only with the closing packet after the read loop; an empty string when the
     * preference is unset.
     */
    private String getNotCacheToken() {
        return SharedPreferencesUtils.getString(mContext, "CUI_NO_CACHE_TOKEN", "");
    }

    /**
     * Token sent only with the first packet of a session; an empty string when the preference is
     * unset.
     */
    private String getCacheToken() {
        return SharedPreferencesUtils.getString(mContext, "CUI_CACHE_TOKEN", "");
    }

  @Override
  public DecoderResult doTask(Config config, StreamQueue streamQueue, PartResultListener listener) throws LasfException {
        // Code used for non-speech failures; it starts at 4, and the handlers below may change it
        // to 2 or 1.
        int errorNetwork = 4;
        // 是否因无语音而失败
        boolean noSpeech = false;
    try {
      Log.i(TAG, "doTask: ");

            // A negative value means no usable network, and the task fails before any stream is
            // touched.
            int i = APNTool.checkNetworkAvailable(getContext());
            if (i < 0) {
        Log.w(TAG, "ERROR NETWORK - 7");
        errorNetwork = 4;
        throw new LasfException("can't connect to network", 2);
      }

            // Only the "cmd" scene is accepted; any other value fails here.
            if (!"cmd".equals(config.basic.sce)) {
        errorNetwork = 4;
        throw new LasfException("invalid sce: " + config.basic.sce, 4);
      }
      mEngineLog = new EngineLog.WebEngineLog(config.basic.vdm);
            long uid = LasfContactsExpand.getUidOrSyncUid();
      // Cleared so that rcn and message values left by an earlier call don't steer this call's
      // error mapping.
      ExceptionStorageUtil.getInstance().clearException();
            EngineLog.WebEngineLog.Package log_pkg = new EngineLog.WebEngineLog.Package();
            // One timestamp identifies every packet of this session, while num counts the packets
            // from 1.
            long seq = System.currentTimeMillis();
            LasfHttpResponseAnv anv = null;
            // 上一次的识别结果
            String response = "";
            // 本次的识别结果
            String rawText = null;
            // 是否保存录音数据
        boolean flag = IS_NEED_STORAGE_REDIO_RECORD;
            // 是否读到过音频数据
            boolean hasData = false;

      try {
                Log.d(TAG, " input streamQuene " + streamQueue);

        // Only one stream is taken from the queue; a null stream leads to the "No speech" path.
        SupportInterruptInputStream supportInterruptInputStream =
                    (SupportInterruptInputStream) streamQueue.popStream();

                Log.d(TAG, " input " + supportInterruptInputStream);
        if (null != supportInterruptInputStream) {
                    // packageNum is the byte count that must be passed before a packet is sent,
                    // and maxSize is the size of each read buffer.
                    int packageNum = 128;
                    int num = 1;
                    int maxSize = 8000;
                    int readLen = 0;
                    byte[] packageData = new byte[maxSize];

          // 将上次未上传完的pcm全部合乎到一起
                    ByteArrayOutputStream isstream = new ByteArrayOutputStream();

            FileOutputStream fos = null;
            String savePath = null;
            // 保存录音数据相关代码
            if (flag) {
                // If the file can't be opened, the error is only logged, fos stays null, and
                // recording is skipped for this session.
                try {
                    Log.d(TAG, "save flag: " + flag);
                    String currentDate = new SimpleDateFormat("MMdd-HHmmss", Locale.CHINA).format(Calendar.getInstance().getTimeInMillis()) + "jardata";
                    String fileName = currentDate + "_all";
                    savePath = baseWorkPath + "/" + fileName + ".pcm";
                    File baseDir = new File(baseWorkPath);
                    if (!baseDir.exists()) {
                        baseDir.mkdirs();
                    }
                    File fileSavePcm = new File(savePath);
                    Log.d(TAG, " writeVoiceDataOnSDCard Save fileSavePcm_before: " + fileSavePcm);
                    if (fileSavePcm.exists()) {
                        fileSavePcm.delete();
                    }
                    fos = new FileOutputStream(fileSavePcm);

                } catch (Exception e) {
                    Log.w(TAG, e.getMessage());
                }
            }

            // In game mode a flag is sent to LasfClient when no upload time is stored or the
            // stored one is at least 12 hours old (43,200,000 ms).
            boolean isGameMode = SPUtil.getBoolean("IS_GAME_MODE", false);
            boolean needCoud = false;
            if (isGameMode) {
                Long uploadTime = SharedPreferencesUtils.getLong(mContext, "uploadTime", -1);
                Long currenTime = System.currentTimeMillis();
                if (uploadTime == -1
                        || (currenTime - uploadTime >= 1000 * 60 * 60 * 12)) {
                    needCoud = true;
                }
            }
            boolean lastUpload = false;
            boolean isCoud = isGameMode && needCoud;
            boolean isFirst = true;

                    in:
                    while (true) {
                            // 不断读取音频数据，直到读完接口里面的全部音频数据
                            int inRead = supportInterruptInputStream.read(packageData);
                            if (-1 == inRead) {
                                break in;
                            }
                            hasData = true;
                            // 记录自上次发送后读取的字节数
                            readLen += inRead;
                            // 把本次读取到的数据写到输出流(容器)里面，内部数组会自动扩展。
                            isstream.write(packageData, 0, inRead);


                            // A single 8000-byte read passes 128 at once and is sent, while two
                            // 100-byte reads build up to 200 before they go out together.
                            if (readLen > packageNum) {
                                byte[] sendData = isstream.toByteArray();
                                if (fos != null) {
                                    fos.write(sendData, 0, sendData.length);
                                    fos.flush();
                                }

                                // 第一个包带上缓存token
                                if (isFirst) {
                                    Log.d(TAG, "getCacheToken: " + getCacheToken());
                                    rawText = LasfClient.asrForHttpClient(isCoud, mContext, config.basic.vdm, uid, false, sendData,
                                    num, seq, true, config.basic.pkg, getCacheToken());
                                    isFirst = false;
                                } else {
                                    InputStream in2 = supportInterruptInputStream.getInputStream();
                                    // A closed pipe means no more audio will arrive, so this
                                    // packet is sent flagged as last.
                                    if (in2 instanceof LasfPipedInputStream) {
                                        LasfPipedInputStream inpis = (LasfPipedInputStream) in2;
                                        if (inpis.isClosed()) {

                                            // A full 8000-byte buffer may mean data is still
                                            // waiting, so one more chunk is read and joined on.
                                            // For example, 8000 + 3000 bytes give an 11000-byte
                                            // last packet.
                                            if (sendData.length == maxSize) {
                                                int len2 = supportInterruptInputStream.read(packageData);
                                                if (len2 > 0) {
                                                    isstream.reset();
                                                    isstream.write(sendData, 0, sendData.length);
                                                    isstream.write(packageData, 0, len2);
                                                }
                                                if (fos != null) {
                                                    fos.write(packageData, 0, len2);
                                                    fos.flush();
                                                }
                                                byte[] last_data = isstream.toByteArray();
                                                // 多传一个
                                                Log.d(TAG, "last length: " + last_data.length);
                                                rawText = LasfClient.asrForHttpClient(isCoud, mContext, config.basic.vdm, uid, true, last_data,
                                                num, seq, true, config.basic.pkg, null);
                                            } else {
                                                Log.d(TAG, "last length: " + sendData.length);
                                                rawText = LasfClient.asrForHttpClient(isCoud, mContext, config.basic.vdm, uid, true, sendData,
                                                num, seq, true, config.basic.pkg, null);

                                            }
                                            // Recording that a last packet went out lets the
                                            // closing send after the loop be skipped when no bytes
                                            // remain.
                                            lastUpload = true;

                                        } else {
                                            rawText = LasfClient.asrForHttpClient(isCoud, mContext, config.basic.vdm, uid, false, sendData,
                                            num, seq, true, config.basic.pkg, null);

                                        }
                                    } else {
                                        // Without a piped stream nothing is uploaded, and the
                                        // previous reply is reused so the parsing below still has
                                        // text.
                                        rawText = response;
                                        Log.d(TAG, "inputStream is not pipedInputStream: ");
                                    }
                                }
                                // num advances after every threshold crossing, including the
                                // non-piped case that uploads nothing.
                                num++;

                                isstream.reset();

                                // Throws when the reply is not a JSON object (the "-1" reply, for
                                // example), which sends control to the inner catch.
                                JSONObject rawJson = new JSONObject(rawText);
                                Object rawValue = rawJson.opt("rawText");
                                Log.d(TAG, " rawText " + rawValue);
                                if (rawText != null && rawText.length() > 0) {
                                    if (rawValue != null && !TextUtils.isEmpty(rawValue.toString())) {
                                        anv = new LasfHttpResponseAnv(rawText, seq);
                                        listener.onPartResult(LasfWebDecoderResult.make4PartialResult(config, getDecoderName(), anv.rawResult));
                                    }
                                }
                                // Keeps the latest reply, which becomes the final answer if the
                                // closing send is skipped.
                                response = rawText;
                                readLen = 0;

                            }
                    }

                        // Holds the bytes that arrived after the last threshold send; it may be
                        // empty.
                        byte[] last_frame2 = isstream.toByteArray();
                        // 保存录音数据的代码
                        if (fos != null) {
                            fos.write(last_frame2, 0, last_frame2.length);
                            fos.flush();
                            fos.close();
                        }

                        // 利用最后一次连接发送剩余音频，防止遗漏
                        // 最后通道关闭帧, 也许没有数据
                        Log.d(TAG, "last length: " + last_frame2.length + ", isLast " + lastUpload);
                        // Sends the closing packet if bytes remain or no last-flagged packet has
                        // been sent yet. A stream that ended with -1 without ever showing a closed
                        // pipe still gets an empty closing packet.
                        if (last_frame2.length>0||!lastUpload) {
                            Log.d(TAG, "getNotCacheToken: " + getNotCacheToken());
                            response = LasfClient.asrForHttpClient(isCoud, mContext, config.basic.vdm, uid, true, last_frame2,
                            num, seq, true, config.basic.pkg, getNotCacheToken());
                            rawText = response;
                            isstream.reset();
                            JSONObject rawJson2 = new JSONObject(response);
                            Object rawValue = rawJson2.opt("rawText");
                            if (response != null && response.length() > 0) {
                                if (rawValue != null && !TextUtils.isEmpty(rawValue.toString())) {
                                    anv = new LasfHttpResponseAnv(response, seq);
                                    listener.onPartResult(LasfWebDecoderResult.make4PartialResult(config, getDecoderName(), anv.rawResult));
                                }
                            }
                        }


                        if (response != null && response.length() > 0) {
                            // getString throws if the reply has no rawText key, and that exception
                            // is swallowed by the inner catch.
                            String resultText = new JSONObject(response).getString("rawText");

                            // The "No result" code 1003 is stored before the empty-text check; it
                            // stays for the error handlers unless success clears it.
                            MyASRException myASRException = new MyASRException("1003", "No result");
                            myASRException.setErrorMessage4RCN("No result");
                            // rcn 1003 no result
                            ExceptionStorageUtil.getInstance().setMyASRException(myASRException);
                            Log.d(TAG, "rawText " + resultText);
                            // This throw is caught by the inner catch; noSpeech then makes a later
                            // LasfException leave with code 7.
                            if (resultText == null || resultText.length() < 1) {
                                noSpeech = true;
                throw new LasfException("No speech", 7);
            }
          }
                        // The final reply, not the last partial, becomes the result source.
                        anv = new LasfHttpResponseAnv(response, seq);

        } else {
                    noSpeech = true;
                    throw new LasfException("No speech", 7);
        }

      } catch (Exception e1) {
                Log.w(TAG, "doTask: e1 " + e1.getMessage());
                // A "-1" reply from the client is not a JSON object, so parsing it throws; that
                // case escapes here as network error 4, and network or IO failures are passed on
                // to the outer handlers. Every other exception in this block, including the
                // "No speech" ones, is swallowed and handled through anv and noSpeech below.
                if ("-1".equals(rawText)) {
                    errorNetwork = 4;
                    throw new LasfException("anvResponse is null!", 4);
                }
                if (e1 instanceof LasfHttpException || e1 instanceof IOException) {
                    throw e1;
                }
      }

          // With no parsed reply the call fails with code 4 internally. The outer handler then
          // maps it, and noSpeech makes it 7.
          if(anv==null){
                            if (hasData) {
                                errorNetwork = 4;
              throw new LasfException("anvResponse is null!", 4);
            } else {
              // Code 1004 is stored only when no audio byte was ever read, so the handler below
              // finds an rcn for it.
              MyASRException myASRException = new MyASRException("1004","No speech");
              myASRException.setErrorMessage4RCN("No speech");
              //rcn 1004 no_speech
              ExceptionStorageUtil.getInstance().setMyASRException(myASRException);
              errorNetwork = 4;
              throw new LasfException("anvResponse is null!", 4);
            }
          } else {
                            LasfWebDecoderResult result = LasfWebDecoderResult.make(config, getDecoderName(), anv.rawResult);


                            //获取返回的时间
                            String serverResult = anv.rawResult;
                            JSONObject jsonObj = new JSONObject(serverResult);
                            // Both durations must be present in the reply; a missing key throws
                            // JSONException, which the generic handler turns into code 2.
                            long allDur = jsonObj.getLong("allDur");
                            long asrDur = jsonObj.getLong("asrDur");
                            log_pkg.finishSuccess(anv.getIxid(),asrDur,allDur);
              mEngineLog.pst.add(log_pkg);
              mEngineLog.finishSuccess(result.scores[0], result.results[0]);

              //清空错误和错误码
              ExceptionStorageUtil.getInstance().clearException();
              return result;
            }

    } catch (LasfHttpException e) {
      Log.d(TAG, "LasfHttpException"+e.getMessage());

            String rcn = ExceptionStorageUtil.getInstance().getRcnString();
            Log.d(TAG, "LasfHttpException: rcn : " + rcn);
            if (rcn != null) {
                String resposneCode = ExceptionStorageUtil.getInstance().getResposneCode();
                Log.d(TAG, "resposneCode: " + resposneCode);
                if (resposneCode == null || !resposneCode.startsWith("5")) {
                    errorNetwork = 2;
                }
                mEngineLog.finishFail(rcn);
            } else {
                // 没有rcn时，为连接异常
                errorNetwork = 2;
                mEngineLog.finishFail();
            }
            //获取exceptionStorageUtli中保存的错误信息
            String errorMessage4RCN = ExceptionStorageUtil.getInstance().getErrorMessage4RCN();
            Log.d(TAG, "errorMessage4RCN: " + errorMessage4RCN);
            if (errorMessage4RCN != null) {
                if (errorMessage4RCN.contains("timeout")) {
                    errorNetwork = 1;
                }
            }

            // 错误完成后清空数据
            ExceptionStorageUtil.getInstance().clearException();

            // Here the exception's own code 7 decides the no-speech result, not the noSpeech flag.
            int errorCode = e.getErrorCode();
            Log.d(TAG, "errorCode: " + errorCode);
            if (errorCode != 7) {
                Log.d(TAG, "errorNetwork: " + errorNetwork);
                throw new LasfCmdException(e.getMessage(), errorNetwork);
        } else {
                throw new LasfCmdException(e.getMessage(), 7);
      }
    } catch (LasfException e) {
            String rcn = ExceptionStorageUtil.getInstance().getRcnString();
            Log.d(TAG, "LasfException: rcn : " + rcn);
            if (rcn != null) {
                String resposneCode = ExceptionStorageUtil.getInstance().getResposneCode();
                Log.d(TAG, "resposneCode: " + resposneCode);
                if (resposneCode == null) {
                    errorNetwork = 2;
                } else if (!resposneCode.startsWith("5")) {
                    errorNetwork = 2;
                }
                // Checked for null because the network and scene failures are thrown before this
                // call assigns the log.
                if (mEngineLog != null) {
                    mEngineLog.finishFail(rcn);
                }
            } else {
                // 没有rcn时，为连接异常
                errorNetwork = 2;
                if (mEngineLog != null) {
                    mEngineLog.finishFail();
                }
            }
            //获取exceptionStorageUtli中保存的错误信息
            String errorMessage4RCN = ExceptionStorageUtil.getInstance().getErrorMessage4RCN();
            Log.d(TAG, "errorMessage4RCN: " + errorMessage4RCN);
            if (errorMessage4RCN != null) {
                if (errorMessage4RCN.contains("timeout")) {
                    errorNetwork = 1;
                }
            }

            // 错误完成后清空数据
            ExceptionStorageUtil.getInstance().clearException();

            // noSpeech is set by the null-stream and empty-rawText paths, which both end up here
            // through the anv-null failure.
            if (!noSpeech) {
                Log.d(TAG, "errorNetwork: " + errorNetwork);
                throw new LasfCmdException(e.getMessage(), errorNetwork);
      } else {
                throw new LasfCmdException(e.getMessage(), 7);
      }
    } catch (Exception e) {
        mEngineLog.finishFail();
        Log.w(TAG, "doTask: Exception : " + e.getMessage() + " isNoSpeech: " + noSpeech);
        throw new LasfCmdException(e.getMessage(), noSpeech ? 7 : 2);
    }


  }

  /**
   * Runs the base abort first, then cancels the pending HTTP request if one is set.
   */
  @Override
  protected void doAbort() {
    super.doAbort();
    Log.w(TAG, "doAbort");
    if (mTaskRequest != null) {
      mTaskRequest.abort();
    }
  }

  @Override
  public EngineLog getEngineLog() {
    return mEngineLog;
  }

  /**
   * Always reports true to callers of AbsDecoder.
   */
  @Override
  public boolean isSpeexDecoder() {
    return true;
  }



  /**
   * Private wrapper through which doTask reports every failure, carrying the mapped code (1, 2, 4
   * or 7); each constructor passes its arguments straight to LasfException.
   */
  private static class LasfCmdException extends LasfException{
    public LasfCmdException() {
    }

    public LasfCmdException(String message, int errorCode) {
      super(message, errorCode);
    }

    public LasfCmdException(String message, Throwable cause, int errorCode) {
      super(message, cause, errorCode);
    }

    public LasfCmdException(String message, Throwable cause) {
      super(message, cause);
    }

    public LasfCmdException(String message) {
      super(message);
    }

    public LasfCmdException(Throwable cause) {
      super(cause);
    }
  }
}

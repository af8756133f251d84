/*
 * Wraps the single OnlineEngine instance. Construction initializes it, attaches one
 * RecognitionAdapter as both result and volume listener, and sets credentials. A companion flag
 * marks an instance as live. Constructing while the flag is set calls release and logs an error
 * before setting the flag again. start works only between construction and release, and stop picks
 * the same region-specific call that start used.
 */
package com.syteza.notes.main.ui.edit.voice.recog

import android.content.Context
import com.lenovo.speech.OnlineEngine
import com.syteza.notes.utils.DeviceUtils
import com.syteza.notes.utils.Logger
import java.io.File

/**
 * 该类是语音识别服务核心功能部分
 * 外部调用不应该直接操作里面的方法,导致与内部方法冲突的状态
 *
 * 语音输入Api是单例模式，所以语音识别器需要也为单例
 * 新建Recognizer之前必须调用release
 */
class Recognizer(context: Context?, resultListener:IVoiceIdentify?) {

    private var iVoiceIdentify: IVoiceIdentify? = null
    private var onlineEngine: OnlineEngine? = null

    init {
        Logger.d("voiceNote- init... ")
        // This release acts on the new instance, whose engine field is still null here, then the
        // flag is set again below.
        if (isInitialed) {
            release()
            Logger.e("还未调用release()，请勿新建一个新类")
        }
        isInitialed = true
        iVoiceIdentify = resultListener
        onlineEngine = OnlineEngine.getInstance()
        onlineEngine?.init(context)
        val adapter = RecognitionAdapter(context, resultListener)
        onlineEngine?.setListener(adapter)
        onlineEngine?.setVolumeListener(adapter)
        onlineEngine?.setAuthority(LENOVO_VOICE_AK, LENOVO_VOICE_SK)
    }

    /**
     * A null path or name throws NullPointerException. Calling start after release throws
     * RuntimeException. The directory is created if it is missing before the engine is given the
     * file location. onStart fires before recording begins.
     */
    fun start(voicePath: String?, voiceName: String?) {
        Logger.d("voiceNote- start... ")
        if (voicePath == null || voiceName == null) {
            throw NullPointerException("voicePath $voicePath 或 voiceName $voiceName 为空")
        }
        if (!isInitialed) {
            throw RuntimeException("release() was called")
        }
        Logger.d("voiceNote- voicePath: $voicePath  voiceName:$voiceName")
        fileMkdir(voicePath)
        onlineEngine?.setAudioFilePath(voicePath, voiceName)

        iVoiceIdentify?.onStart()
        // The region check chooses startRecord or start. stop repeats the check so the matching
        // stop call is used.
        if (DeviceUtils.isRegionRow()) {
            onlineEngine?.startRecord()
        } else {
            onlineEngine?.start()
        }
    }

    private fun fileMkdir(filePath: String) {
        val file = File(filePath)
        if (!file.exists()) {
            Logger.e("fileIsExist: ${file.mkdirs()}")
        }
    }

    /**
     * Engine stop failures are only logged, so onEnd still reaches the listener.
     */
    fun stop() {
        try {
            if (DeviceUtils.isRegionRow()) {
                onlineEngine?.stopRecord()
            } else {
                onlineEngine?.stop()
            }
        } catch (e: Exception) {
            Logger.e("stop: onlineEngine stop fail:$e")
        }
        iVoiceIdentify?.onEnd()
    }

    /**
     * Listeners are detached even if the engine release threw. Clearing the flag makes later start
     * calls throw.
     */
    fun release() {
        try {
            onlineEngine?.release()
        } catch (e: Exception) {
            Logger.e("release: onlineEngine release fail:$e")
        }
        onlineEngine?.setListener(null)
        onlineEngine?.setVolumeListener(null)
        onlineEngine = null
        isInitialed = false
        iVoiceIdentify = null
    }

    companion object {

        /**
         * This is shared across all instances because the engine comes from getInstance as one
         * instance.
         */
        @Volatile
        private var isInitialed = false

        /**
         * 语音识别服务密钥
         */
        private const val LENOVO_VOICE_AK = "YOUR_VOICE_ACCESS_KEY"
        private const val LENOVO_VOICE_SK = "YOUR_VOICE_SECRET_KEY"
    }

}

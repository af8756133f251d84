/*
 * A single shared MediaPlayer plays voice-note audio and measures how long a clip is. playSound
 * and getDuration both go through initOrReset first, which clears the pause flag and then either
 * builds the player or resets it to idle so a new data source can be set. getDurationFromSource
 * first writes the cached PCM recording out as a WAV file, then loads that file to read its
 * length. pause, resume, stop and isPlaying act on the same player and on the isPause flag.
 * release drops the player, and the next play or duration call creates a new one.
 */
package com.syteza.notes.main.ui.edit.voice

import android.media.MediaPlayer
import com.lenovo.speech.util.AudioUtils
import com.lenovo.speech.util.FileUtils
import com.syteza.notes.data.utils.DataUtil
import com.syteza.notes.main.utils.ApplicationContext
import com.syteza.notes.utils.Logger
import java.io.File

object MediaManager {
    private var mMediaPlayer: MediaPlayer? = null
    private var isPause = false

    init {
        mMediaPlayer = MediaPlayer().apply {
            // Returning false tells MediaPlayer the error was not handled, so the completion
            // listener is called after the player has been reset here.
            setOnErrorListener { _, what, extra ->
                Logger.e(
                    "what:" + what
                            + "   extra:" + extra
                )
                mMediaPlayer?.reset()
                false
            }
        }
    }

    fun playSound(filePath: String?, onCompletionListener: MediaPlayer.OnCompletionListener?) {
        // The reset puts the player in the idle state, the only state in which setDataSource is
        // accepted.
        initOrReset()
        try {
            mMediaPlayer?.run {
                setOnCompletionListener(onCompletionListener)
                setDataSource(filePath)
                // prepare blocks until the source is ready; any failure here is logged and
                // swallowed, so the caller's completion listener is never called.
                prepare()
                start()
            }
        } catch (e: Exception) {
            Logger.e(e.message)
        }
    }

    private fun saveVoiceSource(targetFilePath: String) {
        // Always reads the fixed tmp.pcm in the app's cache directory, so this converts whatever
        // recording was last written there.
        val pcmFile = FileUtils.getSafeCacheDir(ApplicationContext.context).absolutePath + "/tmp.pcm"
        Logger.d("pcmFile: $pcmFile, targetFile: $targetFilePath")
        AudioUtils.convertPcmToWav(pcmFile, targetFilePath)
    }

    fun getDurationFromSource(folder: String, name: String): Int {
        Logger.d("voiceNote---getDurationFromSource...")
        val imageFolderPath = DataUtil.getImageFolderPath(ApplicationContext.context, folder)
        val targetFilePath = imageFolderPath + File.separator + name
        saveVoiceSource(targetFilePath)
        // The WAV must be written before getDuration opens it.
        return getDuration(targetFilePath)
    }

    private fun getDuration(filePath: String): Int {
        initOrReset()
        mMediaPlayer?.run {
            setDataSource(filePath)
            prepare()
            duration
        }
        // Milliseconds are cut to whole seconds, so a 2500 ms clip gives 2 and anything under one
        // second gives 0.
        return (mMediaPlayer?.duration ?: 0) / 1000
    }

    private fun initOrReset() {
        isPause = false
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer().apply {
                setOnErrorListener { _, what, extra ->
                    Logger.e(
                        "what:" + what
                                + "   extra:" + extra
                    )

                    mMediaPlayer?.reset()
                    false
                }
            }

        } else {
            mMediaPlayer!!.reset()
        }
    }

    @Synchronized
    fun pause() {
        // pause and stop only act on a playing player; resume only acts after pause has set
        // isPause.
        if (mMediaPlayer?.isPlaying == true) {
            mMediaPlayer?.pause()
            isPause = true
        }
    }

    @Synchronized
    fun stop() {
        if (mMediaPlayer?.isPlaying == true) {
            mMediaPlayer?.stop()
            isPause = false
        }
    }

    @Synchronized
    fun resume() {
        if (mMediaPlayer != null && isPause) {
            mMediaPlayer?.start()
            isPause = false
        }
    }

    fun release() {
        if (mMediaPlayer != null) {
            isPause = false
            mMediaPlayer?.stop()
            mMediaPlayer?.release()
            // Nulling the field makes the next initOrReset build a fresh player instead of
            // resetting this released one.
            mMediaPlayer = null
        }
    }

    @Synchronized
    fun reset() {
        if (mMediaPlayer != null) {
            mMediaPlayer!!.reset()
            isPause = false
        }
    }

    @Synchronized
    fun isPlaying(): Boolean {
        return mMediaPlayer?.isPlaying == true
    }
}

/*
 * Bridges the speech engine's recognition and volume callbacks to an IVoiceIdentify. Each event is
 * posted to the main thread through NoteTaskExecutor. Intermediate text has the FILTER marker
 * stripped, and a partial that held only markers is dropped. Errors are logged before they are
 * forwarded.
 */
package com.syteza.notes.main.ui.edit.voice.recog

import android.content.Context
import com.lenovo.speech.RecognitionListener
import com.lenovo.speech.VolumeListener
import com.syteza.notes.main.utils.NoteTaskExecutor
import com.syteza.notes.utils.Logger

/**
 * 语音数据回调处理
 */

class RecognitionAdapter(
    private val context: Context?,
    private val listener: IVoiceIdentify?
) : RecognitionListener, VolumeListener {

    override fun onIntermediateResult(s: String) {
        var ret : String? = s
        // "<MUSIC>hello" is delivered as "hello". "<MUSIC>" alone becomes empty and returns
        // without posting. Text without the marker passes unchanged.
        s?.let {
            if (it.contains(FILTER)) {
                Logger.d("onIntermediateResult: result is: $it")
                ret = it.replace(FILTER, "")
                if (ret.isNullOrEmpty()) {
                    return
                }
            }
        }
        NoteTaskExecutor.postToMainThread {
            listener?.onIntermediateResult(ret)
        }
        Logger.d("onIntermediateResult: $ret")
    }

    override fun onResult(s: String?) {
        NoteTaskExecutor.postToMainThread {
            listener?.onResult(s)
        }
        // This only logs when context is null. The context is not otherwise used here.
        context ?: Logger.i("onResult activity is null")
    }

    override fun onError(code: Int, message: String?) {
        Logger.e("onError: code:$code  message:$message")
        NoteTaskExecutor.postToMainThread {
            listener?.onError(message, code)
        }
    }

    override fun onVolumeChanged(volume: Int) {
        NoteTaskExecutor.postToMainThread {
            listener?.onVolumeChanged(volume)
        }
    }

    companion object {
        /**
         * The marker is removed from intermediate results only; final results are forwarded as
         * received.
         */
        const val FILTER: String = "<MUSIC>"
    }

}

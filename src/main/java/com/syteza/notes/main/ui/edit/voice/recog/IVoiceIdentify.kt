/*
 * Receives recognition text, errors, volume levels and start and end events from the speech
 * recognition path.
 */
package com.syteza.notes.main.ui.edit.voice.recog

interface IVoiceIdentify {
    fun onResult(result: String?)
    fun onError(msg: String?, code: Int)
    fun onVolumeChanged(volume: Int)
    fun onStart()
    fun onEnd()
    fun onIntermediateResult(result: String?)
}

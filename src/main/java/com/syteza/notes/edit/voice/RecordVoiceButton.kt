/*
 * A recording panel that starts a SpeechRecognizer, counts elapsed seconds on a Timer and forwards
 * recognition results and end-of-recording events to a VoiceListener. The recognizer drives its
 * state through the onStart, onVolume, onPartialResult, onResult, onRecordEnd and onRecordError
 * callbacks. Each timer tick posts a numbered message to a Handler. The Handler updates the time
 * label, shows a tip near the limit, stops the recognizer at 120 seconds, or hides the view.
 * startRecording must come first, with an Activity as context, because it creates the recognizer
 * that stop and pause act on. finishRecording resets the counter and the result text so the next
 * session starts at 00:00.
 */
package com.syteza.notes.edit.voice

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import b3.ActivityUtils
import b3.AppUtils
import com.syteza.notes.R
import com.syteza.notes.edit.voice.line.AnimBar
import n2.AmplitudeSampler
import n2.AmplitudeSamplerImpl
import o2.SpeechRecognizer
import o2.VoiceRecordListener
import r2.Logger
import java.io.File
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class RecordVoiceButton : LinearLayout, VoiceRecordListener {

    /**
     * Callbacks to the owner; onRecordEnd and onError receive the elapsed seconds of the session.
     */
    interface VoiceListener {
        fun onIntermediateResult(result: String?)
        fun onFinalResult(result: String?)
        fun onRecordEnd(recordTime: Int)
        fun onError(recordTime: Int)
    }

    private var mContext: Context? = null
    private var recognizer: SpeechRecognizer? = null
    private var audioPath: String? = null
    private var voicePath: String? = null

    private var voiceListener: VoiceListener? = null
    /**
     * Set to true in startRecording and back to false in finishRecording.
     */
    var isRecording = false
    /**
     * Elapsed whole seconds, incremented on the Timer thread once per tick after onStart.
     */
    var mRecordTime = 0

    /**
     * Latest hypothesis text, replaced by each partial or final result and cleared on start and
     * finish.
     */
    var mResult = ""
    private var timer: Timer? = null
    private var timeText: TextView? = null
    private var animBar: AnimBar? = null

    private val waveSampler: AmplitudeSampler = AmplitudeSamplerImpl()
    /**
     * Lets the near-limit tip show once per session; it is re-armed in onRecordEnd.
     */
    private var tipPending = true

    /**
     * Formats seconds as mm:ss with minutes wrapping at an hour, e.g. 125 gives 02:05 and so does
     * 3725.
     */
    private fun getStrTime(): String {
        val time = mRecordTime
        val minue = time % 3600 / 60
        val second = time % 60
        return String.format(Locale.CHINESE, "%02d:%02d", minue, second)
    }

    /**
     * Deletes each output file whose path has been set.
     */
    private fun deleteVoiceFiles() {
        audioPath?.let { File(it).delete() }
        voicePath?.let { File(it).delete() }
    }

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    /**
     * Inflates the layout into this view itself, so the children found in bindViews live under
     * this LinearLayout.
     */
    private fun init(context: Context) {
        this.mContext = context
        val view = inflate(context, R.layout.dialog_record_voice, this)
        bindViews(view)
    }

    private fun bindViews(view: View) {
        animBar = view.findViewById(R.id.voiceLine)
        timeText = view.findViewById(R.id.tv_length)
        updateTimeText()
        view.findViewById<ImageView>(R.id.iv_complete).setOnClickListener { view ->
            if (mRecordTime < 1) {
                AppUtils.showToast(mContext, R.string.voice_time_small)
                deleteVoiceFiles()
                return@setOnClickListener
            }
            if (mContext != null) {
                // The cast requires the context to be an Activity.
                ActivityUtils.setKeepScreenOn(mContext as Activity, false)
            }
            // Only the recognizer is stopped here; listener notification and reset live in
            // finishRecording.
            stopRecognizer()
        }
    }

    private fun finishRecording() {
        // With zero seconds counted, nothing is reported or reset, so a second call after a reset
        // does nothing.
        if (mRecordTime <= 0) return
        Logger.debug("onEnd: $mRecordTime")
        isRecording = false
        voiceListener?.onRecordEnd(mRecordTime)
        // Message 3 hides the view and resets the label on the handler's thread.
        handler.sendEmptyMessage(3)
        timer?.cancel()
        // The counter is reset only after the listener has received it.
        mRecordTime = 0
        mResult = ""
    }

    override fun onPartialResult(hypothesis: String?) {
        Logger.debug("onIntermediateResult: $hypothesis")
        voiceListener?.onIntermediateResult(hypothesis)
        mResult = hypothesis ?: ""
    }

    override fun onResult(hypothesis: String?) {
        Logger.debug("onResult: $hypothesis")
        // A final result is also delivered as an intermediate one before onFinalResult.
        voiceListener?.onIntermediateResult(hypothesis)
        voiceListener?.onFinalResult(hypothesis)
        mResult = hypothesis ?: ""
    }

    override fun onRecordEnd() {
        tipPending = true
        Logger.debug("onEnd: 结束, recordTime: $mRecordTime")
        finishRecording()
    }

    override fun onRecordError(text: String?, error: Int) {
        Logger.debug("onError: $text  $error recordTime: $mRecordTime")
        // Captured before finishRecording zeroes the counter, so onError gets the real duration.
        val recordTime = this.mRecordTime
        stopRecognizer()
        finishRecording()
        voiceListener?.onError(recordTime)
    }

    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> updateTimeText()
                1 -> {
                    stopRecognizer()
                }

                2 -> {
                    Logger.info("voice time tip: ${resources.configuration.locales[0]}")
                    Logger.info(
                        "voice time tip: ${
                            mContext?.getString(R.string.voice_time_tip)
                        }"
                    )
                    AppUtils.showTextToast(mContext, mContext?.getString(R.string.voice_time_tip))
                }

                3 -> {
                    visibility = GONE
                    timeText?.text = "00:00"
                }
            }
        }
    }

    /**
     * Zero delay and a 1000 ms period mean the first tick runs at once, so the label reads 00:01
     * right after the start.
     */
    override fun onStart() {
        timer = Timer().apply {
            schedule(
                object : TimerTask() {
                    override fun run() {
                        mRecordTime++
                        handler.sendEmptyMessage(0)
                        // Fires a single time in the 110 to 119 second window, normally on the
                        // 110th tick.
                        if (mRecordTime < 120 && mRecordTime >= 110 && tipPending) {
                            tipPending = false
                            handler.sendEmptyMessage(2)
                        }
                        // From 120 seconds on, every tick asks the handler to stop the recognizer.
                        if (mRecordTime >= 120) {
                            handler.sendEmptyMessage(1)
                        }

                    }
                }, 0, 1000
            )
        }
    }

    /**
     * 开始录音并且识别语音
     */
    fun startRecording(wavPath: String?, audioPath: String?) {
        // Throws when no context is set; a context that is not an Activity fails the cast.
        ActivityUtils.setKeepScreenOn(mContext as Activity? ?: throw NullPointerException("context 为空"), true)

        this.audioPath = audioPath
        this.voicePath = wavPath
        // A new recognizer is made on each call, with this view as its listener.
        recognizer = SpeechRecognizer(mContext, this)
        recognizer!!.start(wavPath, this.audioPath)
        isRecording = true
        mResult = ""
        Logger.debug("voicePath:$wavPath   path:$audioPath")
        // Each sample batch is posted to the UI thread before it reaches the bar.
        waveSampler.setOnDataListener { data ->
            (context as Activity).runOnUiThread {
                animBar?.setData(data)
            }
        }
    }

    fun stopRecognizer() {
        Logger.debug("stopVoice: 暂停")
        recognizer?.stop()
    }

    override fun onVolume(volume: Int) {
        // Negative volumes are clamped to 0 before they are sampled.
        val clamped = if (volume < 0) 0 else volume
        waveSampler.addVolume(clamped)
    }

    /**
     * 暂停录音
     */
    fun pauseRecognizer() {
        recognizer?.pause()
    }

    fun updateTimeText() {
        timeText?.text = getStrTime()
    }

    fun setStopVoiceListener(listener: VoiceListener?) {
        voiceListener = listener
    }

}

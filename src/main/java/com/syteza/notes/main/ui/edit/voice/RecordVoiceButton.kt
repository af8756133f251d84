/*
 * A LinearLayout that shows the recording panel for a voice note, with a timer text, a volume bar
 * animation and a complete button. startVoice creates a Recognizer that reports back through
 * IVoiceIdentify, and its onStart starts a one-second Timer. Each tick raises mRecordTime and
 * sends a code to mHandler, which updates the text, shows a tip 10 seconds before the 120-second
 * limit and stops recording at the limit. Recognizer results and errors are forwarded to the
 * StopVoiceListener. onEnd and onError run stop, which reports the recorded seconds, cancels the
 * timer, hides the view and clears the counters.
 */
package com.syteza.notes.main.ui.edit.voice

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.syteza.notes.main.R
import com.syteza.notes.main.ui.edit.voice.line.AnimBar
import com.syteza.notes.main.ui.edit.voice.line.data.Source
import com.syteza.notes.main.ui.edit.voice.line.data.SourceMock
import com.syteza.notes.main.ui.edit.voice.recog.IVoiceIdentify
import com.syteza.notes.main.ui.edit.voice.recog.Recognizer
import com.syteza.notes.main.utils.ApplicationContext
import com.syteza.notes.main.utils.ContextHelper
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.utils.DeviceUtils
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.ScreenUtils
import java.io.File
import java.util.Locale
import java.util.Objects
import java.util.Timer
import java.util.TimerTask

class RecordVoiceButton : LinearLayout,
    IVoiceIdentify {

    private var mIvComplete: ImageView? = null
    private var voiceLayout: RelativeLayout? = null
    /**
     * Makes sure the near-limit tip is shown only once per recording; onEnd sets it back.
     */
    private var isOneShowTime = true
    /**
     * Holds the latest recognizer text, intermediate or final, and is cleared when a recording
     * starts or stops.
     */
    private var mResult: String = ""
    private val source: Source<Int> = SourceMock()

    interface StopVoiceListener {
        /**
         * 录音error
         */
        fun onError(recordTime: Int)

        /**
         * 中间结果
         */
        fun onIntermediateResult(result: String?)

        /**
         * 最终结果
         */
        fun onResult(result: String?)

        /**
         * 保存录音
         */
        fun onStopVoice(cont: Int)

        /**
         * 录音结束
         */
        fun stopVoice(stop: Boolean)
    }

    private var mContext: Context? = null
    private var mPath: String? = null
    private var mVoiceFilePath: String? = null
    private var isRecording = false //当前是否正在录音
    private var mRecordTime = 0
    /**
     * Copy of mRecordTime taken in onEnd before stop zeroes the counter; onError reports this
     * value, which is 0 unless onEnd ran since startVoice.
     */
    private var lastRecordTime = 0
    private var mTimer: Timer? = null
    private var mVoiceLineView: AnimBar? = null
    private var mRecordHintTv: TextView? = null
    private var mRecognizer: Recognizer? = null
    private var mStopVoiceListener: StopVoiceListener? = null
    private var isEditActivity = false

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(
        context: Context, attrs: AttributeSet?
    ) : super(context, attrs) {
        init(context)
    }

    constructor(
        context: Context, attrs: AttributeSet?, defStyle: Int
    ) : super(context, attrs, defStyle) {
        init(context)
    }

    fun isRecording(): Boolean {
        return isRecording
    }

    fun setRecording(isRecording: Boolean) {
        this.isRecording = isRecording
    }

    fun getMRecordTime(): Int {
        return mRecordTime
    }

    fun setMRecordTime(mRecordTime: Int) {
        this.mRecordTime = mRecordTime
    }

    fun getMResult(): String {
        return mResult
    }

    fun setMResult(str: String) {
        mResult = str
    }

    /**
     * Taps that end on the complete button finish the recording; every other event goes to the
     * normal touch dispatch.
     */
    fun dispatchVoiceEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_UP) {
            val rawX = ev.rawX.toInt()
            val rawY = ev.rawY.toInt()
            if (Utils.isTouchPointInView(mIvComplete, rawX, rawY)) {
                clickVoiceButton()
                return true
            }
        } else if (ev.actionMasked == MotionEvent.ACTION_POINTER_UP) {
            // getX of the lifted pointer is relative to the view, and rawX minus x is the view's
            // screen offset. For example, a view at screen x 100 with the primary pointer at local
            // 20 (raw 120) and the lifted pointer at local 50 gives 50 + 120 - 20 = 150.
            val rawX = (ev.getX(ev.actionIndex) + ev.rawX - ev.x).toInt()
            val rawY = (ev.getY(ev.actionIndex) + ev.rawY - ev.y).toInt()
            if (Utils.isTouchPointInView(mIvComplete, rawX, rawY)) {
                clickVoiceButton()
                return true
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     *
     * 点击停止录音并生成笔记
     */
    private fun clickVoiceButton() {
        if (!DeviceUtils.isVoicing())
            return
        //录音小于1s，给出提示
        if (mRecordTime < 1) {
            Utils.showToast(mContext, R.string.voice_time_small)
            //删除所录音频
            deleteOldFile()
            return
        }
        // 取消保持屏幕常亮标记
        if (mContext != null) {
            DeviceUtils.setKeepScreenOn(ContextHelper.getActivityFromView(this), false)
        }
        stopVoice()
    }

    private fun init(context: Context) {
        mContext = context
        Logger.d("Float ==== > " + !ScreenUtils.isHorizontalScreen(mContext))
        // A floating pad or a portrait screen uses the dialog layout; only a landscape
        // non-floating screen uses the phone layout.
        val view = if(ScreenUtils.isFloatPad(mContext)) {
            inflate(context, R.layout.dialog_record_voice, this)
        } else if (!ScreenUtils.isHorizontalScreen(mContext)) {
            inflate(context, R.layout.dialog_record_voice, this)
        } else {
            inflate(context, R.layout.dialog_record_voice_phone, this)
        }
        initView(view)
    }

    private fun initView(view: View) {
        mVoiceLineView = view.findViewById<AnimBar>(R.id.voiceLine)
        mRecordHintTv = view.findViewById<TextView>(R.id.tv_length)
        voiceLayout = view.findViewById(R.id.voice_button_layout)
        mIvComplete = view.findViewById(R.id.iv_complete)
        mRecordHintTv?.text = DEFAULT_TEXT
    }

    private fun deleteOldFile() {
        // Both stored paths are deleted as plain files; nothing happens if startVoice never set
        // them.
        mPath?.let {
            File(it).delete()
        }
        mVoiceFilePath?.let {
            File(it).delete()
        }
    }

    fun stopVoice() {
        Logger.d("voiceNote- stopVoice: 暂停")
        DeviceUtils.setIsVoicing(false)
        DeviceUtils.setKeepScreenOn(ContextHelper.getActivityFromView(this), false)
        // The recognizer is stopped and released here, but the timer and counters are only cleared
        // later by stop, from onEnd or onError.
        mRecognizer?.stop()
        releaseVoice()
    }

    fun releaseVoice() {
        Logger.d("voiceNote- releaseVoice...")
        mRecognizer?.release()
    }

    fun setStopVoiceListener(stopVoiceListener: StopVoiceListener?) {
        mStopVoiceListener = stopVoiceListener
    }

    fun setRecordHintTv() {
        mRecordHintTv?.text = strTime
    }

    private val strTime: String
        get() {
            // For 125 seconds this gives min 2 and sec 5, shown as "02:05". Whole hours are
            // dropped, which the 120-second limit never reaches. A fixed locale keeps the format
            // independent of the device locale.
            val min = mRecordTime % 3600 / 60
            val sec = mRecordTime % 60
            return String.format(Locale.CHINESE, "%02d:%02d", min, sec)
        }

    fun startVoice(voicePath: String, voiceFileName: String) {
        Logger.d("voiceNote- startVoice... ")
        Objects.requireNonNull(mContext, "context 为空")
        // The keep-screen-on flag is cleared again in stopVoice.
        DeviceUtils.setKeepScreenOn(ContextHelper.getActivityFromView(this), true)
        mPath = voiceFileName
        lastRecordTime = 0
        mVoiceFilePath = voicePath
        // A new Recognizer is created for each recording, with this view as its callback.
        mRecognizer = Recognizer(mContext, this)
        Logger.d("voiceNote- startVoice:  Recognizer start")
        mRecognizer?.start(mVoiceFilePath, mPath)
        isRecording = true
        mResult = ""

        Logger.d("voiceNote- voicePath:$voicePath  path:$voiceFileName")
        // The volume data may arrive off the UI thread, so post moves the AnimBar update onto the
        // view's thread.
        source.setOnDataFeedListener { data ->
            this.post {
                mVoiceLineView?.setData(data)
            }
        }
    }

    override fun onStart() {
        Logger.d("voiceNote- onStart... ")
        mTimer = Timer()
        // The first tick runs at once, so the counter reads 1 right after start. Ticks run on the
        // timer thread, so all UI work goes through mHandler.
        mTimer?.schedule(object : TimerTask() {
            override fun run() {
                mRecordTime++
                mHandler.sendEmptyMessage(0)
                // Fires once when the count is between 110 and 119, giving the ten-second warning
                // before the limit.
                if (mRecordTime < MAX_RECORD_TIME && mRecordTime >= (MAX_RECORD_TIME - 10) && isOneShowTime) {
                    isOneShowTime = false
                    mHandler.sendEmptyMessage(2)
                }
                //如果时间达到了最大值，自动保存
                if (mRecordTime >= MAX_RECORD_TIME) {
                    // From 120 on, every tick asks the handler to stop, until stop cancels the
                    // timer.
                    mHandler.sendEmptyMessage(1)
                }
            }
        }, 0, 1000)

    }

    override fun onEnd() {
        isOneShowTime = true
        Logger.d("voiceNote- onEnd: 结束, recordTime: $mRecordTime")
        // Must be saved before stop zeroes mRecordTime.
        lastRecordTime = mRecordTime
        stop()
    }

    private fun stop() {
        Logger.d("voiceNote- stop... ")
        // The zero check makes a second call, after the counter has been reset, do nothing.
        if (mRecordTime > 0) {
            Logger.d("onEnd: $mRecordTime")
            isRecording = false

            // The listener gets the duration before it is cleared below; hiding the view goes
            // through the handler's thread.
            mStopVoiceListener?.onStopVoice(mRecordTime)
            mHandler.sendEmptyMessage(3)
            mTimer?.cancel()
            mRecordTime = 0
            mResult = ""
        }
    }

    override fun onResult(result: String?) {
        Logger.d("voiceNote- onResult: $result")
        // A final result is sent as intermediate too, so a listener that only shows live text also
        // sees the last text.
        mStopVoiceListener?.onIntermediateResult(result)

        mStopVoiceListener?.onResult(result)

        mResult = result?:""
    }

    override fun onIntermediateResult(result: String?) {
        Logger.d("voiceNote- onIntermediateResult: $result")
        mStopVoiceListener?.onIntermediateResult(result)

        mResult = result?:""
    }

    override fun onError(message: String?, code: Int) {
        Logger.d("voiceNote- onError: $message  $code recordTime: $mRecordTime")
        stopVoice()
        stop()
        mStopVoiceListener?.onError(lastRecordTime)
    }

    override fun onVolumeChanged(volume: Int) {
        // Negative volumes are clamped to 0 before they feed the bar animation.
        source.begin(if (volume < 0) 0 else volume)
    }

    fun isEditActivity(isEditActivity: Boolean) {
        this.isEditActivity = isEditActivity
    }

    fun getThemeContext(): Context {
        // Inside the edit activity the view's own context, and its theme, supplies resources;
        // elsewhere the application context does.
        return if (isEditActivity) getContext() else ApplicationContext.context
    }

    /**
     * Reloads the first child's background and the timer text color from the current theme
     * context, then redraws.
     */
    fun resetColor() {
        if (childCount > 0) {
            val childView = getChildAt(0)
            childView?.background = getThemeContext().resources.getDrawable(R.drawable.voice_rl_bg)
        }
        mRecordHintTv?.setTextColor(
            getThemeContext().resources.getColor(
                R.color.add_voice_text
            )
        )
        postInvalidate()
    }

    companion object {
        private const val TAG = "RecordVoiceButton"
        /**
         * Measured in timer ticks, one per second.
         */
        private const val MAX_RECORD_TIME = 120
        private const val MIN_RECORD_TIME = 1

        private const val DEFAULT_TEXT: String = "00:00"
    }


    /**
     * Bound to the looper of the thread that builds the view, or to the main looper if that thread
     * has none. Codes: 0 updates the time, 1 stops at the limit, 2 shows the near-limit tip, 3
     * hides the panel and resets the text.
     */
    private val mHandler: Handler =
        object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    0 -> setRecordHintTv()
                    1 -> stopVoice()

                    2 -> {
                        val locale = resources.configuration.locales.get(0)
                        Logger.i("voice time tip: ${locale}")
                        Logger.i("voice time tip: ${locale}")
                        Utils.showToast(mContext, R.string.voice_time_tip)
                    }

                    3 -> {
                        setVisibility(GONE)
                        mRecordHintTv?.text = DEFAULT_TEXT
                    }
                }
            }
        }

}

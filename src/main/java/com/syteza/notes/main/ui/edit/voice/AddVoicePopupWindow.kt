/*
 * Records a voice note from a full-screen popup and saves it as a new note. show() checks the
 * network, prepares a fresh Note and voice file path, and starts a Recognizer that reports back
 * through the IVoiceIdentify callbacks. onStart runs a one-second Timer that counts the recorded
 * seconds and drives the progress ring. It posts to mHandler for a near-limit toast and for an
 * automatic stop at the limit. Touch handling treats a hold as a long press and cancels when the
 * finger is dragged onto the close icon. After stop() sets stopRecord, onResult either discards
 * the file or calls saveData, which inserts the note off the UI thread and then syncs and
 * broadcasts a list refresh.
 */
package com.syteza.notes.main.ui.edit.voice

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.View.OnTouchListener
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.PopupWindow.OnDismissListener
import android.widget.RelativeLayout
import android.widget.TextView

import com.syteza.notes.data.entity.Note
import com.syteza.notes.data.repository.DbRepository
import com.syteza.notes.data.utils.DataUtil
import com.syteza.notes.main.R
import com.syteza.notes.main.converter.olddata.ThreadExecutor
import com.syteza.notes.main.ui.edit.spans.VoiceSpan
import com.syteza.notes.main.ui.edit.voice.line.AnimBar
import com.syteza.notes.main.ui.edit.voice.line.data.Source
import com.syteza.notes.main.ui.edit.voice.line.data.SourceMock
import com.syteza.notes.main.ui.edit.voice.recog.IVoiceIdentify
import com.syteza.notes.main.ui.edit.voice.recog.Recognizer
import com.syteza.notes.main.utils.ApplicationContext
import com.syteza.notes.main.utils.DeviceUtils
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.sync.cloud.IDataSync
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.NetworkUtils
import com.syteza.notes.utils.SystemProps

import java.io.File
import java.util.Timer
import java.util.TimerTask

import dagger.hilt.android.EntryPointAccessors

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The popup fills its parent and uses its own content view as the touch target. It also serves as
 * its own dismiss listener and as the recognizer's callback target.
 */
class AddVoicePopupWindow(private val mView: View,private val activity:Activity) : PopupWindow(mView,
    RelativeLayout.LayoutParams.MATCH_PARENT,  RelativeLayout.LayoutParams.MATCH_PARENT
), OnTouchListener, OnDismissListener,IVoiceIdentify {
    private var isLongClick: Boolean = false //记录是否长按
    /**
     * Time of the pointer-0 press in milliseconds; ACTION_MOVE compares against it to detect a
     * hold longer than 500 ms.
     */
    private var mTimeDown: Long = 0
    private var isCanceled = false //记录是否取消语音
    private val mContext: Context = mView.context
    private var mPopImgBtn: RoundProgressBar? = null
    private var mPopImgClose: ImageView? = null
    private var mPopVoiceLineView: AnimBar? = null
    private var mPopTvInfo: TextView? = null
    /**
     * Lets the near-limit toast fire only once per recording; onEnd sets it back to true.
     */
    private var isOneShowTime = true
    /**
     * Set to false when show() finds no network; onStopVoice then deletes the files instead of
     * keeping them.
     */
    private var isConnected = true

    private var mTimer: Timer? = null
    /**
     * Whole seconds recorded so far, incremented once per timer tick and compared with
     * MIN_RECORD_TIME and MAX_RECORD_TIME.
     */
    private var mRecodeTime = 0f
    /**
     * Set when the time limit stops recording, so a later finger lift does not call stop() a
     * second time.
     */
    private var maxRecordTimeToStop = false

    /**
     * Hilt entry point that lets this non-injected class fetch IDataSync and DbRepository from the
     * application component.
     */
    interface VoiceEntryPoint{
        fun dataSync():IDataSync
        fun dbRepository():DbRepository
    }

    /**
     * Resolved on first use, which happens in saveData.
     */
    private val iDataSync :IDataSync by lazy {
        EntryPointAccessors.fromApplication(ApplicationContext.context, VoiceEntryPoint::class.java).dataSync()
    }
    private val dbRepository :DbRepository by lazy {
        EntryPointAccessors.fromApplication(ApplicationContext.context, VoiceEntryPoint::class.java).dbRepository()
    }

    /**
     * Timer callbacks run on the Timer thread, so they post here to run stop() or the toast on the
     * looper thread. Message 1 marks the limit stop and stops recording; message 2 shows the
     * near-limit toast.
     */
    private val mHandler : Handler = object : Handler(Looper.myLooper() ?: Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {
                    maxRecordTimeToStop = true
                    stop()
                }
                2 -> {
                    Utils.showToast(mContext, mContext.getString(R.string.voice_time_tip))
                }
            }
        }
    }

    /**
     * Called from init and again from setNavigationBarRect, so padding is recomputed whenever the
     * insets change.
     */
    private fun initSingleFlow() {
        mPopImgBtn = mView.findViewById(R.id.popImgBtn)
        mPopImgClose = mView.findViewById(R.id.popImgClose)
        mPopVoiceLineView = mView.findViewById(R.id.popVoiceLineView)
        mPopTvInfo = mView.findViewById(R.id.popTvInfo)

        mView.setOnTouchListener(this)
        setPadding()
        // Lets the popup window extend beyond the screen bounds.
        setClippingEnabled(false)
    }

    /**
     * Per-recording flags are reset before the network check. Without a network it returns without
     * showing anything and leaves isConnected false.
     */
    fun show() {
        Logger.d("show:mRecodeTime=" + mRecodeTime)
        maxRecordTimeToStop = false
        mRecodeTime = 0f
        stopRecord = false

        val isNetworkConnected: Boolean = NetworkUtils.isConnected(ApplicationContext.context)
        isConnected = true
        if (!isNetworkConnected) {
            isConnected = false
            Utils.showToast(mContext, mContext.getString(R.string.sync_error_network_not_available))
            return
        }

        setOutsideTouchable(false)
        setFocusable(true)
        setAnimationStyle(R.style.popwin_anim_style)
        showAtLocation(mView, Gravity.BOTTOM, 0, 0)
        setOnDismissListener(this)

        // Each show starts a fresh note, and the voice file path is the note's voice folder path
        // joined with a generated name.
        mNoteInfo = Note(true)
        mVoiceName = DataUtil.createVoiceName(mContext)
        mVoiceFilePath = DataUtil.getImageFolderPath(mContext, mNoteInfo?.voiceFolder)
        mVoicePath = mVoiceFilePath + File.separator + mVoiceName

        // A new Recognizer is created on every show. The progress ring's max is set to 60, so each
        // second advances it one step.
        mRecognizer = Recognizer(mContext, this)
        mPopImgBtn?.setMax(MAX_RECORD_TIME)
        mRecognizer?.start(mVoiceFilePath, mVoiceName)

        // Volume samples may arrive off the UI thread, so the waveform update is posted to the
        // activity's UI thread.
        source.setOnDataFeedListener { dataList -> (mContext as Activity).runOnUiThread { mPopVoiceLineView?.setData(dataList) } }
    }

    /**
     * Reached from onEnd with null and from onError with a code. If the recording was cancelled or
     * there was no network, the files are deleted. With a null code, a long press shorter than 2
     * s, for example mRecodeTime 1, shows the too-short toast, deletes the files, dismisses and
     * returns early. Code 8 and other codes show different error toasts. In every path that
     * reaches the end, a showing popup is dismissed.
     */
    private fun onStopVoice(errorCode: Int?) {
        if (isCanceled || !isConnected) {
            deleteOldFile()
        } else {
            if (null == errorCode) {
                Logger.d("onStopVoice:mRecodeTime<MIN_RECORD_TIME=" + mRecodeTime + "<2,isLongClick=" + isLongClick + ",maxRecordTimeToStop=" + maxRecordTimeToStop)
                if (mRecodeTime < MIN_RECORD_TIME && isLongClick) {
                    Utils.showToast(mContext, mContext.getString(R.string.voice_time_small))
                    deleteOldFile()
                    dismiss()
                    return
                }
            } else if (errorCode == 8) {
                Utils.showToast(mContext, R.string.sync_error_network_not_available)
            } else {
                Utils.showToast(mContext, R.string.network_connection_erro)
            }
        }
        Logger.d("onStopVoice:maxRecordTimeToStop=$maxRecordTimeToStop")
        if (isShowing) {
            dismiss()
        }
    }

    //speech recognizer callback
    override fun onStart() {
        // The task runs immediately and then every 1000 ms, so the first run already counts 1
        // second.
        mTimer = Timer()
        mTimer!!.schedule(object : TimerTask() {
            override fun run() {
                mRecodeTime++
                mPopImgBtn?.progress = mRecodeTime.toInt()
                // With MAX_RECORD_TIME 60, the toast fires on the tick where the count reaches 50
                // (50 < 60 and 50 >= 50). At 60, message 1 stops recording.
                if (mRecodeTime < MAX_RECORD_TIME && mRecodeTime >= MAX_RECORD_TIME - 10 && isOneShowTime) {
                    isOneShowTime = false
                    mHandler.sendEmptyMessage(2)
                }
                if (mRecodeTime >= MAX_RECORD_TIME) {
                    mHandler.sendEmptyMessage(1)
                    // TimerTask.cancel stops only this task; stop() and clear() cancel the Timer
                    // itself.
                    cancel()
                }
            }
        }, 0, 1000)
    }

    /**
     * Re-arms the near-limit toast for the next recording before handling the stop.
     */
    override fun onEnd() {
        isOneShowTime = true
        onStopVoice(null)
    }

    /**
     * Keeps the last non-null text and acts only after stop() has set stopRecord. A cancelled or
     * shorter-than-2-second recording is deleted and cleared; otherwise it is saved with its
     * elapsed seconds.
     */
    override fun onResult(result: String?) {
        Logger.d("onResult:isCanceled=" + isCanceled + ",mRecodeTime=" + mRecodeTime)
        if (result != null) {
            mResults = result
        }
        if (stopRecord) {
            if (isCanceled || mRecodeTime < MIN_RECORD_TIME) {
                deleteOldFile()
                clear()
            } else {
                saveData(mRecodeTime)
            }
        }
    }

    /**
     * Partial results overwrite mResults, so the latest partial text is saved if the final result
     * arrives as null.
     */
    override fun onIntermediateResult(result: String?) {
        if (result != null) {
            mResults = result
        }
    }

    /**
     * Reports the error through onStopVoice, then clear() releases the recognizer.
     */
    override fun onError(message: String?, errorCode: Int) {
        Logger.e("onError: $message  $errorCode")
        onStopVoice(errorCode)
        clear()
    }

    /**
     * Only positive volumes feed the waveform source.
     */
    override fun onVolumeChanged(volume: Int) {
        if (volume > 0) {
            source.begin(volume)
        }
    }

    /**
     * Every event is consumed. Pointer-0 down records the time and resets the long-press flag. A
     * move after 500 ms counts as a long press and hit-tests the finger against the close icon to
     * switch the hint text and icon. Lifting pointer 0 stops recording unless the limit already
     * did, and ACTION_CANCEL always stops.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN -> if (event.getPointerId(event.actionIndex) == 0) {
                mTimeDown = System.currentTimeMillis()
                isLongClick = false
                mPopImgBtn?.progress = 0
            }
            MotionEvent.ACTION_MOVE -> {
                if (System.currentTimeMillis() - mTimeDown > 500) {
                    isLongClick = true
                    val rect = Rect()
                    val location = IntArray(2)
                    mPopImgClose?.getFocusedRect(rect)
                    mPopImgClose?.getLocationOnScreen(location)
                    // getFocusedRect is in the icon's own coordinates, so the icon's screen
                    // location is added before comparing with the screen-based rawX and rawY. For
                    // example, an icon at x 100 with rect 0..96 accepts rawX from 100 to 196.
                    isCanceled =
                        (location[0] + rect.left <= event.rawX.toInt()
                                && event.rawX.toInt() <= location[0] + rect.right
                                && location[1] + rect.top <= event.rawY.toInt()
                                && event.rawY.toInt() <= location[1] + rect.bottom)
                    if (isCanceled && event.getPointerId(event.actionIndex) == 0) {
                        mPopTvInfo?.text = mContext.getString(R.string.voice_popup_cancel)
                        mPopImgClose?.setImageResource(R.drawable.cancel_voice)
                    } else {
                        mPopTvInfo?.text = mContext.getString(R.string.voice_popup_tip)
                        mPopImgClose?.setImageResource(R.drawable.cancel_voice_normal)
                    }
                } else {
                    isLongClick = false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                if (event.getPointerId(event.actionIndex) == 0 && !maxRecordTimeToStop) stop()
            }
            MotionEvent.ACTION_CANCEL -> {
                Logger.d("onTouch:ACTION_CANCEL:mRecodeTime=$mRecodeTime")
                stop()
            }
            else -> {}
        }
        return true
    }

    /**
     * Cancels the timer and marks stopRecord, so the next onResult saves or discards. The final
     * result still arrives through the callbacks after recognizer.stop().
     */
    fun stop() {
        Logger.d("stop:mRecodeTime=$mRecodeTime")
        if (null != mTimer) {
            mTimer!!.cancel()
        }
        stopRecord = true
        mRecognizer?.stop()
    }

    /**
     * Fills the title, summary and plain text, then builds the content array: the voice entry
     * first, then the recognized text. If mNoteInfo was already cleared by an earlier save,
     * nothing happens.
     */
    private fun saveData(recodeTime: Float) {
        if (null != mNoteInfo) {
            mNoteInfo!!.title = mContext.getString(R.string.voice_title)
            mNoteInfo!!.summary = mResults
            // The plain text is the title string directly followed by the recognized text, with no
            // separator.
            mNoteInfo!!.plain = mNoteInfo!!.title + mResults
            val voiceSpan = VoiceSpan()
            voiceSpan.timeLength = recodeTime.toInt()
            voiceSpan.folder = mNoteInfo!!.voiceFolder
            voiceSpan.fileName = mVoiceName
            voiceSpan.result = mResults
            saveVoiceSpan(voiceSpan)
            savePlainText(mResults)
            mNoteInfo!!.voiceFiles = mVoiceName.toString()
            // The data field holds the content array as a string, such as a type 3 voice object
            // followed by a type 0 text object.
            mNoteInfo!!.data = mJsonArray.toString()
            iDataSync.doNotesUpdateModifyTimeError(mNoteInfo)
            // The insert runs off the UI thread. The broadcast waits until it returns, so the list
            // refresh sees the new row.
            val note = mNoteInfo!!
            // State is reset before the asynchronous insert; the captured note keeps the pending
            // insert independent of clear() and the next show().
            mJsonArray = JSONArray()
            mNoteInfo = null
            clear()
            ThreadExecutor.execute {
               note.id = dbRepository.insert(note)
               ThreadExecutor.runOnUiThread {
                  iDataSync.autoSync()
                  // Only receivers holding the named permission get the list-refresh broadcast.
                  mContext.sendBroadcast(
                        Intent("com.syteza.notes.UPDATE_LIST"), "com.syteza.notes.broadcast_PERMISSION"
                  )
               }
            }

        }
    }

    /**
     * Deletes the recording file, then the folder path; the results of File.delete are ignored.
     */
    private fun deleteOldFile() {
        if (null != mVoicePath) {
            val file = File(mVoicePath!!)
            file.delete()
        }
        if (null != mVoiceFilePath) {
            val file = File(mVoiceFilePath!!)
            file.delete()
        }
    }

    /**
     * Appends a type 0 entry holding the recognized text to the current content array.
     */
    private fun savePlainText(result: String) {
        try {
            val text = JSONObject()
            text.put("type", 0)
            text.put("text", result)
            mJsonArray.put(text)
        } catch (e: JSONException) {
            Logger.e("JSONException:$e")
        }
    }

    /**
     * Appends a type 3 voice entry. An empty name or folder throws IllegalStateException, which
     * the JSONException catch does not handle, so it propagates to saveData before the insert.
     */
    private fun saveVoiceSpan(voiceSpan: VoiceSpan?) {
        if (null == voiceSpan) {
            return
        }
        try {
            val voice = JSONObject()
            val fileName: String? = voiceSpan.fileName
            val folder: String? = voiceSpan.folder
            if (!TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(folder)) {
                voice.put("type", 3)
                voice.put("name", voiceSpan.fileName)
                voice.put("folder", voiceSpan.folder)
                voice.put("length", voiceSpan.timeLength)
                voice.put("result", voiceSpan.result)
                mJsonArray.put(voice)
            } else {
                throw IllegalStateException("voice name or folder can't be null. name $fileName, folder $folder")
            }
        } catch (e: JSONException) {
            Logger.e("JSONException:$e")
        }
    }

    /**
     * A new Recognizer is created on every show(). A stopped one is released in clear(), once its
     * final result has come; one still recording is released when the window closes.
     */
    override fun onDismiss() {
        // Only a recording that was never stopped is released here; a stopped one waits for its
        // result and is released in clear().
        if (!stopRecord) {
            mTimer?.cancel()
            mRecognizer?.release()
        }
    }

    /**
     * Shared by the discard path in onResult, by onError and by saveData. It resets the text and
     * cancel flag, cancels the timer, releases the recognizer and restores the default hint and
     * icon.
     */
    fun clear() {
        Logger.d("clear:mRecodeTime=$mRecodeTime")
        mResults = ""
        if (null != mTimer) {
            mTimer!!.cancel()
        }
        isCanceled = false
        mRecognizer?.release()
        mPopTvInfo?.text = mContext.getString(R.string.voice_popup_tip)
        mPopImgClose?.setImageResource(R.drawable.cancel_voice_normal)
    }

    /**
     * Latest recognized text, from either a partial or a final result.
     */
    private var mResults = ""
    private var mNoteInfo: Note? = null
    private var mVoiceFilePath: String? = null
    private var mVoiceName: String? = null
    private var mVoicePath: String? = null
    /**
     * True from stop() until the next show(); it gates saving in onResult and the release in
     * onDismiss.
     */
    private var stopRecord = false
    /**
     * Accumulates content entries for the current note and is replaced with an empty array after
     * each save.
     */
    private var mJsonArray = JSONArray()
    private var mRecognizer: Recognizer? = null
    /**
     * Turns volume readings into data for the waveform view.
     */
    private val source: Source<Int> = SourceMock()

    /**
     * The navigation bar insets are still 0 here, so the first padding ignores them until
     * setNavigationBarRect is called.
     */
    init {
        initSingleFlow()
    }

    private var mNavigationBarRight = 0

    private var mNavigationBarBottom = 0
    /**
     * Stores only the right and bottom insets, then reruns initSingleFlow to reapply padding.
     */
    fun setNavigationBarRect(left: Int, top: Int, right: Int, bottom: Int) {
        mNavigationBarRight = right
        mNavigationBarBottom = bottom
        initSingleFlow()
    }


    /**
     * Picks padding from PC mode, tablet, orientation, multi-window state and split-screen order,
     * and the first matching branch wins. For example, a portrait phone outside multi-window gets
     * bottom padding equal to the navigation bar inset. In landscape split screen, order 1 gets no
     * padding and order 2 gets right padding.
     */
    private fun setPadding() {
        val isCvFullScreen = Utils.isFullScreen(activity)
        if (SystemProps.isPCMode() && !isCvFullScreen) { //PC模式，非全屏
            mView.setPadding(0, 0, 0, 0)
        } else if (SystemProps.isPCMode() && isCvFullScreen) { //PC模式，全屏状态
            mView.setPadding(0, 0, 0, mNavigationBarBottom)
        } else if (!SystemProps.isPCMode() && DeviceUtils.isPad()) {
            mView.setPadding(0, 0, mNavigationBarRight, mNavigationBarBottom)
        } else if (SystemProps.isPhone() && DeviceUtils.isConfigurationLand(activity) && !activity.isInMultiWindowMode) {
            mView.setPadding(0, 0, mNavigationBarRight, 0)
        } else if ((SystemProps.isPhone()) && DeviceUtils.isConfigurationLand(activity)
            && activity.isInMultiWindowMode && Utils.getSplitScreenOrder(
                activity
            ) == 1
        ) {
            mView.setPadding(0, 0, 0, 0)
        } else if ((SystemProps.isPhone()) && DeviceUtils.isConfigurationLand(activity)
            && activity.isInMultiWindowMode && Utils.getSplitScreenOrder(
                activity
            ) == 2
        ) {
            mView.setPadding(0, 0, mNavigationBarRight, 0)
        } else if ((SystemProps.isPhone()) && !DeviceUtils.isConfigurationLand(activity)
            && !activity.isInMultiWindowMode
        ) {
            mView.setPadding(0, 0, 0, mNavigationBarBottom)
        } else if ((SystemProps.isPhone()) && !DeviceUtils.isConfigurationLand(activity)
            && activity.isInMultiWindowMode && Utils.getSplitScreenOrder(
                activity
            ) == 1
        ) {
            mView.setPadding(0, 0, 0, 0)
        } else if ((SystemProps.isPhone()) && !DeviceUtils.isConfigurationLand(activity)
            && activity.isInMultiWindowMode && Utils.getSplitScreenOrder(
                activity
            ) == 2
        ) {
            mView.setPadding(0, 0, 0, mNavigationBarBottom)
        } else {
            mView.setPadding(0, 0, 0, 0)
        }

    }

    companion object {
        private const val MAX_RECORD_TIME = 60 // 最长录制时间，单位秒
        /**
         * Minimum length in seconds; recordings counted below 2 are discarded instead of saved.
         */
        private const val MIN_RECORD_TIME = 2
    }
}

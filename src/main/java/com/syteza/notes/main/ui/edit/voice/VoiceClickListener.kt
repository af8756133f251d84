package com.syteza.notes.main.ui.edit.voice

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import com.syteza.notes.analyze.UeAnalyze
import com.syteza.notes.data.utils.DataUtil
import com.syteza.notes.main.R
import com.syteza.notes.main.edit.NoteMode
import com.syteza.notes.main.ui.edit.VoiceEditHelper
import com.syteza.notes.main.ui.edit.spans.TodoSpan
import com.syteza.notes.main.ui.edit.spans.VoiceSpan
import com.syteza.notes.main.ui.viewmodel.VoiceViewModel
import com.syteza.notes.main.utils.DeviceUtils
import com.syteza.notes.main.widget.NotesEditText
import com.syteza.notes.utils.Logger
import java.io.File
import java.util.HashMap

class VoiceClickListener(private val mContext: Context, private val voiceViewModel: VoiceViewModel) :
    NotesEditText.NoteEditVoiceListener, View.OnClickListener,
    PopupWindow.OnDismissListener, MediaPlayer.OnCompletionListener {
    /**
     * Span that last started playback; a new tap compares against it to decide whether the old
     * playback must be stopped first.
     */
    private var mClickVoiceSpan: VoiceSpan? = null
    /**
     * Span whose popup is open; onClick, stopLongClick and showOrHideText all act on it.
     */
    private var mLongClickVoiceSpan: VoiceSpan? = null
    private var mWindow: PopupWindow? = null
    private var mEdit: NotesEditText? = null

    private val mMediaManager = MediaManager

    /**
     * Path of the last toggled file. Old playback is stopped only when both the span and the path
     * differ, so the same file reached through another span toggles the running playback instead.
     */
    private var mOldPath = ""
    /**
     * Whether the recognized text counts as shown, computed when the popup opens and passed to
     * deleteVoiceSpan.
     */
    private var mIsHasResult = false
    override fun onVoiceClicked(voiceSpan: VoiceSpan?, edit: NotesEditText?) {
        // Taps are ignored while the editor is in SHOW mode.
        if (edit?.mode == NoteMode.SHOW) {
            return
        }
        var voicePath = DataUtil.getImageFolderPath(mContext, voiceSpan?.folder)
        voicePath += File.separator + voiceSpan?.fileName
        Logger.d("voiceNote- onVoiceClicked: $voicePath")
        val voiceTapeClick = HashMap<String, String>()
        if (mClickVoiceSpan != null) {
            if (mClickVoiceSpan != voiceSpan && mOldPath != voicePath) {
                stopVoice()
            }
        }
        if (!TextUtils.isEmpty(voicePath)) {
            mClickVoiceSpan = voiceSpan

            Logger.d("voiceNote-onVoiceClicked isPlaying = ${mMediaManager.isPlaying()}")
            // Toggle on the player's global state: if nothing is playing, focus is requested and
            // playback starts (event type "1"); otherwise playback stops and focus is released
            // (type "2").
            if (!mMediaManager.isPlaying()) {
                voiceTapeClick["type"] = "1"
                requestAudioFocus()
                mMediaManager.playSound(voicePath, this)
                voiceSpan?.startVoiceAnim(edit)
            } else {
                voiceTapeClick["type"] = "2"
                voiceSpan?.stopVoiceAnim()
                mMediaManager.stop()
                abandonAudioFocus()
            }
            mOldPath = voicePath
        }
        // The ZNO122 event is sent for every tap that gets past the SHOW-mode check.
        UeAnalyze.getInstance().onAppEvent("ZNO122", voiceTapeClick)
        Logger.d("notesBigData zno122 voiceTape: $voiceTapeClick")
    }

    /**
     * 长按录音，弹出pop
     *
     * @param voiceSpan 长按的Voice
     * @param x 长按坐标
     * @param y 长按坐标
     */
    override fun onVoiceLongClicked(
        voiceSpan: VoiceSpan?,
        edit: NotesEditText?,
        x: Float,
        y: Float
    ) {
        // A different span's long-click state is cleared before the new span enters it.
        if (mLongClickVoiceSpan != null) {
            if (mLongClickVoiceSpan !== voiceSpan) {
                stopLongClick()
            }
        }
        val voiceTapeMenuClick = HashMap<String, String>()
        UeAnalyze.getInstance().onAppEvent("ZNO123", voiceTapeMenuClick)
        Logger.d("notesBigData zno123 voiceTapeMenu: $voiceTapeMenuClick")
        edit?.mode = NoteMode.EDIT
        voiceSpan?.startLongClick(edit)
        mLongClickVoiceSpan = voiceSpan
        mEdit = edit
        // Only one popup exists at a time; a still-showing one is dismissed before a new one is
        // created.
        if (mWindow != null) {
            if (mWindow!!.isShowing) {
                mWindow!!.dismiss()
            }
        }
        mWindow = PopupWindow(mContext)
        val view: View = View.inflate(mContext, R.layout.layout_long_voice, null)
        if (mWindow != null) {
            mWindow?.contentView = view
            mWindow?.isOutsideTouchable = true
            mWindow?.setBackgroundDrawable(BitmapDrawable())
            mWindow?.showAtLocation(edit, Gravity.START or Gravity.TOP, x.toInt(), y.toInt())
            // After this, every dismissal routes to onDismiss, which clears the long-click state.
            mWindow?.setOnDismissListener(this)
        }
        val longVoiceDelete = view.findViewById<TextView>(R.id.long_voice_tv_delete)
        longVoiceDelete!!.setOnClickListener(this)
        val longVoiceText = view.findViewById<TextView>(R.id.long_voice_tv_text)
        // When the region check is true, the text option is hidden and the method returns before
        // mIsHasResult is recomputed, so it keeps the value from the previous long press.
        if (DeviceUtils.isRegionRow()) {
            longVoiceText!!.visibility = View.GONE
            return
        } else {
            longVoiceText!!.visibility = View.VISIBLE
        }
        val result = voiceSpan?.result
        //获取点的span存储的位置开始索引
        val start =
            if (mEdit?.text != null) mEdit?.text!!.getSpanEnd(mLongClickVoiceSpan) else 0
        val todoSpans =
            mEdit?.text?.getSpans(
                start + 1,
                start + 1 + (result?.length ?: 0),
                TodoSpan::class.java
            )
        val isExistTodo = !(todoSpans.isNullOrEmpty())
        // The text option gets a click listener only for a non-blank result; otherwise it stays
        // greyed out without one.
        if (mLongClickVoiceSpan != null && mLongClickVoiceSpan!!.result != null && mLongClickVoiceSpan!!.result!!.trim { it <= ' ' } != "") {
            longVoiceText!!.setOnClickListener(this)
        } else {
            longVoiceText!!.setTextColor(Color.rgb(188, 186, 184))
        }
        // Example: span end 10 and result "hi" need a text length of at least 13, the chars at
        // 11..12 equal to "hi", and the char at 13 equal to "\n" (a failed substring counts as
        // "\n").
        val flag: Boolean =
            if (result != null && result != "") {
                // The bound check comes first so the substring calls below cannot run past the end
                // of the text. A result written in the editor ends with its own newline; one from
                // the voice popup is followed by the newline or the end of the text.
                start + result.length + 1 <= mEdit?.text.toString().length && (result.endsWith("\n") || (try {
                    mEdit?.text.toString().substring(start + result.length + 1, start + result.length + 2)
                } catch (e: Exception) {
                    "\n"
                }) == "\n") && (mEdit?.text.toString().substring(
                    start + 1,
                    start + 1 + result.length
                ) == result)
            } else {
                false
            }
        mIsHasResult = flag && !isExistTodo
        if (mIsHasResult) {
            longVoiceText.text = mContext.getString(R.string.hide_recognized_text)
        } else {
            longVoiceText.text = mContext.getString(R.string.display_recognized_text)
        }
    }

    override fun onClick(v: View) {
        // Every popup action first clears the long-click state and closes the popup.
        stopLongClick()
        mWindow?.dismiss()
        when (v.id) {
            R.id.long_voice_tv_delete -> {
                VoiceEditHelper.deleteVoiceSpan(mLongClickVoiceSpan, mEdit, mIsHasResult)
                val voiceTapeMenuClick = HashMap<String, String>()
                voiceMenuClick(voiceTapeMenuClick, "1")
                Logger.d("notesBigData zno124 voiceTapeMenuClick: $voiceTapeMenuClick")
            }

            R.id.long_voice_tv_text -> {
                // Repeats the non-blank guard before toggling the text.
                val flag = mLongClickVoiceSpan != null && mLongClickVoiceSpan!!.result != null && mLongClickVoiceSpan!!.result!!.trim { it <= ' ' } != "";
                if (flag) {
                    showOrHideText()
                }
            }

        }
    }

    /**
     * Acts only while the span's mLongClickState is 1, so repeated calls from onClick and then
     * onDismiss do no extra work.
     */
    private fun stopLongClick() {
        if (mLongClickVoiceSpan != null && mLongClickVoiceSpan!!.mLongClickState == 1) {
            mLongClickVoiceSpan?.stopLongClick(mEdit)
        }
    }

    /**
     * Toggles the recognized text under the span. The text counts as present by nearly the same
     * test as the popup label, except that here a missing char after the result also counts as a
     * newline. The method marks the editor data as changed.
     */
    private fun showOrHideText() {
        mEdit?.isDataChanged = true
        val result = if (mLongClickVoiceSpan?.result != null) mLongClickVoiceSpan?.result!! else ""
        val start = if (mEdit?.text != null) mEdit?.text!!.getSpanEnd(mLongClickVoiceSpan) else 0

        //end索引存储了result.length()和换行符/n，所以获取[start+1,start+result.length()]的字符串，判断是否相同，如果不同表示被换行或者被编辑过了，需要再插入字符串
        var endCharator: String? = null
        try {
            // A result that ends with its own newline needs no following char. A substring past
            // the end becomes null, which the check below accepts.
            endCharator = if (result.endsWith("\n")) "\n" else
                mEdit?.text.toString()
                    .substring(start + result.length + 1, start + result.length + 2)
        } catch (e: Exception) {
            endCharator = null
        }
        // The bound check keeps the substring inside the text; without it the comparison would
        // throw.
        val flag: Boolean =
            if (start + result.length + 1 <= mEdit?.text.toString().length) {
                mEdit?.text.toString().substring(start + 1, start + 1 + result.length) == result &&
                    (endCharator == null || endCharator == "\n")
            } else {
                false
            }
        val todoSpans =
            mEdit?.text?.getSpans(start + 1, start + 1 + result.length, TodoSpan::class.java)
        val isExistTodo = !(todoSpans.isNullOrEmpty())
        if (flag && !isExistTodo) {
            //如果存在，则删除
            mEdit?.editableText?.delete(start, start + result.length + 1)
            val voiceTapeMenuClick = HashMap<String, String>()
            voiceMenuClick(voiceTapeMenuClick, "2")
        } else {
            //如果不存在，则插入字符串
            mEdit?.setShowVoiceText(true)
            // Insert and delete mirror each other. With start 10 and result "hi", the insert puts
            // "\n" at 10 and "hi" at 11..12, and delete(10, 13) removes exactly those three chars.
            mEdit?.editableText?.insert(start, "\n$result")
        }
    }

    /**
     * Writes the type ("1" for delete, "2" for hide) into the map and sends it as the ZNO124
     * event.
     */
    private fun voiceMenuClick(voiceTapeMenuClick: HashMap<String, String>, type: String) {
        voiceTapeMenuClick["type"] = type
        UeAnalyze.getInstance().onAppEvent("ZNO124", voiceTapeMenuClick)
        Logger.d("notesBigData zno124 voiceTapeMenuClick: $voiceTapeMenuClick")
    }

    override fun onDismiss() {
        stopLongClick()
    }

    override fun dismissVoicePop() {
        mWindow?.dismiss()
    }

    /**
     * Same steps as stopVoice: stop the animation, stop and release the player, and give up focus.
     */
    override fun stopCurrentVoice() {
        mClickVoiceSpan?.stopVoiceAnim()
        mMediaManager.stop()
        mMediaManager.release()
        abandonAudioFocus()
    }

    override fun stopRecordVoice() {
        // Recording is stopped through the view model, not through MediaManager.
        voiceViewModel.stopVoice { this }
    }

    /**
     *  停止播放录音和动画效果
     */
    fun stopVoice() {
        mClickVoiceSpan?.stopVoiceAnim()
        mMediaManager.stop()
        mMediaManager.release()
        abandonAudioFocus()
    }

    /**
     * Playback finished on its own; the animation is stopped and audio focus is given up.
     */
    override fun onCompletion(mp: MediaPlayer) {
        // The player is neither stopped nor released here, only the animation and focus.
        mClickVoiceSpan?.stopVoiceAnim()
        abandonAudioFocus()
    }

    /**
     * Guards against asking again for focus that is already held.
     */
    private var hasAudioFocus = false
    private var audioManager: AudioManager? = null
    private var focusRequest: AudioFocusRequest? = null //android O的焦点请求
    private fun requestAudioFocus() {
        if (hasAudioFocus) {
            Logger.i("already audio focus gained.")
            return
        }
        if (audioManager == null) {
            audioManager = mContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        }
        // The request is built once and reused, so abandonAudioFocus passes the same object that
        // was granted.
        if (focusRequest == null) {
            val focusRequestBuilder = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
            val audioAttributesBuilder = AudioAttributes.Builder()
            audioAttributesBuilder.setUsage(AudioAttributes.USAGE_MEDIA)
            audioAttributesBuilder.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            focusRequestBuilder.setAudioAttributes(audioAttributesBuilder.build())
            focusRequestBuilder.setAcceptsDelayedFocusGain(false) //是否延迟获取音频焦点
            // Permanent loss (or NONE) stops playback through stopVoice, which also abandons
            // focus. Other focus changes are only logged.
            focusRequestBuilder.setOnAudioFocusChangeListener { focusChange ->
                Logger.d("Audio focus change=$focusChange")
                when (focusChange) {
                    AudioManager.AUDIOFOCUS_GAIN -> hasAudioFocus = true

                    AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_NONE -> {
                        hasAudioFocus = false
                        stopVoice()
                    }
                }
            }
            focusRequest = focusRequestBuilder.build()
        }
        if (focusRequest != null) {
            val res = audioManager?.requestAudioFocus(focusRequest!!)
            // The flag is set only on an immediate grant, since delayed gain is turned off above.
            if (res != null && res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Logger.i("audio focus gain success.")
                hasAudioFocus = true
            }
        }
    }

    /**
     * Nothing happens until a request has been built, that is, before the first playback.
     */
    private fun abandonAudioFocus() {
        if (focusRequest != null) {
            audioManager?.abandonAudioFocusRequest(focusRequest!!)
            hasAudioFocus = false
        }
    }

    companion object {
        private const val TAG = "VoiceClickListener"
    }
}

/*
 * Draws a recorded voice clip inline in note text as a clickable replacement span: a transparent
 * background, a bubble image with the clip's duration, and a two-frame audio icon. getSize
 * reserves a slot 50dp tall whose width grows with timeLength, and draw repeats the same width
 * math, so the two must stay in step. The animation and long-click methods only change state
 * fields and ask the editor to refresh, which runs draw again to pick new frames and colors. Click
 * and long click are handed to the editor.
 */
package com.syteza.notes.main.ui.edit.spans

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spannable
import android.text.TextUtils

import com.syteza.notes.main.R
import com.syteza.notes.main.ui.MainApplication
import com.syteza.notes.main.utils.NoteTaskExecutor
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.main.widget.NotesEditText
import com.syteza.notes.main.widget.rich.ClickReplacementSpan

class VoiceSpan : ClickReplacementSpan() {
    /**
     * Multiplier on the clip's seconds taken as dp: a 10-second clip adds dp2px(10) * 4 to the
     * width.
     */
    private val lengthScale : Int = 4
    private val mBubblePaint: Paint = Paint()
    private val mClickedPaint: Paint = Paint()
    private val mVoiceItemPaint: Paint = Paint()

    private val mContext : Context = MainApplication.getInstance()!!.applicationContext
    var timeLength = 0
    var result : String? = ""
    /**
     * Frame counter, advanced every 200 ms while the animation runs; only its parity picks the
     * icon frame.
     */
    private var mAnimalRunning : Int = 0
    /**
     * Bubble image index 0..3, recomputed from timeLength on every draw.
     */
    var mVoiceLength : Int = 0
    /**
     * 0 is normal and 1 is long-pressed; it also indexes the two-entry icon and text-color arrays,
     * so only 0 and 1 are valid.
     */
    var mLongClickState : Int = 0
    var fileName : String? = null
    var folder : String? = null
    var isEditing = false
    private val mImgArray = intArrayOf(R.drawable.audio_icon1, R.drawable.audio_icon2)
    private val mImgClickArray = intArrayOf(R.drawable.audio_click_icon1, R.drawable.audio_click_icon2)
    private val mVoiceArray = intArrayOf(
        R.drawable.voice_bubble1,
        R.drawable.voice_bubble2,
        R.drawable.voice_bubble3,
        R.drawable.voice_bubble4
    )
    private val mVoiceTextColorArray = intArrayOf(R.color.voice_item_text, R.color.voice_item_text_click)

    /**
     * Set during drawing: x is half the span's full width and y the line top of the latest draw;
     * other code can only read them.
     */
    var x = 0
        private set
    var y = 0
        private set
    private var mNotes : NotesEditText? = null
    private lateinit var mRunnable : Runnable

    init {
        mClickedPaint.color = mContext.resources.getColor(R.color.imagespan_edit_mask_color, null)
        mClickedPaint.style = Paint.Style.FILL
        mClickedPaint.isAntiAlias = true

        mBubblePaint.isAntiAlias = true
        mBubblePaint.color = mContext.resources.getColor(R.color.com_lenovo_lsf_transparent_color, null)

        mVoiceItemPaint.color = mContext.resources.getColor(R.color.dynamic_color_accent2_500, null)
        mVoiceItemPaint.style = Paint.Style.FILL
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        if (fm != null) {
            fm.ascent = -Utils.dp2px(mContext, 50f)
            fm.descent = 0
            fm.top = fm.ascent
            fm.bottom = 0
        }
        val baseWidth = if (timeLength < 60) {
            Utils.dp2px(mContext, timeLength.toFloat()) * lengthScale
        } else {
            // 限制语音最长60"
            Utils.dp2px(mContext, 60f) * lengthScale
        }
        return Utils.dp2px(mContext, 67f) + baseWidth
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val baseWidth = if (timeLength < 60) {
            Utils.dp2px(mContext, timeLength.toFloat()) * lengthScale
        } else {
            // 限制语音最长60"
            Utils.dp2px(mContext, 60f) * lengthScale
        }
        // Set Voice length
        mVoiceLength = when {
            timeLength < 10 -> {
                0
            }
            timeLength < 25 -> {
                1
            }
            timeLength < 40 -> {
                2
            }
            else -> {
                3
            }
        }
        // Order sets layering: the background rect first, then the bubble and its text, with the
        // icon on top.
        drawVoiceBubble(canvas, baseWidth, x, top)
        drawVoiceText(canvas, baseWidth, x, top)
        drawVoiceIcon(canvas, baseWidth, x, top)
    }

    private fun drawVoiceIcon(canvas: Canvas, baseWidth: Int, x: Float, top: Int) {
        val padding = Utils.dp2px(mContext,14f)
        val paddingIconSmall = Utils.dp2px(mContext, 20f)
        val paddingIconLarge = Utils.dp2px(mContext, 15f)
        val paddingIconSmallBottom = Utils.dp2px(mContext, 35f)
        // The icon spans x+14dp to x+30dp across and top+20dp to top+35dp down, inside the
        // bubble's left end.
        val voiceIconRect = Rect(padding + x.toInt(), paddingIconSmall+ top, paddingIconLarge * 2 + x.toInt(), paddingIconSmallBottom + top )
        val iconArr = if (mLongClickState == 0) mImgArray else mImgClickArray
        // Each refresh-driven tick flips between the two frames; the long-press state picks which
        // pair is used.
        val icon = iconArr[mAnimalRunning % 2]
        val bitmapAudio = Utils.getBitmapFromDrawable(mContext, icon)
        canvas.drawBitmap(bitmapAudio, null, voiceIconRect, mClickedPaint)
        this.x = (baseWidth + Utils.dp2px(mContext, 67f))/2
        this.y = top
    }

    private fun drawVoiceText(canvas: Canvas, baseWidth: Int, x: Float, top: Int) {
        val bottom = Utils.dp2px(mContext, 44f)
        val paddingTopBottom = Utils.dp2px(mContext, 10f)
        val voiceTextRect = Rect(x.toInt(), paddingTopBottom+ top, x.toInt() + baseWidth + Utils.dp2px(mContext, 67f), bottom + top)
        val timeText = getTimeText()
        val voiceTxtSize = Utils.dp2px(mContext, 14f)
        // A zero length gives empty text, so only the plain bubble is drawn, with no label.
        if (timeText == "" || TextUtils.isEmpty(timeText)) {
            val voiceBgBitmap = Utils.getBitmapFromDrawable(mContext, R.drawable.voice_bubble)
            canvas.drawBitmap(voiceBgBitmap, null, voiceTextRect, mVoiceItemPaint)
        } else {
            val voiceBgBitmap = Utils.getBitmapFromDrawable(mContext, mVoiceArray[mVoiceLength])
            canvas.drawBitmap(voiceBgBitmap, null, voiceTextRect, mVoiceItemPaint)
            mClickedPaint.textSize = voiceTxtSize.toFloat()
            // The text paint is shared with the icon bitmap draw, so its size and color are reset
            // here on every draw.
            mClickedPaint.color = mContext.resources.getColor(mVoiceTextColorArray[mLongClickState], null)
            canvas.drawText(timeText, x.toInt() + Utils.dp2px(mContext, 40f).toFloat(), top + Utils.dp2px(mContext, 33f).toFloat(), mClickedPaint)
        }
    }

    private fun drawVoiceBubble(canvas: Canvas, baseWidth: Int, x: Float, top: Int) {
        val bottom = Utils.dp2px(mContext, 54f)
        val voiceBgRect = Rect(x.toInt(), top, baseWidth + Utils.dp2px(mContext, 67f) + x.toInt(), bottom + top)
        canvas.drawRect(voiceBgRect, mBubblePaint)
    }

    /**
     * Example: 75 gives minute 1 and second 15, so 1'15"; 60 gives 1'0"; 45 gives 45"; 0 gives an
     * empty string.
     */
    private fun getTimeText() : String {
        if ( timeLength == 0) {
            return ""
        }
        var second = 0
        val minute = timeLength/60
        if (timeLength%60 != 0) {
            second = timeLength%60
        }
        val timeString = StringBuilder()
        if (minute > 0) {
            timeString.append(minute).append("'")

        }
        return timeString.append(second).append("\"").toString()
    }

    /**
     * The runnable is built once and reused so removeCallbacks can find it. It reposts itself
     * before each refresh, so the loop runs until stopVoiceAnim cancels it. It refreshes the
     * editor captured on the first call.
     */
    fun startVoiceAnim(editText: NotesEditText?) {
        if (editText != null) {
            mNotes = editText
            mAnimalRunning = 0
            if (!::mRunnable.isInitialized) {
                mRunnable = object : Runnable {
                    override fun run() {
                        NoteTaskExecutor.postDelayed(this, 200L)
                        editText.refresh()
                        mAnimalRunning++
                    }
                }
            }
            // Removing first keeps a repeated start from running two loops at once.
            NoteTaskExecutor.removeCallbacks(mRunnable)
            NoteTaskExecutor.postDelayed(mRunnable, 200L)
        }
    }

    /**
     * Resets to the first frame and redraws only if an editor was stored by startVoiceAnim; any
     * pending tick is cancelled either way.
     */
    fun stopVoiceAnim() {
        if (mNotes != null) {
            mAnimalRunning = 0
            if (mNotes != null) {
                mNotes!!.refresh()
            }
        }
        if (::mRunnable.isInitialized) {
            NoteTaskExecutor.removeCallbacks(mRunnable)
        }
    }

    /**
     * Switches drawing to the pressed icon frames and text color, then redraws.
     */
    fun startLongClick(editText: NotesEditText?) {
        mLongClickState = 1
        if (editText != null) {
            editText.refresh()
        }
    }

    /**
     * Returns drawing to the normal icon frames and text color.
     */
    fun stopLongClick(editText: NotesEditText?) {
        mLongClickState = 0
        if (editText != null) {
            editText.refresh()
        }
    }

    /**
     * The editor's long-click handling runs first; then the pressed state is set and drawn.
     */
    override fun onLongClick(editText: NotesEditText) {
        editText.longClickActions(this, null)
        mLongClickState = 1
        editText.refresh()
    }

    /**
     * All click handling is done by the editor, which receives this span.
     */
    override fun onClick(notesEditText: NotesEditText) {
        notesEditText.onVoiceClicked(this)
    }

    /**
     * Moves this span to start..end and keeps whatever flags it already had.
     */
    override fun resetSpanRange(spannable: Spannable, start: Int, end: Int) {
        spannable.setSpan(this, start, end, spannable.getSpanFlags(this))
    }
}

/*
 * Draws a speech-bubble background behind the text: a bar with rounded ends and a small downward
 * pointer at the bottom centre. The bubble is filled first and then outlined with a 1dp stroke.
 * Both colours come from resources, and onFirstModeChange reloads them.
 */
package com.syteza.notes.main.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.syteza.notes.main.R
import com.syteza.notes.utils.DisplayUtils

class PromptTextView : AppCompatTextView {

    private val paint = Paint()
    private val paintStroke = Paint()
    private var colorStroke= ContextCompat.getColor(context, R.color.add_voice_bg_stroke)
    private var colorBackground= ContextCompat.getColor(context, R.color.add_voice_bg)
    private val path = Path()
    /**
     * Height and half-width of the pointer; the bubble body stops this far above the bottom edge,
     * and the pointer tip touches the bottom.
     */
    private val lagSize = DisplayUtils.dp2px(context, 5f).toFloat()

    /**
     * All three constructors repeat the same paint setup, so a change to one must be copied to the
     * other two.
     */
    constructor(context: Context) : super(context) {
        paint.color = colorBackground
        paintStroke.color = colorStroke
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        paint.isAntiAlias = true
        paintStroke.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paintStroke.style = Paint.Style.STROKE
        paintStroke.strokeWidth = DisplayUtils.dp2px(context, 1f).toFloat()
        setWillNotDraw(false)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        paint.color = colorBackground
        paintStroke.color = colorStroke
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        paint.isAntiAlias = true
        paintStroke.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paintStroke.style = Paint.Style.STROKE
        paintStroke.strokeWidth = DisplayUtils.dp2px(context, 1f).toFloat()
        setWillNotDraw(false)
    }

    constructor (context: Context, attributeSet: AttributeSet, defStyleAttr: Int)
            : super(context, attributeSet, defStyleAttr) {
        paint.color = colorBackground
        paintStroke.color = colorStroke
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        paint.isAntiAlias = true
        paintStroke.isAntiAlias = true
        paint.style = Paint.Style.FILL
        paintStroke.style = Paint.Style.STROKE
        paintStroke.strokeWidth = DisplayUtils.dp2px(context, 1f).toFloat()
        setWillNotDraw(false)
    }
    override fun onDraw(canvas: Canvas) {
        canvas?.let {
            startDraw(canvas = it)
        }

        // The bubble is drawn before super.onDraw so the text is painted on top of it.
        super.onDraw(canvas)
    }

    /**
     * Example with a 100x40 canvas and a lagSize of 10px: the top edge runs from x=20 to 80. The
     * right cap arcs through the oval (60,0)-(100,30). The bottom edge leads to the pointer at
     * (60,30), its tip at (50,40) and back at (40,30), and continues to (20,30). The left cap arcs
     * through (0,0)-(40,30).
     */
    private fun startDraw(canvas: Canvas) {
        val ch = canvas.height * 1f
        val cw = canvas.width * 1f

        path.rewind()
        path.moveTo(ch / 2, 0f)
        path.lineTo(cw - ch / 2, 0f)
        path.arcTo(
            RectF(cw - ch, 0f, cw, ch - lagSize), 270f,
            180f
        )
        path.lineTo(cw / 2 + lagSize, ch - lagSize)
        path.lineTo(cw / 2, ch)
        path.lineTo(cw / 2 - lagSize, ch - lagSize)
        path.lineTo(ch / 2, ch - lagSize)
        path.arcTo(
            RectF(0f, 0f, ch, ch - lagSize), 90f,
            180f
        )
        canvas.drawPath(path, paint)


        // The outline path is inset by half of the 1dp stroke at the top and on both sides, so the
        // stroke is not clipped at those edges; the bottom and the pointer are not inset.
        val strokeWidth = DisplayUtils.dp2px(context, 0.5f).toFloat()
        path.rewind()
        path.moveTo(ch / 2, strokeWidth)
        path.lineTo(cw - ch / 2, strokeWidth)
        path.arcTo(
            RectF(
                cw - ch - strokeWidth, strokeWidth,
                cw - strokeWidth, ch - lagSize
            ), 270f, 180f
        )
        path.lineTo(cw / 2 + lagSize, ch - lagSize)
        path.lineTo(cw / 2, ch)
        path.lineTo(cw / 2 - lagSize, ch - lagSize)
        path.lineTo(ch / 2, ch - lagSize)
        path.arcTo(
            RectF(strokeWidth, strokeWidth, ch, ch - lagSize), 90f,
            180f
        )
        canvas.drawPath(path, paintStroke)
    }

    /**
     * Only the paints are updated and no redraw is requested, so the new colours appear at the
     * next draw.
     */
    fun onFirstModeChange() {
        colorStroke = ContextCompat.getColor(context, R.color.add_voice_bg_stroke)
        colorBackground= ContextCompat.getColor(context, R.color.add_voice_bg)
        paint.color = colorBackground
        paintStroke.color = colorStroke
    }
}

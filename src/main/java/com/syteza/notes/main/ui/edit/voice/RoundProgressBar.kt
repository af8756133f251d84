/*
 * Draws a circular progress indicator in three layers: a gradient disc as wide as the view, a
 * smaller gradient disc at its center, and a solid-colored arc from the top whose sweep is
 * progress over max. The ring color, ring width, max and style are read once from XML attributes
 * in init. Progress and max can then be changed through synchronized accessors that share one
 * lock. Setting progress posts an invalidate so onDraw repaints with the new sweep. One Paint is
 * reused for every layer, so each layer sets its own shader and style first.
 */
package com.syteza.notes.main.ui.edit.voice

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import com.syteza.notes.main.utils.Utils

class RoundProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    View(context, attrs, defStyle) {
    /**
     * onDraw compares mStyle against these two values, and any other style value draws no arc.
     */
    companion object {
        const val FILL = 1
        const val STROKE = 0

    }

    private val circleProgressColor: Int//进度的颜色
    private val roundWidth: Float //圆环的宽度
    private var mMax: Int//最大值
    private val mStyle: Int//环形或者实心
    private val mPaint = Paint()
    /**
     * Negative values throw, and values above getMax() are clamped, so with max 100, setting 130
     * stores 100. postInvalidate lets a background thread update the bar.
     */
    var progress: Int = 0
        @Synchronized get
        @Synchronized
        set(value) {
            if (value < 0) {
                throw IllegalArgumentException("progress not less than 0")
            }
            var tempValue = value
            if (tempValue > getMax()) {
                tempValue = getMax()
            }
            field = tempValue
            postInvalidate()
        }
    private val colors = intArrayOf(
        resources.getColor(com.syteza.notes.main.R.color.round_circle_start_color),
        resources.getColor(com.syteza.notes.main.R.color.round_circle_end_color)
    )
    private val bigCircleColors = intArrayOf(
        resources.getColor(com.syteza.notes.main.R.color.round_big_circle_start_color),
        resources.getColor(com.syteza.notes.main.R.color.round_big_circle_end_color)
    )

    /**
     * When an attribute is absent the defaults are round_circle_progress_color, a width of 2.61dp,
     * a max of 100 and STROKE.
     */
    init {
        val typedArray = context.obtainStyledAttributes(
            attrs,
            com.syteza.notes.main.R.styleable.RoundProgressBar
        )
        circleProgressColor = typedArray.getColor(
            com.syteza.notes.main.R.styleable.RoundProgressBar_roundProgressColor,
            resources.getColor(com.syteza.notes.main.R.color.round_circle_progress_color)
        )
        roundWidth = typedArray.getDimension(
            com.syteza.notes.main.R.styleable.RoundProgressBar_roundWidth,
            Utils.dp2px(context, 2.61f).toFloat()
        )
        mMax = typedArray.getInteger(com.syteza.notes.main.R.styleable.RoundProgressBar_max, 100)
        mStyle = typedArray.getInt(com.syteza.notes.main.R.styleable.RoundProgressBar_style, STROKE)
        typedArray.recycle()
    }

    @Synchronized
    fun getMax(): Int {
        return mMax
    }

    /**
     * This only rejects negatives; it does not re-clamp the current progress or trigger a redraw.
     */
    @Synchronized
    fun setMax(max: Int) {
        if (max < 0) {
            throw IllegalArgumentException("max not less than 0")
        }
        this.mMax = max
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // centerX is used for both axes, so the circles sit at (width/2, width/2). The arc radius
        // subtracts half the stroke so the stroke stays inside the view: width 100 with roundWidth
        // 4 gives radius 48.
        var centerX: Int = width / 2
        var radius: Int = (centerX - roundWidth / 2).toInt()
        var bigRect =
            LinearGradient(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                bigCircleColors,
                null,
                Shader.TileMode.CLAMP
            )
        // A diagonal gradient across the whole view fills the outer disc of radius width/2.
        mPaint.shader = bigRect
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = roundWidth
        mPaint.isAntiAlias = true
        canvas.drawCircle(centerX.toFloat(), centerX.toFloat(), centerX.toFloat(), mPaint)

        // The inner disc's radius comes from a dimension resource, not from the view size.
        val centerRadius = resources.getDimension(com.syteza.notes.main.R.dimen.round_progress_center_circle)
        var colorful =
            LinearGradient(
                0f,
                0f,
                width.toFloat(),
                height.toFloat(),
                colors,
                null,
                Shader.TileMode.CLAMP
            )
        mPaint.shader = colorful
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = roundWidth
        mPaint.isAntiAlias = true
        canvas.drawCircle(centerX.toFloat(), centerX.toFloat(), centerRadius, mPaint)
        // Clearing the shader makes the arc use circleProgressColor instead of the last gradient.
        mPaint.shader = null

        mPaint.strokeWidth = roundWidth
        mPaint.color = circleProgressColor
        // With width 100 and radius 48, these bounds span 2 to 98 on both axes.
        val oval = RectF(
            (centerX - radius).toFloat(),
            (centerX - radius).toFloat(),
            (centerX + radius).toFloat(),
            (centerX + radius).toFloat()
        )

        when (mStyle) {
            STROKE -> {
                mPaint.style = Paint.Style.STROKE
                // 270 degrees is the top of the circle, and the sweep runs clockwise, so progress
                // 25 of 100 gives 90 degrees.
                canvas.drawArc(
                    oval,
                    270f,
                    360 * progress.toFloat() / getMax(),
                    false,
                    mPaint
                )
            }

            FILL -> {
                mPaint.style = Paint.Style.FILL_AND_STROKE
                // Setting useCenter to true draws a pie wedge, and nothing is drawn while progress
                // is zero.
                if (progress != 0) {
                    canvas.drawArc(
                        oval,
                        270f,
                        360 * progress.toFloat() / getMax(),
                        true,
                        mPaint
                    )
                }
            }
        }
    }


}

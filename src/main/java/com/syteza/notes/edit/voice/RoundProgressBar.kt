/*
 * A custom View that draws two gradient-filled discs with a progress arc over them, all sized from
 * the view width. init reads the color, ring width, max and style from styled attributes.
 * setProgress clamps its value to max and posts a redraw, and onDraw turns progress/max into a
 * sweep angle that starts at the top. The getters and setters for max and progress are
 * synchronized.
 */
package com.syteza.notes.edit.voice

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import b3.AppUtils
import com.syteza.notes.R

@SuppressLint("ResourceAsColor")
class RoundProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val paint: Paint = Paint()
    private var color: Int
    private var strokeWidth: Float
    /**
     * Upper bound for progress, 100 by default; it is the divisor for the sweep angle.
     */
    private var max: Int

    private var progress: Int = 0 //当前进度

    private val progressColors = intArrayOf(
        resources.getColor(R.color.round_circle_start_color),
        resources.getColor(R.color.round_circle_end_color)
    )
    private val ringColors = intArrayOf(
        resources.getColor(R.color.round_big_circle_start_color),
        resources.getColor(R.color.round_big_circle_end_color)
    )


    private val style: Int

    @Synchronized
    fun getMax(): Int = max

    @Synchronized
    fun setMax(max: Int) {
        require(max >= 0) { "max not less than 0" }
        this.max = max
    }

    @Synchronized
    fun getProgress(): Int = progress

    @Synchronized
    fun setProgress(progress: Int) {
        require(progress >= 0) { "progress not less than 0" }
        // Values above max are cut to max, e.g. 150 with max 100 becomes 100.
        this.progress = if (progress > max) {
            max
        } else progress
        // postInvalidate allows this setter to be called off the UI thread.
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas) //绘制进度条
        // Only width is read, and the same value serves as the center y, so the drawing fits a
        // square view.
        val centre = width / 2 //获取中心点 x坐标
        // Pulls the arc in by half the stroke so the stroke stays inside the view, e.g. width 100
        // and stroke 4 give radius 48.
        val radius =
            (centre - strokeWidth / 2).toInt() //得到圆形的半径
        var ringShader = LinearGradient(
            0f,
            0f, width.toFloat(), height.toFloat(), ringColors, null,
            Shader.TileMode.CLAMP
        )
        paint.setShader(ringShader)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth
        paint.setAntiAlias(true)
        // The outer disc spans the full width and is filled with the ring gradient.
        canvas.drawCircle(centre.toFloat(), centre.toFloat(), centre.toFloat(), paint)

        // The inner disc's radius comes from a dimension resource, not from the view size.
        val centreProgress = resources.getDimension(R.dimen.round_progress_center_circle)
        var progressShader = LinearGradient(
            0f,
            0f, width.toFloat(), height.toFloat(), progressColors, null,
            Shader.TileMode.CLAMP
        )
        paint.setShader(progressShader)
        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth
        paint.setAntiAlias(true)
        canvas.drawCircle(centre.toFloat(), centre.toFloat(), centreProgress, paint)

        // The shader is cleared so the arc is drawn in the flat progress color.
        paint.setShader(null)
        paint.strokeWidth = strokeWidth //设置圆环的宽度
        paint.setColor(color) //设置进度的颜色

        val left = (centre - radius).toFloat()
        val right = (centre + radius).toFloat()
        var oval = RectF(left, left, right, right) //用于定义的圆弧的形状和大小的界限
        when (style) {
            STROKE -> {
                paint.style = Paint.Style.STROKE
                // The sweep is 360 * progress / max degrees clockwise from 270, the top; e.g. 25
                // of 100 gives 90 degrees.
                canvas.drawArc(oval, 270f, 360f * progress / max, false, paint)
            }

            FILL -> {
                paint.style = Paint.Style.FILL_AND_STROKE
                // In FILL style a progress of zero draws nothing; otherwise useCenter makes a pie
                // slice.
                if (progress != 0) {
                    canvas.drawArc(oval, 270f, 360f * progress / max, true, paint)
                }
            }
        }
    }

    companion object {
        const val STROKE = 0
        const val FILL = 1
    }

    init {
        val mTypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar)
        color =
            mTypedArray.getColor(
                R.styleable.RoundProgressBar_roundProgressColor,
                resources.getColor(R.color.round_circle_progress_color)
            ) //获取自定义属性--圆环的颜色
        strokeWidth = mTypedArray.getDimension(
            R.styleable.RoundProgressBar_roundWidth,
            AppUtils.dpToPx(context, 2.61f)
        )
        max = mTypedArray.getInteger(R.styleable.RoundProgressBar_max, 100) //获取自定义属性--总进度
        // 0 selects STROKE and 1 selects FILL; any other value draws no arc.
        style = mTypedArray.getInt(R.styleable.RoundProgressBar_style, 0) //获取自定义属性--样式
        // Recycled only after every attribute has been read.
        mTypedArray.recycle()
    }
}

/*
 * Draws a horizontal dotted line through the vertical centre of the view. PathDashPathEffect
 * stamps a circle of radius 1 every 6 px along the line, so a 60 px wide view gets about ten dots.
 * On a normal-type device in light mode the dots use the solid lineColor. In every other case they
 * take a gradient across the width.
 */
package com.syteza.notes.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class XuiDashLine(mContext: Context, attrs: AttributeSet?) :
    View(mContext, attrs) {
    private val path = Path()
    private val paint = Paint()
    private val gradientColors: IntArray = intArrayOf(
        Color.parseColor("#00FFFFFF"),
        Color.parseColor("#45E0E0F0"),
        Color.parseColor("#00FFFFFF")
    )
    private var lineColor = Color.parseColor("#14000000")

    private val dashEffect: PathDashPathEffect

    init {
        //绘制虚线
        path.addCircle(0.0f, 0.0f, 1.0f, Path.Direction.CCW)
        dashEffect = PathDashPathEffect(path, 6f, 0.0f, PathDashPathEffect.Style.ROTATE)
        lineColor = Color.parseColor("#14000000")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The reset clears any shader from an earlier draw, so after a switch to light mode the
        // solid colour shows instead of a stale gradient.
        paint.reset()
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = 2f
        paint.pathEffect = dashEffect
        // 仅普通设备的浅色模式使用纯色线条
        if (context.resources.configuration.uiMode == (Configuration.UI_MODE_TYPE_NORMAL or Configuration.UI_MODE_NIGHT_NO)) {
            paint.color = lineColor
        } else {
            val gradient = LinearGradient(
                0f, 0f, width.toFloat(), 2f, gradientColors, null,
                Shader.TileMode.MIRROR
            )
            paint.setShader(gradient)
        }
        path.reset()
        // Integer division puts the line at y = 2 for a 5 px tall view.
        path.moveTo(0F, (measuredHeight / 2).toFloat())
        path.lineTo(measuredWidth.toFloat(), (measuredHeight / 2).toFloat())
        canvas.drawPath(path, paint)
    }
}

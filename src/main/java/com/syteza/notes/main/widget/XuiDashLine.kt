/*
 * Draws a horizontal dotted line through the vertical middle of the view by stamping small circles
 * along a path. When the configuration's uiMode equals 17, the dots use one solid colour.
 * Otherwise the dots take a horizontal gradient across the width that fades in to a tint and back
 * out.
 */
package com.syteza.notes.main.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathDashPathEffect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class XuiDashLine(mContext: Context, attrs: AttributeSet?): View(mContext, attrs) {
    private val mPath: Path = Path()
    private val mPaint = Paint()
    private val colors = intArrayOf(Color.parseColor("#00FFFFFF"), Color.parseColor("#45E0E0F0"), Color.parseColor("#00FFFFFF"));
    /** 虚线条的颜色  */
    private var lineColor: Int = Color.parseColor("#14000000")
    private val mPathEffect: PathDashPathEffect

    init {
        // The stamp is a circle of radius 1, repeated every 6px along the line and rotated to
        // follow it.
        mPath.addCircle(0.0f, 0.0f, 1.0f, Path.Direction.CCW)
        mPathEffect = PathDashPathEffect(mPath, 6.0f, 0.0f, PathDashPathEffect.Style.ROTATE)
        lineColor = Color.parseColor("#14000000")
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Resetting on every draw clears the previous pass's shader, so a solid-colour pass after
        // a gradient pass does not keep the gradient.
        mPaint.reset()
        mPaint.style = Paint.Style.STROKE//不填充。
        mPaint.strokeWidth = 2.0f //线的宽度
        mPaint.pathEffect = mPathEffect
        if (context.resources.configuration.uiMode == 17) {//日间普通模式使用纯色线条
            mPaint.color = lineColor
        } else {
            // A new gradient is built on each draw so it always spans the current width.
            val lg = LinearGradient(
                0.0f,
                0.0f,
                width.toFloat(),
                2.0f,
                colors,
                null,
                Shader.TileMode.MIRROR
            ) // 参数：starx,stary,endx,endy,渐变颜色数组,定义颜色边界的位置(null将平均分配),渲染器的颜色渲染规则
            mPaint.shader = lg
        }
        // The stroke path is rebuilt on each draw from the measured size, at half the height
        // rounded down by integer division.
        mPath.reset()
        mPath.moveTo(0.0f, (measuredHeight / 2).toFloat())
        mPath.lineTo(measuredWidth.toFloat(), (measuredHeight / 2).toFloat())
        canvas.drawPath(mPath, mPaint)
    }
}

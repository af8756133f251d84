/*
 * A custom view that draws a row of rounded bars, centred across the view, and animates their
 * heights whenever new values arrive. setData keeps the values as percentages, starts an
 * AnimatorSet from the current heights, and meanwhile swaps in a zero list that the animators fill
 * frame by frame. onDraw turns barHeights into one clip path of rounded rectangles and fills it
 * with the gradient from ShaderFactory. The gradient is built lazily on the first draw. barHeights
 * is the state shared between the animator listeners that write it and onDraw that reads it.
 */
package com.syteza.notes.main.ui.edit.voice.line

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

/** 由数值动态改变高度的 录音柱状图 */
class AnimBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : View(
    context, attrs, defStyleAttr, defStyleRes
) {

    private val barPaint = Paint()
    private var barAnimator: AnimatorSet? = null  // 存储动画

    private var barHeights = mutableListOf<Int>()

    private val shaderLazy = lazy(ShaderFactory(context, this))

    init {
        barPaint.strokeWidth = 20f
        barPaint.color = Color.GRAY
    }

    @SuppressLint("DrawAllocation", "Recycle")
    override fun onDraw(canvas: Canvas) {
        val path = Path()
        val width = 4f  // 柱子的宽度
        val spacing = 9f // 柱子之间的间隙
        val barCount = barHeights.size // 柱子的数量
        val totalWidth = barCount * (width + spacing) + 1 // 总宽度
        // With 10 bars, totalWidth is 10 * 13 + 1 = 131, so on a 331 px view the first bar starts
        // at x = 100.
        val startX = (measuredWidth - totalWidth) / 2 // 计算居中的起始位置
        val centerY = measuredHeight / 2f  // 获取中心 Y 轴位置

        // 绘制居中的柱状图
        for ((index, barHeight) in barHeights.withIndex()) {
            // A value is a percentage of half the height, so 100 spans the whole view. With
            // measuredHeight 200 and value 50, heightScaled is 50 and the bar runs from y = 50 to
            // y = 150.
            val heightScaled = barHeight / 100f * measuredHeight / 2f // 高度从中线向上和向下扩展
            val left = startX + index * (width + spacing) // 计算当前柱子的左边界
            val top = centerY - heightScaled              // 中心线减去上方高度
            val right = left + width                      // 右边界
            val bottom = centerY + heightScaled  // 中心线加上下方高度

            // 创建圆角矩形，具体来说是指矩形四个角都是圆滑的
            path.addRoundRect(left, top, right, bottom, 5f, 5f, Path.Direction.CW)
        }

        // 裁剪 Path
        canvas.clipPath(path)
        // Because of the clip, drawPaint fills only the bar shapes with the gradient.
        applyShader()
        canvas.drawPaint(barPaint)
    }

    /** 设置数据 执行动画 */
    fun setData(data: List<Int>) {
        if (data.isEmpty()) return  // 空数据不绘制
        // Copying the list means later changes to the caller's list cannot alter the animation
        // targets.
        val toList = data.toList()

        // fromList always has the new size: when there are more new bars, the extra ones start at
        // 0, and when there are fewer, the surplus old heights are dropped.
        val fromList = if (barHeights.isEmpty()) {
            MutableList(toList.size) { 0 }  // 高度 0
        } else {  // 保存当前的柱条高度作为初始状态
            List(toList.size) { barHeights.getOrElse(it) { 0 } }
        }

        // 每次更新动画代替 以滚动的效果
        barHeights = mutableListOf<Int>().apply {
            // The zero list has exactly as many slots as toList, so every index the new animators
            // write is in range. Until they write, the bars draw flat.
            toList.forEach { _ -> add(0) }
        }

        // A new animation starts only if none exists or the last one has ended. A call during a
        // running set still swaps in the zero list, and the running listeners fill it for indices
        // below its size.
        if (barAnimator == null || barAnimator?.isRunning?.not() == true) {
            barAnimator = createBarAnimator(toList, fromList, 250)
            barAnimator?.start()
        }
    }

    /** 线性渐变 着色器  */
    private val shader get() = shaderLazy.value

    private fun applyShader() {
        barPaint.shader = shader
    }

    /** 创建柱条动画 */
    private fun createBarAnimator(
        toList: List<Int>, fromList: List<Int>, duration: Long
    ): AnimatorSet {
        val animatorSet = AnimatorSet()

        for (i in toList.indices) {
            // The listener ignores the Int value of the animator and rebuilds the height from
            // fromList and the fraction. For example, going from 20 to 80 at fraction 0.5 gives
            // 50.
            val diff = toList[i] - fromList[i]
            val enterAnimator = ValueAnimator.ofInt(fromList[i] /* 从起始高度开始 */, toList[i] /* 到->目标 */).apply {
                addUpdateListener {
                    // The size check guards against setData having replaced barHeights with a
                    // shorter list while this set still runs.
                    if (i < barHeights.size) barHeights[i] = (fromList[i].toFloat() + diff * this.animatedFraction).toInt()
                }
            }
            // Plain play calls with no before or after make all bar animators start together.
            animatorSet.play(enterAnimator)
        }

        // 用于在动画过程中触发重绘
        val animatorListen = ValueAnimator.ofFloat(0f, 1f).apply {
            // This extra animator exists only to redraw on every frame, while the bar animators
            // only write values.
            addUpdateListener {
                invalidate()  // 重绘动画
            }
        }
        // 组合动画
        animatorSet.apply {
            play(animatorListen)
            // Setting the duration on the set gives all children 250 ms and the same interpolator.
            this.duration = duration
            interpolator = AccelerateDecelerateInterpolator()  // 先加速后减速的插值器
        }
        return animatorSet
    }
}

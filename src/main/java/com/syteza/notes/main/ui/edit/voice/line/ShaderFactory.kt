/*
 * Builds the diagonal five-colour gradient for AnimBar from its top-left corner to its measured
 * bottom-right corner. AnimBar wraps it in lazy, so it runs once, on the first draw, and keeps the
 * size the view had then.
 */
package com.syteza.notes.main.ui.edit.voice.line

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import com.syteza.notes.R

/** 线性渐变着色器的 工厂 */
internal class ShaderFactory(private val context: Context, private val bar: AnimBar) : () -> LinearGradient {
    override fun invoke(): LinearGradient {
        return context.resources.let {
            // The null positions array spreads the colours evenly. CLAMP repeats the end colours
            // past the corners.
            LinearGradient(0f, 0f, bar.measuredWidth.toFloat(), bar.measuredHeight.toFloat(), intArrayOf(
                it.getColor(R.color.voice_color1),
                it.getColor(R.color.voice_color2),
                it.getColor(R.color.voice_color3),
                it.getColor(R.color.voice_color4),
                it.getColor(R.color.voice_color5)
            ), null, Shader.TileMode.CLAMP)
        }
    }
}

/*
 * Draws a short text label, such as a number, in white over a paragraph-mark drawable and wraps
 * the resulting bitmap in a CenteredImageSpan. The drawable and its pixel size are loaded once,
 * when the object is built. Each getNumberSpan call stores its text in a field, and addText reads
 * that field while getMyDrawable paints a fresh bitmap.
 */
package com.syteza.notes.levoice.spans

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable

import androidx.appcompat.content.res.AppCompatResources

import com.syteza.notes.levoice.R
import com.syteza.notes.utils.Logger

class NumberSpan(private val context: Context) {
    private var text: String = ""
    private var drawable: Drawable? = AppCompatResources.getDrawable(
        context.applicationContext,
        R.drawable.ic_ai_notes_paragraph_mark,
    )
    /**
     * Both sizes stay 0 when the drawable could not be loaded, because the init block reads the
     * dimension resources only when the drawable exists.
     */
    private var width: Int = 0
    private var height: Int = 0

    init {
        if (drawable == null) {
            Logger.e("missing resources: ic_paragraph_mark")
        } else {
            width = context.resources.getDimensionPixelSize(R.dimen.ai_notes_number_mark_size_w)
            height = context.resources.getDimensionPixelSize(R.dimen.ai_notes_number_mark_size_h)
        }
    }

    /**
     * Builds a new bitmap on every call, so spans made earlier keep their own labels.
     */
    fun getNumberSpan(text: String): CenteredImageSpan {
        this.text = text
        return CenteredImageSpan(context, getMyDrawable())
    }

    private fun getMyDrawable(): Bitmap {
        // newBitmap 是个空图像的bitmap
        val newBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // 初始化画布绘制的图像到icon上
        val newCanvas = Canvas(newBitmap)
        // create new bitmap,so set bounds
        drawable!!.setBounds(0, 0, width, height)
        drawable!!.draw(newCanvas)
        newCanvas.save()
        addText(newCanvas)
        newCanvas.restore()
        // save the canvas to newBitmap
        newCanvas.setBitmap(newBitmap)
        return newBitmap
    }

    private fun addText(newCanvas: Canvas): Canvas {
        val paint = Paint()
        paint.color = Color.WHITE
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
        // 设置字号
        paint.textSize = 24f
        // Labels longer than one character start 13 px left of the horizontal midpoint instead of
        // 6 px. Every baseline sits 7 px below the integer vertical midpoint. For example, with
        // width 40, "12" starts at x 7 and "5" starts at x 14.
        if (text.length > 1) {
            newCanvas.drawText(
                text,
                width / 2f - 13,
                height / 2 + 7f,
                paint
            )
        } else {
            newCanvas.drawText(
                text,
                width / 2f - 6,
                height / 2 + 7f,
                paint
            )
        }

        return newCanvas
    }
}

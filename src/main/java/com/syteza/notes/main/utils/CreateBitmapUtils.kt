/*
 * Builds new ARGB_8888 bitmaps from whiteboard bitmaps by swapping light and dark colors, clearing
 * to transparent, or scaling to a target size. It also checks the top-left pixel for a dark
 * background and reports memory size in MB. The pixel converters copy the source into an int array
 * with getPixels, rewrite that array and write it into a fresh bitmap, so the input is left
 * unchanged.
 */
package com.syteza.notes.main.utils

import android.graphics.Bitmap
import android.graphics.Color

import androidx.core.graphics.ColorUtils

import com.syteza.notes.utils.Logger

object CreateBitmapUtils {

    /**
     * These are opaque ARGB values, so in colorTransform they match only fully opaque pixels.
     */
    private val lightBgColor by lazy { Color.parseColor("#f3f3f3") }
    private val nightBgColor by lazy { Color.parseColor("#171717") }

    /**
     * 颜色黑白互换，主要用于画布和笔墨的黑白颜色转换
     * 非黑/白颜色，需要进行颜色互补提取
     */
    fun colorTransform(bitmap: Bitmap): Bitmap {
        // Pixels are matched as whole ARGB ints, so a transparent 0x00000000 is not Color.BLACK.
        // It goes to invertRGBA and becomes white that keeps alpha 0.
        val w = bitmap.width
        val h = bitmap.height

        val oldPx = IntArray(w * h)
        val newPx = IntArray(w * h)

        bitmap.getPixels(oldPx, 0, w, 0, 0, w, h)
        for (i in 0 until w * h) {
            if (oldPx[i] == Color.BLACK) {
                newPx[i] = Color.WHITE
            } else if (oldPx[i] == Color.WHITE) {
                newPx[i] = Color.BLACK
            } else if (oldPx[i] == lightBgColor) {
                newPx[i] = nightBgColor
            } else if (oldPx[i] == nightBgColor) {
                newPx[i] = lightBgColor
            } else {
                newPx[i] = invertRGBA(oldPx[i])
            }

        }

        Logger.d(bitmap.toString())

        val mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        mBitmap.setPixels(newPx, 0, w, 0, 0, w, h)
        return mBitmap
    }

    /**
     * 颜色取反操作(RGBA)，通过颜色互补获取
     * @param color Int
     * @return Int
     */
    fun invertRGBA(color: Int): Int {

        // Break the integer down into it's Red, Green and Blue values.
        val red = Color.red(color)
        // Only lightness flips. Gray 0x404040, with lightness about 0.251, becomes about 0xBFBFBF
        // at 0.749, while pure red at 0.5 comes back unchanged.
        val green = Color.green(color)
        val blue = Color.blue(color)

        // Convert the colour from RGB to HSL
        val hslValue = FloatArray(3)
        // The colour built by HSLToColor is opaque, so the original alpha is put back below.
        ColorUtils.RGBToHSL(red, green, blue, hslValue)

        val colorOffset = hslValue[2]
        hslValue[2] = 1.0f - colorOffset // 颜色 hsl 互换之后得到互补色

        // Convert the colour back from HSL to RGB
        return ColorUtils.setAlphaComponent(ColorUtils.HSLToColor(hslValue), Color.alpha(color))
    }

    /**
     * 判断当前的白板是什么样的背景 包括 黑白网格 和 透明背景
     * 由于画布背景是不透明的，因此我们可以只取最左上角的一个像素值，以此来判断当前背景是什么
     * ps: 如果后期背景需要有其它颜色，则需要调整此方法
     */
    fun bitmapBackground(bitmap: Bitmap): Boolean {
        val w = bitmap.width
        val h = bitmap.height
        val oldPx = IntArray(w * h)
        // Only the top-left pixel is copied, into index 0. Opaque black gives true and anything
        // else gives false.
        bitmap.getPixels(oldPx, 0, w, 0, 0, 1, 1)
        for (i in w * h - 1 downTo 0) {
            if (oldPx[0] == Color.BLACK) {
                // 网格暗色背景
                return true
            } else if (oldPx[0] == Color.WHITE) {
                // 网格亮色背景
                return false
            }

        }
        // 透明色背景
        return false
    }

    /**
     * 将非透明背景颜色 全部置空，为画布添加透明背景
     * @param bitmap Bitmap
     * @return Bitmap
     */
    fun colorTransparent(bitmap: Bitmap): Bitmap {

        val w = bitmap.width
        val h = bitmap.height

        val oldPx = IntArray(w * h)

        bitmap.getPixels(oldPx, 0, w, 0, 0, w, h)
        for (i in 0 until w * h) {
            oldPx[i] = Color.TRANSPARENT
        }

        Logger.d(bitmap.toString())

        val mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        mBitmap.setPixels(oldPx, 0, w, 0, 0, w, h)
        return mBitmap
    }

    /**
     * Returns null for a non-positive target and the input itself when the sizes already match.
     * The height is first cut to min(width, height) from the top, so a 600x1000 source is scaled
     * from its top 600x600 region.
     */
    fun zoomBitmap(bitmap: Bitmap, targetWidthPx: Int, targetHeightPx: Int): Bitmap? {
        Logger.d("targetWidthPx: $targetWidthPx,height${targetHeightPx}")
        if (targetWidthPx <= 0 || targetHeightPx <= 0) return null
        val originalWidth = bitmap.width
        val originalHeight = bitmap.height
        if (originalWidth == targetWidthPx && originalHeight == targetHeightPx) {
            return bitmap //宽高一致不处理
        }
        val sideLength = Math.min(bitmap.width, bitmap.height)
        val squareCache = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, sideLength)
        var result: Bitmap
        // When both sides exceed twice the target, scaling goes through a middle step: 1000x800 to
        // 200x150 passes through 400x300 first.
        if (originalWidth / 2 > targetWidthPx && originalHeight / 2 > targetHeightPx) {
            //先缩放为2倍宽高
            val temp =
                Bitmap.createScaledBitmap(squareCache, targetWidthPx * 2, targetHeightPx * 2, true)
            result = Bitmap.createScaledBitmap(temp, targetWidthPx, targetHeightPx, true)
        } else {
            result = Bitmap.createScaledBitmap(squareCache, targetWidthPx, targetHeightPx, true)
        }
        // createBitmap may return the source itself when the crop covers all of it, so this check
        // keeps the caller's bitmap from being recycled.
        if (squareCache !== bitmap && !squareCache.isRecycled) {
            squareCache.recycle()
        }

        return result
    }

    /**
     * 求bitmap 所占用内存的大小
     * MB为单位
     */
    fun bitmapSize(bitmap: Bitmap): Int? {
        // Integer division: a 1080x1920 ARGB_8888 bitmap holds 8,294,400 bytes and reports 7, and
        // anything under 1 MB reports 0.
        return (bitmap.byteCount / 1048576)
    }
}

/*
 * Returns a copy with the chosen corners rounded and their cut-outs transparent; null in gives
 * null out.
 */
package com.syteza.notes.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF

/**
 * Rounds the corners of a bitmap. corners is a mask: 1 top left, 2 top right, 4 bottom right,
 * 8 bottom left (15 all four).
 */
object BitmapFillet {

    fun fillet(bitmap: Bitmap?, radius: Int, corners: Int): Bitmap? {
        if (bitmap == null) return null
        // ARGB_8888 keeps an alpha channel, so the cut corners stay transparent.
        val output = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val r = radius.toFloat()
        // For example, corners = 5 (1 and 4) rounds the top left and bottom right and leaves the
        // other two square.
        fun corner(bit: Int) = if (corners and bit != 0) r else 0f
        // addRoundRect reads the radii as x,y pairs clockwise from the top left: top left, top
        // right, bottom right, bottom left.
        val radii = floatArrayOf(corner(1), corner(1), corner(2), corner(2), corner(4), corner(4), corner(8), corner(8))
        val path = Path()
        path.addRoundRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), radii, Path.Direction.CW)
        canvas.drawPath(path, paint)
        // SRC_IN keeps the bitmap's pixels only where the path was drawn, so the path must be
        // drawn first.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return output
    }
}

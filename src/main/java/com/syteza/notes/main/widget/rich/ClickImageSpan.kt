/*
 * Stores the box a drawable span was last drawn in (left x, bottom y, shown width and height)
 * through its setters, and hit-tests touch points against that box. Concrete subclasses must still
 * supply the click and long-click handlers.
 */
package com.syteza.notes.main.widget.rich

import android.graphics.drawable.Drawable

abstract class ClickImageSpan(private val drawable: Drawable, pad: Int) :
    ZuiDrawableSpan(drawable, pad), SpanOnLongClickListener, SpanClickListener {
    private var touchX = 0f
    private var touchBottom = 0f
    private var showWidth = 0
    private var showHeight = 0

    final override fun getDrawable(): Drawable {
        return drawable
    }

    open fun getTouchX(): Float {
        return touchX
    }

    open fun setTouchX(touchX: Float) {
        this.touchX = touchX
    }

    open fun getTouchBottom(): Float {
        return touchBottom
    }

    open fun setTouchBottom(touchBottom: Float) {
        this.touchBottom = touchBottom
    }

    open fun getShowWidth(): Int {
        return showWidth
    }

    open fun setShowWidth(showWidth: Int) {
        this.showWidth = showWidth
    }

    open fun getShowHeight(): Int {
        return showHeight
    }

    open fun setShowHeight(showHeight: Int) {
        this.showHeight = showHeight
    }

    /**
     * 判断滑动点在不在图片范围内
     */
    fun isTouchIn(x: Float, y: Float): Boolean {
        val isX = getTouchX() > x //在图片左边界外
        val isX2 = getTouchX() + getShowWidth() > x //在图片右边界左边
        val isY = getTouchBottom() > y //在图片下边界上边
        val isY2 = getTouchBottom() - getShowHeight() > y // 图片上边界的上边
        // A point is inside only when each pair of tests disagrees, that is touchX <= x < touchX +
        // width and bottom - height <= y < bottom. With touchX 100 and width 50, x 120 gives
        // false/true (inside) and x 160 gives false/false (outside); a box left at size 0 rejects
        // every point.
        return !((isX == isX2) || (isY == isY2))
    }
}

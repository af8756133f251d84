/*
 * Keeps the last drawn box of a ReplacementSpan in four settable values and hit-tests touch points
 * against it the same way ClickImageSpan does; subclasses add measuring, drawing and the click
 * handlers.
 */
package com.syteza.notes.main.widget.rich

import android.text.Spannable
import android.text.style.ReplacementSpan

/**
 * 基于ReplacementSpan、支持点击与长按的Span
 */
abstract class ClickReplacementSpan: ReplacementSpan(), SpanOnLongClickListener, SpanClickListener {
    private var touchX = 0f
    private var touchBottom = 0f
    private var showWidth = 0
    private var showHeight = 0

    /**
     * No-op by default; an override receives the spannable and a start/end range.
     */
    open fun resetSpanRange(spannable: Spannable, start: Int, end: Int) {}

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

    fun isTouchIn(x: Float, y: Float): Boolean {
        val isX = getTouchX() > x
        val isX2 = getTouchX() + getShowWidth() > x
        val isY = getTouchBottom() > y
        val isY2 = getTouchBottom() - getShowHeight() > y
        // The box has zero size until setShowWidth and setShowHeight are called, so every point
        // tests outside; y is inside only when bottom - height <= y < bottom, e.g. bottom 300 and
        // height 40 accept y 270.
        return !((isX == isX2) || (isY == isY2))
    }
}

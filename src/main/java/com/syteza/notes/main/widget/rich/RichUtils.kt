/*
 * Converts a touch point from a parent's coordinates into a child's local ones before
 * bounds-checking it, and finds the first SdkCustomView child of a ViewGroup whose frame contains
 * a motion event.
 */
package com.syteza.notes.main.widget.rich

import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.syteza.notes.main.widget.tuya.SdkCustomView
import com.syteza.notes.utils.Logger

object RichUtils {
    /**
     * Scratch coordinates kept in the singleton; each public check overwrites them before use.
     */
    private var xFloat = 0f
    private var yFloat = 0f
    private fun transformPointToViewLocal(child: View, parent: View) {
        // Adds the parent's scroll and subtracts the child's offset, so x 50 with scrollX 0 and
        // child.left 30 becomes local x 20.
        xFloat += (parent.scrollX - child.left).toFloat()
        yFloat += (parent.scrollY - child.top).toFloat()
    }

    fun isTransformedTouchPointInView(
        parent: View, x: Float, y: Float, child: View
    ): Boolean {
        xFloat = x
        yFloat = y;
        transformPointToViewLocal(child, parent)
        return child.pointInView(xFloat, yFloat, 0f)
    }

    fun isTransformedTouchPointInGraffitiView(
        parent: View, x: Float, y: Float, child: View
    ): Boolean {
        xFloat = x
        yFloat = y;
        transformPointToViewLocal(child, parent)
        return child.pointInGraffitiView(xFloat, yFloat, 0f)
    }

    /**
     * 判断是不是在粘贴涂鸦View上
     */
    fun isTouchInGraffitiView(parent: ViewGroup, event: MotionEvent): SdkCustomView? {
        // Children are checked in index order and the first match wins; pointInView(event)
        // compares raw event coordinates with the child's frame, without parent scroll.
        val childCount = parent.childCount
        for (i in 0 until childCount) {
            val childAt = parent.getChildAt(i)
            if (childAt is SdkCustomView) {
                if (childAt.pointInView(event)) {
                    Logger.d("isTouchInGraffitiView child hashCode = ${childAt.hashCode()}, visible = ${childAt.visibility}")
                    return childAt
                }
            }
        }
        return null
    }
}

/*
 * Extension helpers that reach private members of the stylus drawing views by reflection, and test
 * touch points against a View's bounds in local coordinates with slop or in parent coordinates.
 */
@file:JvmName("RichUtilsKt")

package com.syteza.notes.main.widget.rich

import android.view.MotionEvent
import android.view.View
import com.lenovo.api.stylusdraw.DoodleInputView
import com.lenovo.api.stylusdraw.touch.InputController
import com.lenovo.api.stylusdraw.view.EditorView
import com.syteza.notes.main.R
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.ResUtils

/**
 * 通过反射获取EditorView，失败时返回null
 */
fun DoodleInputView.getEditorView(): EditorView? {
    // Any failure, including a missing method or a null or non-EditorView result making the cast
    // throw, is turned into null.
    return try {
        val getInputView = DoodleInputView::class.java.getDeclaredMethod("getDrawingEditorView")
        getInputView?.isAccessible = true
        val result = getInputView?.invoke(this)
        result as EditorView
    } catch (e: Exception) {
        null
    }
}

/**
 * A missing field throws; a field value that is not an InputController, including null, yields
 * null.
 */
@Throws(IllegalAccessException::class, NoSuchFieldException::class)
fun EditorView.getInputController(): InputController? {
    val inputControllerField = EditorView::class.java.getDeclaredField("inputController")
    inputControllerField.isAccessible = true
    val inputObj = inputControllerField.get(this)
    return if (inputObj is InputController) {
        inputObj
    } else null
}

/**
 * 判断触摸点是否在View内
 * [slop] 四周扩展的区域大小
 */
fun View.pointInView(ev: MotionEvent, slop: Float): Boolean {
    // In local coordinates the accepted range runs from -slop to below width + slop, so slop 10 on
    // a 100-px view accepts x from -10 up to below 110.
    return ev.x >= -slop && ev.y >= -slop && ev.x < right - left + slop &&
            ev.y < bottom - top + slop
}

fun View.pointInView(ev: MotionEvent): Boolean {
    Logger.i("ev.x: ${ev.x}; ev.y: ${ev.y}; left: ${left}; top: ${top}; right: ${right}; bottom: ${bottom}")
    // Compares against left/top/right/bottom, so the event must be in parent coordinates: left 10
    // and right 110 accept x from 10 up to below 110.
    return ev.x >= left && ev.y >= top && ev.x < right && ev.y < bottom
}

fun View.pointInView(localX: Float, localY: Float, slop: Float): Boolean {
    return localX >= -slop && localY >= -slop && localX < right - left + slop &&
            localY < bottom - top + slop
}

fun View.pointInGraffitiView(localX: Float, localY: Float, slop: Float): Boolean {
    return localX >= -slop && localY >= -slop &&
            localX < right + ResUtils.getDimensionPixelSize(R.dimen.notes_horizontal_margin_end) - left + slop &&
            localY < bottom - top + slop
}

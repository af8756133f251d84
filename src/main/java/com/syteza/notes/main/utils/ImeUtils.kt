/*
 * Shows and hides the soft keyboard through the window insets controller, and reads its visibility
 * and height from the root window insets. The Fragment versions forward to the host activity. A
 * null receiver or a missing window makes a call do nothing, and when a view has no root insets
 * the checks return false or 0.
 */
package com.syteza.notes.main.utils

import android.app.Activity
import android.view.View

import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment

fun Fragment?.showIme(currentFocusView: View? = null) {
    this?.activity?.showIme(currentFocusView)
}

fun Fragment?.hideIme(currentFocusView: View? = null) {
    this?.activity?.hideIme(currentFocusView)
}

/**
 * 显示键盘
 *
 * @param currentFocusView 可请求焦点的 view 对象
 */
fun Activity?.showIme(currentFocusView: View? = null) {
    if (this == null || this.window == null) return
    val curInput = currentFocusView ?: window.decorView
    // The keyboard attaches to a focused view, so the target is made focusable and asked for focus
    // before show is called. The decor view stands in when no view is given.
    curInput.isFocusable = true
    curInput.requestFocus()
    curInput.findFocus()
    this.window.let {
        val windowInsetsController = WindowCompat.getInsetsController(it, curInput)
        windowInsetsController?.show(WindowInsetsCompat.Type.ime())
    }
}

/**
 * 隐藏键盘
 *
 * @param currentFocusView 可请求焦点的 view 对象
 */
fun Activity?.hideIme(currentFocusView: View? = null) {
    if (this == null || this.window == null) return
    val curInput = currentFocusView ?: window.decorView
    curInput.clearFocus()
    WindowCompat.getInsetsController(this.window, curInput)?.hide(WindowInsetsCompat.Type.ime())
}

/**
 * 软键盘是否显示
 */
fun hasIme(view: View): Boolean {
    return ViewCompat.getRootWindowInsets(view)?.isVisible(WindowInsetsCompat.Type.ime()) ?: false
}

/**
 * 软键盘高度
 */
fun getImeHeight(view: View): Int {
    return ViewCompat.getRootWindowInsets(view)
        ?.getInsets(WindowInsetsCompat.Type.ime())?.bottom ?: 0
}

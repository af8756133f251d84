/*
 * Shows or hides the soft keyboard through the window's insets controller. The Fragment variants
 * delegate to their host Activity, so a null receiver, a detached fragment or a missing window
 * makes the call do nothing.
 */
package com.syteza.notes.utils

import android.app.Activity
import android.view.View
import android.view.WindowInsets
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment

/**
 * activity is null once the fragment is detached, and nothing happens then.
 */
fun Fragment?.showIme(currentFocusView: View? = null) {
    this?.activity?.showIme(currentFocusView)
}

fun Fragment?.hideIme(currentFocusView: View? = null) {
    this?.activity?.hideIme(currentFocusView)
}

fun Activity?.showIme(currentFocusView: View? = null) {
    this?.window?.apply {
        // 如果没有指定view，则兜底只用DecorView，这样也能正常弹起输入法
        // 所以应该尽量确保requestFocus的view已经获取焦点
        WindowCompat.getInsetsController(this, currentFocusView ?: decorView)
            ?.show(WindowInsets.Type.ime())
    }
}

fun Activity?.hideIme(currentFocusView: View? = null) {
    this?.window?.apply {
        // 如果没有指定view，则兜底只用DecorView，这样也能正常收起输入法
        // 所以应该尽量确保requestFocus的view已经获取焦点
        WindowCompat.getInsetsController(this, currentFocusView ?: decorView)
            ?.hide(WindowInsets.Type.ime())
    }
}

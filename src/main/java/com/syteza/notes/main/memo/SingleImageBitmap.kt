/*
 * Renders a view into a bitmap and stores it in the passed Ref, so the caller reads the result
 * from its element instead of from a return value.
 */
package com.syteza.notes.main.memo

import android.graphics.Bitmap
import android.widget.FrameLayout
import kotlin.jvm.internal.Ref

fun singleImageBitmap(
    bitmap: Ref.ObjectRef<Bitmap?>,
    model: MemoAppDataViewModel,
    view: FrameLayout,
    singleHeight: Int,
    value: Float,
    imageBgColor: Int
) {
    bitmap.element = model.getBitmapFromView(view, singleHeight, value, imageBgColor)
}

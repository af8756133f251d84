/*
 * Waits half a second and then asks the view model to render a single memo image, passing 0f as
 * its float argument.
 */
package com.syteza.notes.main.memo

import android.widget.FrameLayout
import com.syteza.notes.data.entity.MemoNote
import kotlinx.coroutines.delay

suspend fun moveDoodleSaveImgDelayed(
    model: MemoAppDataViewModel,
    view: FrameLayout,
    memoNote: MemoNote,
    singleHeight: Int,
    importTime: Long
) {
    delay(500)
    model.getSingleImage(view, memoNote, singleHeight, 0f, importTime)
}

/*
 * Renders a memo's view to images, then either saves those images or splits the memo. Before
 * rendering, the editor file is saved and the memo's image list is cleared. The view is scaled
 * against the doodle's maximum width, and the memo's loading flag chooses the final step.
 */
package com.syteza.notes.main.memo

import android.widget.FrameLayout
import com.lenovo.api.stylusdraw.DoodleConfiguration
import com.syteza.notes.data.entity.MemoNote
import com.syteza.notes.utils.Logger

suspend fun saveImageWork(
    memoAppView: MemoAppDataView,
    memoNote: MemoNote?,
    view: FrameLayout,
    model: MemoAppDataViewModel,
    importTime: Long,
    maxHeight: Float
) {
    memoAppView.doodleEditor?.saveFile()
    memoNote?.memoBean?.memoDataImage?.clear()
    val viewMaxWidth = DoodleConfiguration.getViewMaxWidth()
    // Example: a view 800 wide with a maximum width of 1600 gives a scale of 0.5.
    val scale = view.width * 1f / viewMaxWidth
    if ((memoNote?.memoBean?.graffitiViewMaxHeight ?: 0) > 0) {
        model.longDoodleToImg(memoAppView, view, memoNote, importTime, scale)
    } else {
        // Example: a height of 1000 at a scale of 0.5 gives 1000 × 0.5 + 40 = 540.
        val currHeight = view.height * scale + 40
        Logger.i(" maxHeight : $maxHeight  currHeight:$currHeight")
        model.noteToImg(view, memoNote, importTime, currHeight, maxHeight)
    }
    if (memoNote?.loading == true) {
        memoNote.loading = false
        memoNote.memoBean?.memoDataImage?.clear()
        model.saveImage(memoAppView, memoNote, importTime)
    } else {
        memoNote?.loading = false
        memoNote?.let {
            model.splitMemoBean(view.context, it, importTime)
        }
    }
}

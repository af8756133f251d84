/*
 * Forwards a doodle offset unchanged to the memo view's setViewOffset.
 */
package com.syteza.notes.main.memo

fun moveDoodleSaveImgOffset(memoAppView: MemoAppDataView, doodleOff: Int) {
    memoAppView.setViewOffset(doodleOff)
}

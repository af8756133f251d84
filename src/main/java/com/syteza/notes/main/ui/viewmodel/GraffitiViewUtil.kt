/*
 * Manages a graffiti drawing placeholder inside the note editor. The placeholder is an
 * EmptyGraffitiSpan inserted into the NotesEditText, its character range is kept in
 * spanStart/spanEnd, and it is handed to the SdkCustomView drawing overlay through the showIn
 * callback. While the user drags the overlay's top or bottom edge line, the NestedScrollView is
 * scrolled first; once scrolling reaches its limit, the drag becomes temporary padding, which is
 * animated back to 0 on release. Saving renders the drawing to a bitmap and writes it through
 * SaveImage, often on an IO coroutine, and sends a list-update broadcast. Two main-looper handlers
 * carry delayed work, and each new request clears them first. A canvas export reports its outcome
 * through saveCanvasData.
 */
package com.syteza.notes.main.ui.viewmodel

import android.animation.ValueAnimator
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import com.syteza.notes.data.entity.Note
import com.syteza.notes.main.R
import com.syteza.notes.main.common.global.Constants
import com.syteza.notes.main.converter.olddata.ThreadExecutor
import com.syteza.notes.main.edit.EditActivity
import com.syteza.notes.main.sdk.EngineImplProxy
import com.syteza.notes.main.ui.edit.ImageEditHelper
import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan
import com.syteza.notes.main.ui.edit.spans.helper.SaveImage
import com.syteza.notes.main.utils.ApplicationContext
import com.syteza.notes.main.utils.ContextHelper
import com.syteza.notes.main.utils.CoroutinesHelper
import com.syteza.notes.main.utils.ImageUtils
import com.syteza.notes.main.utils.dragdrop.DragDropUtils
import com.syteza.notes.main.widget.NoteTitleText
import com.syteza.notes.main.widget.NotesEditText
import com.syteza.notes.main.widget.tuya.SdkCustomView
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.ResUtils
import com.syteza.notes.utils.ScreenUtils
import dagger.hilt.android.internal.managers.ViewComponentManager
import java.io.File
import kotlin.math.abs

private const val GRAFFITI_REFRESH_DELAY = 1000L

class GraffitiViewUtil {
    /**
     * spanStart and spanEnd are the character offsets of the current placeholder in the editable.
     * They are set in onShowGraffitiView and read by isInsertStart, isInsertEnd and the resize
     * refreshes.
     */
    var spanStart = 0
    var spanEnd = 0
    var spanHeight = 0
    /**
     * topDiff and bottomDiff are both reset to 0 each time a graffiti view is shown.
     */
    var topDiff = 0f
    var bottomDiff = 0f
    /**
     * Holds the placeholder span's height, taken at the end of onShowGraffitiView.
     */
    var height = 0

    /**
     * 当前占位的涂鸦span
     */
    var emptyGraffitiSpan: EmptyGraffitiSpan? = null
    /**
     * Optional callback set through setOnCustomViewEmpty; saveOldEmptyGraffitiSpan tells it
     * whether the engine reports the open part as empty.
     */
    private var mOnCustomViewEmpty: onCustomViewEmpty? = null

    /**
     * Delayed saves from saveGraffiti are posted here. Every edge drag, saveGraffitiTop,
     * saveOldEmptyGraffitiSpan and removeGraffitiSaveMessage clear all pending messages, so a
     * newer action cancels a save that has not run yet.
     */
    var graffitiSaveHandler = Handler(Looper.getMainLooper())
    companion object {
        const val GRAFFITI_SAVE_DELAY = 2000L
    }


    /**
     * True when no placeholder span is currently tracked.
     */
    fun emptyGraffitiSpanIsEmpty(): Boolean {
        return emptyGraffitiSpan == null
    }

    /**
     * 清空添加的占位的涂鸦span
     */
    private fun clearEmptyGraffitiSpan() {
        emptyGraffitiSpan = null
    }

    /**
     * 内容涂鸦滑动监听实现
     */
    fun initRichScroll(editText: NotesEditText, scrollView: NestedScrollView,
                       getCustomView: () -> SdkCustomView, engineImplProxy: EngineImplProxy,
                       getNoteInfo: () -> Note?, showIn: (startInLine: Int, height: Int, bInsertEnd: Boolean, span: EmptyGraffitiSpan, scene: Int) -> Unit,
                       hitSpan: (partId: String) -> Unit)
    {
        // getCustomView is called once, so both listeners below keep this same SdkCustomView
        // instance.
        val customView = getCustomView()
        customView.setEdgeLinesDragListener(object : SdkCustomView.EdgeLinesDragListener {
            // Listener state kept across drag events. dragScrollY is the scroll offset the bottom
            // drag expects. paddingTop and paddingBottom are the extra scroll-view padding added
            // by the current drag.
            private var dragScrollY = 0
            private var paddingTop = 0f
            private var paddingBottom = 0
            override fun onStartDragLine(isDragTop: Boolean) {
                // Only a bottom-line drag records the starting scroll offset; onDragBottomLine
                // compares it with the real scrollY to detect when scrolling has stopped.
                if (!isDragTop) {
                    dragScrollY = scrollView.scrollY
                }
            }

            override fun onDragTopLine(dragDy: Float) {
                var dy = dragDy
                graffitiSaveHandler.removeCallbacksAndMessages(null)
                if (emptyGraffitiSpan != null) {
                    // Rejects a drag that would leave the span under 1 px tall: with height 50 and
                    // dy 60, 50 - 60 = -10 < 1, so the event is ignored.
                    if (emptyGraffitiSpan!!.getHeight() - dy < 1) {
                        return
                    }
                }
                if (dy < 0) {//上移
                    // Window y of the top line after the move is compared with the scroll view's
                    // top plus divisionViewHeight. For example, with scroll top 200, graffiti top
                    // 230, dy -40 and divisionViewHeight 5: drawHeight is 190 and deltaY is 5, so
                    // dy is clamped to -35. If dy becomes positive, the line is already past the
                    // limit and the event is dropped.
                    customView.getLocationInWindow(graffitiLocation)
                    scrollView.getLocationInWindow(scrollLocation)
                    val drawHeight = graffitiLocation[1] + dy
                    val deltaY = scrollLocation[1] - drawHeight - customView.divisionViewHeight
                    if (deltaY >= 0) {
                        customView.isTopDrag = false
                        dy += deltaY
                        Logger.i("drag top stop!!! $dy")
                        if (dy > 0) {
                            return
                        }
                    }
                }
                var leftoverDy = 0f
                // The content scrolls only while no top padding has been added. The plus or minus
                // 0.5 rounds before toInt, which would otherwise truncate. If the drag is bigger
                // than scrollY, leftoverDy keeps the part the scroll could not take.
                if (scrollView.paddingTop == 0) {
                    var roundedDy = if (dy < 0) {
                        dy - 0.5f
                    } else {
                        dy + 0.5f
                    }
                    // Example: dy 10.3 rounds to 10.8, so the view scrolls by -10. If scrollY was
                    // 4, leftoverDy becomes 6.8.
                    if (abs(roundedDy) > scrollView.scrollY) {
                        leftoverDy = abs(roundedDy) - scrollView.scrollY
                    }
                    //顶部padding为0才开始滑动scrollView
                    scrollView.scrollBy(0, -roundedDy.toInt())
                }
                // Padding is added only after the scroll position has reached 0. scrollDy is the
                // part of |dy| beyond the current padding; it is scrolled back if the padding is
                // clamped to 0.
                if (scrollView.scrollY == 0) {//顶部滑完了才开始
                    var scrollDy = 0f
                    if (abs(dy) > paddingTop) {
                        scrollDy = abs(dy) - paddingTop
                    }
                    // When the scroll just hit the top during this same event, only the leftover
                    // leftoverDy goes into padding, not the whole dy.
                    val target = paddingTop + if (scrollView.paddingTop == 0 && leftoverDy > 0) {
                        leftoverDy
                    } else {
                        dy
                    }
                    paddingTop = if (target < 0) {
                        0f
                    } else {
                        target
                    }
                    updateScrollViewPaddingTop(paddingTop.toInt())
                    if (scrollView.paddingTop == 0 && scrollDy > 0) {
                        scrollView.scrollBy(0, scrollDy.toInt())
                    }
                }
            }

            // Once the overlay is within 3 px of maxHeight, the drag scrolls the view and is added
            // to dragScrollY. dragDy is the expected offset minus the real one, which is positive
            // when the scroll view could go no further. That gap becomes bottom padding. For
            // example, dragScrollY 500 and dy -20 expect 520; if scrollY stops at 510, dragDy is
            // 10 and 10 px of padding is added.
            override fun onDragBottomLine(dy: Float) {
                graffitiSaveHandler.removeCallbacksAndMessages(null)
                Logger.d("onDragBottomLine dy = $dy" +
                        " , height = ${customView.height}" +
                        " , maxHeight = ${customView.maxHeight}" +
                        " , scrollY = ${scrollView.scrollY}" +
                        " , dragScrollY = $dragScrollY")
                var dragDy = 0
                if (scrollView.paddingBottom == 0) {//底部滑到底了才开始
                    if (customView.height >= customView.maxHeight - 3) {
                        dragScrollY += -Math.round(dy)
                        scrollView.scrollBy(0, -Math.round(dy))
                    }
                    dragDy = dragScrollY - scrollView.scrollY; //底部padding为0才开始滑动scrollView, 形成滑动距离差
                    if (dragDy > 0) {
                        Logger.d("start set paddingBottom")
                    }
                }
                // Once padding exists, each later event changes it by -round(dy), never below 0.
                if (dragDy > 0 || scrollView.paddingBottom > 0) {
                    val dragPady = if (dragDy > 0) {
                        dragDy
                    } else {
                        -Math.round(dy)
                    }
                    paddingBottom = if (paddingBottom + dragPady < 0) {
                        0
                    } else {
                        paddingBottom + dragPady
                    }
                    updateScrollViewPaddingBottom(paddingBottom)
                    // While dragging at full height, the view scrolls by the same amount just
                    // added to the padding, so the scroll position follows the growing padding.
                    if (dy < 0 && customView.getHeight() >= customView.maxHeight - 3) {
                        scrollView.scrollBy(0, dragPady)
                    }
                }
            }

            // On release, any extra padding is animated back to 0. The tracked value is zeroed at
            // once, so the next drag starts from no padding.
            override fun onTouchUpOrCancel() {
                if (scrollView.paddingTop > 0) {
                    resetScrollViewPaddingTopByAnim()
                    paddingTop = 0f
                }
                if (scrollView.paddingBottom > 0) {
                    resetScrollViewPaddingBottomByAnim()
                    paddingBottom = 0
                }
            }

            // Resizes the span, then refreshes its range using the offsets recorded when the
            // graffiti view was shown.
            override fun onUpdateGraffitiSpanSize(span: EmptyGraffitiSpan, height: Int) {
                Logger.d("height = $height , maxHeight = ${customView.maxHeight}")
                span.changeSize(height)
                resetRefreshSpan(editText, spanStart, spanEnd)
            }

            // Cancels any pending delayed save. It then saves only when the helper says a bitmap
            // is needed and the engine is missing or has content for this part. The bitmap is
            // rendered on graffitiRefreshHandler, then written on an IO coroutine at quality 100,
            // followed by a permission-guarded list-update broadcast. A resetRefreshSpan call
            // before the posted render runs removes that render.
            override fun saveGraffitiTop(customView: SdkCustomView) {
                graffitiSaveHandler.removeCallbacksAndMessages(null)
                Logger.d("saveGraffitiTop...")
                if (NoteGraffitiHelper.getInstance().needSaveBitmap(customView)) {
                    if (customView.getEngine() == null || !customView.getEngine()!!.isEmpty(customView, customView.getEmptyGraffitiSpan().partId)) {
                        graffitiRefreshHandler.post {
                            val bitmap = customView.getGraffitiViewBitmap(getContext(customView.context).getColor(R.color.graffiti_board_bg_no_alpha_color))
                            CoroutinesHelper.launchIOThread {
                                val span = customView.getEmptyGraffitiSpan()
                                if (span != null) {
                                    SaveImage.getInstance().runSaveBitmap(bitmap, span, span.getFolder(), span.getGraffitiPath() ?: "", 100)
                                    val intent = Intent("com.syteza.notes.UPDATE_LIST")
                                    customView.context.sendBroadcast(intent, "com.syteza.notes.broadcast_PERMISSION")
                                }
                            }
                        }
                    } else {
                        Logger.w("graffiti content is empty! return")
                    }
                } else {
                    Logger.w("no need to save! return")
                }
            }

            // True when the drawing view's top lies at least divisionViewHeight above the scroll
            // view's top in window coordinates.
            override fun isTopLineInTopLimit(): Boolean {
                customView.getLocationInWindow(graffitiLocation)
                scrollView.getLocationInWindow(scrollLocation)
                val deltaY = scrollLocation[1] - graffitiLocation[1]
                return deltaY >= customView.divisionViewHeight
            }

            // setPadding replaces all four sides, so the other three are passed through unchanged.
            fun updateScrollViewPaddingTop(paddingTop: Int) {
                scrollView.setPadding(scrollView.paddingLeft, paddingTop, scrollView.paddingRight, scrollView.paddingBottom)
            }

            fun updateScrollViewPaddingBottom(paddingBottom: Int) {
                scrollView.setPadding(scrollView.paddingLeft, scrollView.paddingTop, scrollView.paddingRight, paddingBottom)
            }

            // Animates from the current padding to 0 over 200 ms, applying each frame's value
            // through setPadding.
            fun resetScrollViewPaddingTopByAnim() {
                val animator = ValueAnimator.ofInt(scrollView.paddingTop, 0)
                animator.addUpdateListener { animation -> updateScrollViewPaddingTop(animation.getAnimatedValue() as Int) }
                animator.duration = 200
                animator.start()
            }

            fun resetScrollViewPaddingBottomByAnim() {
                val animator = ValueAnimator.ofInt(scrollView.paddingBottom, 0)
                animator.addUpdateListener { animation -> updateScrollViewPaddingBottom(animation.getAnimatedValue() as Int) }
                animator.duration = 200
                animator.start()
            }
        })

        editText.setGraffitiListener(object : NotesEditText.GraffitiListener{
            override fun onShowGraffitiView(top: Int, bottom: Int, pos: Int, tySpan: EmptyGraffitiSpan?) {
                Logger.d("onShowGraffitiView......top: $top, bottom: $bottom, pos: $pos, ")
                // A tap on an existing graffiti span only reports its part id to hitSpan; no
                // placeholder is created.
                if (tySpan != null) {
                    hitSpan.invoke(tySpan.getPartId())
                    return
                }

                // A placeholder that is already open is saved before a new one is set up.
                if (emptyGraffitiSpan != null) {
                    saveOldEmptyGraffitiSpan(editText, customView, engineImplProxy)
                }

                // Int.MIN_VALUE as bottom means a new placeholder is created. With pos -1 it goes
                // at the end of the text: its height runs from top to the parent's bottom plus 48
                // dp, and is at least the screen height below the scroll view minus 48 dp.
                // Otherwise the height is 10 line heights, raised to the graffiti minimum height
                // if smaller; for example, a line height of 60 gives 600.
                if (bottom == Int.MIN_VALUE) {
                    Logger.i("editText.height: " + (editText.parent as ViewGroup).height)
                    if (pos == -1) {
                        spanHeight = (editText.parent as ViewGroup).height - top + ResUtils.getDimensionPixelSize(R.dimen.dp_48)
                        val visibleRect = ScreenUtils.getScreenHeight(editText.context) - scrollView.top - ResUtils.getDimensionPixelSize(R.dimen.dp_48)
                        if (spanHeight < visibleRect) {
                            spanHeight = visibleRect
                        }
                    } else {
                        val calHeight = 10 * editText.lineHeight
                        spanHeight = if (calHeight < ImageEditHelper.getGraffitiMinHeight()) {
                            ImageEditHelper.getGraffitiMinHeight()
                        } else {
                            calHeight
                        }
                    }
                    // Heights from 801 to 899 get the graffiti minimum height added; all heights
                    // are then capped at 3000.
                    if (spanHeight in (spanMinHeight + 1) until spanMaxHeight) {
                        spanHeight += ImageEditHelper.getGraffitiMinHeight()
                    }
                    if (spanHeight > 3000) {
                        spanHeight = 3000
                    }

                    emptyGraffitiSpan = createEmptyGraffitiSpan(getNoteInfo, spanHeight)
                    val spanStr = createSpannableStringBuilder(emptyGraffitiSpan!!)
                    // The span is wrapped in newlines. Inserting at pos puts "\n" at pos, the
                    // one-character span at pos+1 and "\n" at pos+2. With pos -1 the same three
                    // pieces are appended.
                    if (pos == -1) {
                        editText.append("\n")
                        editText.append(spanStr)
                        editText.append("\n")
                    } else {
                        editText.text.insert(pos, "\n")
                        editText.text.insert(pos + 1, spanStr)
                        editText.text.insert(pos + 2, "\n")
                    }

                    // Offsets are read back from the editable, so the stored range matches where
                    // the span actually landed.
                    spanStart = editText.editableText.getSpanStart(emptyGraffitiSpan)
                    spanEnd = editText.editableText.getSpanEnd(emptyGraffitiSpan)
                    Logger.i("spaneStart: $spanStart; spanEnd: $spanEnd; spanHeight: $spanHeight; length: ${editText.editableText.length}")
                    // showIn receives the line top, the span height, whether the span was appended
                    // at the end, the span itself and its POS_* location type.
                    showIn.invoke(top, spanHeight, pos == -1, emptyGraffitiSpan!!, getGraffitiLocationType(editText))
                    resetRefreshSpan(editText, spanStart, spanEnd)
                } else {
                    emptyGraffitiSpan = tySpan
                    spanStart = editText.editableText.getSpanStart(emptyGraffitiSpan)
                    spanEnd = editText.editableText.getSpanEnd(emptyGraffitiSpan)
                    val descent = editText.paint.fontMetricsInt.descent
                    val height = bottom - top - ResUtils.getDimensionPixelSize(R.dimen.dp_8) - descent
                    Logger.i("spanHeight: $spanHeight, height: $height")
                    showIn.invoke(top, height, false, tySpan!!, getGraffitiLocationType(editText))
                    graffitiRefreshHandler.removeCallbacksAndMessages(null)
                    graffitiRefreshHandler.postDelayed({
                        val currentSpan = customView.getEmptyGraffitiSpan()
                        if (currentSpan != null) {
                            val start = System.currentTimeMillis()
                            @Suppress("SpellCheckingInspection")
                            currentSpan.changeSize(height)
                            resetRefreshSpan(editText, spanStart, spanEnd)
                            Logger.d("show Empty::: ${System.currentTimeMillis() - start}")
                        }
                    }, 1000)
                }

                topDiff = 0.0f
                bottomDiff = topDiff

                height = emptyGraffitiSpan!!.getHeight()
            }

            override fun updateGraffitiTop(editable: Editable?, layout: Layout?) {
                NoteGraffitiHelper.getInstance().refreshOpenedGraffitiViewLocation()
            }

            override fun penModelToEditModel() {
            }
        })
    }

    fun getGraffitiLocationType(editText: NotesEditText): Int {
        return if (isInsertEnd(editText)) {
            Constants.POS_BOTTOM//表示插入在文末
        } else if (isInsertStart(editText)) {
            Constants.POS_TOP//表示插入在文首
        } else {
            Constants.POS_CENTER//表示插入在文中
        }
    }

    /**
     * Clearing graffitiRefreshHandler first also drops the delayed resize posted by
     * onShowGraffitiView and any render posted by saveGraffitiTop that has not run yet.
     */
    fun resetRefreshSpan(editText: NotesEditText, start: Int, end: Int) {
        graffitiRefreshHandler.removeCallbacksAndMessages(null)
        editText.resetRefreshSpan(start, end)
    }

    /** 涂鸦span是否插入在前面空行 */
    private fun isInsertStart(editText: NotesEditText): Boolean {
        val contentStr = editText.editableText.toString()
        if (spanStart > 0 && !TextUtils.isEmpty(contentStr)) { //edittext文本框开头不为空
            if (spanStart > contentStr.length) {
                return false
            }
            val headerStr = contentStr.substring(0, spanStart) //获取见面一段空白
            if (!TextUtils.isEmpty(headerStr)) {
                val tmpHeadStr = headerStr.replace("\n", "").trim()
                return TextUtils.isEmpty(tmpHeadStr)
            } else {
                return true
            }
        } else {
            return true
        }
    }

    /** 涂鸦span是否插入在后面空行 */
    private fun isInsertEnd(editText: NotesEditText): Boolean {
        val contentStr = editText.editableText.toString()
        if (spanEnd < 0) {
            return false
        }
        if (spanEnd > contentStr.length) {
            return true
        }
        val footerStr = contentStr.substring(spanEnd) //获取底部空白str
        if (!TextUtils.isEmpty(footerStr)) {
            val tmpFooterStr = footerStr.replace("\n", "").trim()
            return TextUtils.isEmpty(tmpFooterStr) //是空白
        } else {
            return true
        }
    }

    /**
     * Pixel bounds used only by the range check in onShowGraffitiView: heights strictly between
     * 800 and 900 are enlarged.
     */
    val spanMaxHeight = 900
    val spanMinHeight = 800

    /**
     * 生成图片Span类
     * @param getNoteInfo
     * @param graffitiHeight height
     * @return
     */
    fun createEmptyGraffitiSpan(getNoteInfo: () -> Note?, graffitiHeight: Int): EmptyGraffitiSpan {
        val folder = getNoteInfo()?.imgFolder
        return EmptyGraffitiSpan(folder, graffitiHeight)
    }

    /**
     * One object-replacement character carries the span. SPAN_EXCLUSIVE_EXCLUSIVE keeps text typed
     * at either edge out of the span.
     */
    fun createSpannableStringBuilder(graffitiSpan: EmptyGraffitiSpan): SpannableStringBuilder {
        val ss = SpannableStringBuilder("\ufffc")
        ss.setSpan(graffitiSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    // 保存上一次涂鸦的内容
    fun saveOldEmptyGraffitiSpan(editText: NotesEditText, customView: SdkCustomView, engineImplProxy: EngineImplProxy?,
                                 isUpdateEdit: Boolean = true, savePackage: Boolean = false) {

        // With savePackage true, the engine file is saved before any check on the span or the
        // view.
        if(engineImplProxy == null){
            return
        }

        if (savePackage) {
            engineImplProxy.saveFile(customView)
        }
        val emptyGraffitiSpan = customView.getEmptyGraffitiSpan() ?: return
        if (customView.getVisibility() != View.VISIBLE) {
            return
        }
        // 涂鸦输入视图宽高为0时不处理
        if (customView.getDoodleInputView().width == 0 || customView.getDoodleInputView().height == 0) {
            return
        }
        // The empty-state callback runs only when the span has a part id and a listener is set.
        if (!TextUtils.isEmpty(customView.getEmptyGraffitiSpan().partId) && mOnCustomViewEmpty != null) {
            mOnCustomViewEmpty!!.setCustomViewEmpty(
                customView.getEngine().isEmpty(customView, customView.getEmptyGraffitiSpan().partId)
            )
        }
        graffitiSaveHandler.removeCallbacksAndMessages(null)
        Logger.d("saveOldEmptyGraffitiSpan isUpdateEdit:$isUpdateEdit")
        // With an active selection, the selection is cleared and waitForIdle is called on an IO
        // coroutine. The save resumes on the UI thread, so it starts only after waitForIdle
        // returns.
        if (engineImplProxy.isSelection(customView)) {
            customView.getEngine().clearSelection(customView)
            CoroutinesHelper.launchIOThread {
                engineImplProxy.waitForIdle(customView)
                CoroutinesHelper.launchUIThread {
                    saveEmptyGraffitiSpan(editText, customView ,emptyGraffitiSpan, isUpdateEdit)
                }
            }
        } else {
            saveEmptyGraffitiSpan(editText, customView ,emptyGraffitiSpan, isUpdateEdit)
        }
    }

    /**
     * Renders the drawing to a bitmap, sets it as the span's drawable and origin size, and writes
     * it at quality 100 to the span's graffiti path. It then updates the text around the span.
     */
    fun saveEmptyGraffitiSpan(editText: NotesEditText, customView: SdkCustomView, localEmptyGraffitiSpan: EmptyGraffitiSpan, isUpdateEdit: Boolean = true) {
            if (NoteGraffitiHelper.getInstance().needSaveBitmap(customView)) {
                val targetBitmap = customView.getGraffitiViewBitmap(
                    getContext(customView.context).getColor(R.color.graffiti_board_bg_no_alpha_color)
                )
                if (targetBitmap?.first == null) {
                    Logger.w("saveEmptyGraffitiSpan bitmap is null : return")
                    return
                }
                localEmptyGraffitiSpan.changeDrawable(targetBitmap.first)
                localEmptyGraffitiSpan.changeOriginSize(targetBitmap.first!!.width, targetBitmap.first!!.height)
                Logger.d("saveEmptyGraffiti, folder: " + localEmptyGraffitiSpan.getFolder() + "; partId: " + localEmptyGraffitiSpan.getPartId())
                SaveImage.getInstance().saveBitmap(
                    targetBitmap,
                    localEmptyGraffitiSpan!!.getFolder(),
                    100,
                    localEmptyGraffitiSpan!!.getGraffitiPath() ?: "",
                    localEmptyGraffitiSpan!!
                )
            }
            if (editText.text == null) {
                Logger.w("editText.text is null , return now ... ")
                return
            }
            val edit = editText.text
            val start = edit.getSpanStart(localEmptyGraffitiSpan)
            val end = edit.getSpanEnd(localEmptyGraffitiSpan)
            // -1 means the span is no longer in the text. This return, like the earlier ones,
            // leaves emptyGraffitiSpan set.
            if (start == -1) {
                return
            }
            if (NoteGraffitiHelper.getInstance().getGraffitiLocationType(localEmptyGraffitiSpan) == Constants.POS_BOTTOM) {
                if (customView.getEngine() != null && editText.isPenToEdit()
                        && (customView.getEngine().isEmpty(customView, localEmptyGraffitiSpan.partId) && !customView.getEngine().canRedo(customView) && !customView.getEngine().canUndo(customView))
                ) {
                    Logger.i("delete empty content graffiti at the bottom...")
                    edit.delete(0.coerceAtLeast(start - 1), edit.length)
                    customView.getEngine().releaseOpenedPart(localEmptyGraffitiSpan.partId)
                } else {
                    customView.getEmptyGraffitiSpan().changeSize(customView.height)
                    resetRefreshSpan(editText, 0.coerceAtLeast(start - 1), end)
                }
            } else {
                // Spans placed at the top or in the middle are refreshed only when isUpdateEdit is
                // true.
                if (isUpdateEdit) {
                    resetRefreshSpan(editText, start, end)
                }
            }
        clearEmptyGraffitiSpan()
    }

    /**
     * 延迟时间储存涂鸦
     */
    fun saveGraffiti(customView: SdkCustomView, engineImplProxy: EngineImplProxy?, delayed: Long) {
        Logger.d("saveGraffiti delayed $delayed")
        val emptyGraffitiSpan = customView.getEmptyGraffitiSpan()
        graffitiSaveHandler.removeCallbacksAndMessages(null)
        graffitiSaveHandler.postDelayed({
            Logger.i("saveGraffiti start....")
            if (emptyGraffitiSpan == null) {
                Logger.w("saveGraffiti emptyGraffitiSpan is null : return")
                return@postDelayed
            }
            if (!customView.isCanSaveGraffiti()) {
                Logger.w("saveGraffiti do not save graffiti : return")
                return@postDelayed
            }

            if(engineImplProxy == null){
                Logger.w("saveGraffiti engineImplProxy is null : return")
                return@postDelayed
            }
            if(engineImplProxy.hasDestroy()){
                Logger.w("saveGraffiti engineImplProxy has destroyed : return")
                return@postDelayed
            }

            // 涂鸦输入视图宽高为0时不保存
            if (customView.getDoodleInputView().width == 0 || customView.getDoodleInputView().height == 0) {
                Logger.w("saveGraffiti doodleInputView width or height is zero : return")
                return@postDelayed
            }

            engineImplProxy.saveFile(customView)

            if (engineImplProxy.isSelection(customView)) {
                Logger.w("saveGraffiti graffiti has Selection rect : return")
                return@postDelayed
            }
            if (NoteGraffitiHelper.getInstance().needSaveBitmap(customView)) {
                val time = System.currentTimeMillis()
                val targetBitmap = customView.getGraffitiViewBitmap(
                    getContext(customView.context).getColor(R.color.graffiti_board_bg_no_alpha_color)
                )
                Logger.i("getGraffitiViewBitmap time = ${System.currentTimeMillis() - time}")
                CoroutinesHelper.launchIOThread {
                    if (targetBitmap?.first == null || targetBitmap.first!!.isRecycled) {
                        Logger.e("targetBitmap is null or recycled.")
                    } else {
                        Logger.d("autoSave, folder: " + emptyGraffitiSpan.getFolder() + "; partId: " + emptyGraffitiSpan.getPartId())
                        SaveImage.getInstance().saveBitmap(
                            targetBitmap,
                            emptyGraffitiSpan.getFolder(),
                            100,
                            emptyGraffitiSpan.getGraffitiPath() ?: "",
                            emptyGraffitiSpan
                        )
                        customView.setHasSaved(true)
                        Logger.d("saveGraffiti end....")
                        val intent = Intent("com.syteza.notes.UPDATE_LIST")
                        customView.context.sendBroadcast(intent, "com.syteza.notes.broadcast_PERMISSION")
                    }
                }
            }
        }, delayed)
    }

    /**
     * Returns the given context when it is an EditActivity or a Hilt FragmentContextWrapper whose
     * base is an EditActivity; otherwise it returns the application context. Callers use the
     * result to resolve the board background color.
     */
    fun getContext(context: Context): Context {
        var resultContext = context
        if (context is EditActivity) {
            Logger.i("EditActivity:::context")
        } else {
            if (context is ViewComponentManager.FragmentContextWrapper) {
                Logger.i("FragmentContextWrapper:::context")
                if (context.baseContext is EditActivity) {
                    Logger.i("FragmentContextWrapper-EditActivity-context")
                } else {
                    resultContext = ApplicationContext.context
                }
            } else {
                Logger.i("application context.")
                resultContext = ApplicationContext.context
            }
        }
        return resultContext
    }

    /**
     * A finished drop triggers save. Plain text and other content go to separate DragDropUtils
     * handlers, and folder lookups return "" when there is no note.
     */
    fun setEditDragFinishListener(editText: NotesEditText, save: () -> Unit, getNoteInfo: () -> Note?) {
        editText.setOnDropFinishListener(object : NotesEditText.OnDropFinishListener {
            override fun onDropFinish() {
                save.invoke()
            }

            override fun onReceiveContent(item: ClipData.Item, isTextPlain: Boolean) {
                val activity = ContextHelper.getActivityFromView(editText)
                if (isTextPlain) {
                    DragDropUtils.handlePlainTextDrop(activity, item, editText)
                } else {
                    DragDropUtils.handleOtherDrop(activity, item)
                }
            }

            override fun getGraffitiFolder(): String {
                return getNoteInfo()?.imgFolder ?: ""
            }

            override fun getVoiceFolder(): String {
                return getNoteInfo()?.voiceFolder ?: ""
            }
        })
    }

    /**
     * Every drop on the title is handled as plain text.
     */
    fun setTitleDragFinishListener(titleText: NoteTitleText, save: () -> Unit, getNoteInfo: () -> Note?) {
        titleText.setOnDropFinishListener(object : NoteTitleText.OnDropFinishListener {
            override fun onDropFinish() {
                save.invoke()
            }

            override fun onReceiveContent(item: ClipData.Item) {
                DragDropUtils.handlePlainTextDrop(ContextHelper.getActivityFromView(titleText), item, titleText)
            }
        })
    }

    /**
     * Reused buffers for getLocationInWindow; index 1 holds the window y coordinate compared in
     * the drag checks.
     */
    val scrollLocation: IntArray = IntArray(2)
    val graffitiLocation: IntArray = IntArray(2)
    /**
     * Holds the delayed span resize and the bitmap render; resetRefreshSpan clears it.
     */
    val graffitiRefreshHandler = Handler(Looper.getMainLooper())

    /**
     * Acts only when the drawing view is visible and an engine exists. It saves the open
     * placeholder, then requests a layout so the text is measured again.
     */
    fun changeToRichEdit(editText: NotesEditText, customView: SdkCustomView, engineImplProxy: EngineImplProxy?) {
        if (customView.getVisibility() == View.VISIBLE && engineImplProxy != null) {
            Logger.i("changeToRichEdit")
            saveOldEmptyGraffitiSpan(editText, customView, engineImplProxy)
            editText.requestLayout()
        }
    }

    fun removeGraffitiSaveMessage() {
        Logger.d("remove graffiti save message")
        graffitiSaveHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Sum of the two horizontal note margins, read once when the instance is created.
     */
    val padding = ResUtils.getDimensionPixelSize(R.dimen.notes_horizontal_margin) + ResUtils.getDimensionPixelSize(R.dimen.notes_horizontal_margin_end)

    /**
     * Receives either Constants.CANVAS_SAVE_ERROR or position + 1, the next position to handle.
     * postValue lets the export thread publish.
     */
    val saveCanvasData = MutableLiveData<Int>()

    /**
     * Each failed precondition posts CANVAS_SAVE_ERROR. An empty part is skipped by posting
     * position + 1 as if it were saved. The export runs on ThreadExecutor, creates the folder when
     * missing, and treats an empty result string as an error; for example, position 2 reports 3 on
     * success.
     */
    fun saveGraffitiCanvas(customView: SdkCustomView, engineImplProxy: EngineImplProxy?, folder: String, name: String, position: Int) {
        Logger.d("start graffiti canvas save")

        fun saveFailed(){
            saveCanvasData.postValue(Constants.CANVAS_SAVE_ERROR)
            Logger.w("saveGraffiti graffiti has Selection rect : return")
        }

        if(engineImplProxy == null){
            saveFailed()
            return
        }
        if(engineImplProxy.isSelection(customView)){
            saveFailed()
            return
        }
        if(engineImplProxy.hasDestroy()){
            saveCanvasData.postValue(Constants.CANVAS_SAVE_ERROR)
            Logger.w("saveGraffiti engineImplProxy has destroyed : return")
            return
        }
        if(engineImplProxy.isEmpty(customView, name)){
            saveCanvasData.postValue(position + 1)
            Logger.w("saveGraffiti name is empty skip current position = $position , name = $name, return")
            return
        }


        ThreadExecutor.execute {
            val absoluteFolder = ImageUtils.getImageCanvasAbsoluteFolder(folder)
            val imageCanvasName = ImageUtils.getImageCanvasName(name)
            val targetFile = File(absoluteFolder)
            if(!targetFile.exists()){
                val result = targetFile.mkdirs()
                Logger.d("file mkdirs is result : $result folder " + folder)
            }
            val result = engineImplProxy.exportImageFile(customView, targetFile, imageCanvasName)
            if(TextUtils.isEmpty(result)) {
                 saveCanvasData.postValue(Constants.CANVAS_SAVE_ERROR)
            } else {
                saveCanvasData.postValue(position + 1)
            }
            Logger.d("end graffiti canvas save result = $result curr pos = $position")
        }
    }

    fun setOnCustomViewEmpty(onCustomViewEmpty: onCustomViewEmpty) {
        mOnCustomViewEmpty = onCustomViewEmpty
    }

    /**
     * A fun interface, so a Kotlin lambda can be passed to setOnCustomViewEmpty.
     */
    fun interface onCustomViewEmpty {
        fun setCustomViewEmpty(empty: Boolean)
    }
}

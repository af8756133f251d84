/*
 * Shows the drawing-tool popups (eraser, pen, auto shape, switch, color) next to a floating
 * toolbar, and asks before clearing the canvas. Each tool popup is built lazily on first access
 * and then reused. The show methods pass dimension resource ids and toolbar coordinates to
 * updateToolBarPop, which closes all five tool popups, puts the caller's view in the chosen one
 * and places it according to FloatingViewUtils' current gravity. Pen and auto-shape sizes are
 * reset on every call to match toolbar orientation. Clearing goes through a DialogManager action
 * dialog instead of a popup.
 */
package com.syteza.notes.main.ui.viewmodel

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.syteza.notes.main.R
import com.syteza.notes.main.utils.ApplicationContext
import com.syteza.notes.main.utils.ContextHelper
import com.syteza.notes.main.utils.DialogManager
import com.syteza.notes.main.utils.FloatingViewUtils
import com.syteza.notes.utils.Logger
import com.syteza.notes.utils.ResUtils
import com.syteza.notes.utils.ScreenUtils
import java.lang.ref.WeakReference
import zui.app.ActionDialog

class PopupViewUtils {
    /**
     * Sized in raw pixels from the companion constants; unlike the tool popups it accepts outside
     * touches and uses an application-overlay window type.
     */
    private val mPopupWindowDelete: PopupWindow by lazy {
        val popupWindow = PopupWindow(POP_WIN_DEL_WIDTH, POP_WIN_DEL_HEIGHT)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = true
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow.windowLayoutType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        popupWindow
    }

    /**
     * A weak reference, so a cached view does not keep its context alive; it starts empty and
     * showSwitch only checks whether it holds a view.
     */
    private var deletePopupViewSR = WeakReference<View>(null)

    /**
     * Size is read once, on first access, through the application context. Outside touches are
     * ignored and INPUT_METHOD_NOT_NEEDED keeps the popup from interacting with the soft keyboard;
     * the other tool popups follow the same setup.
     */
    private val mRubberPopupWindow by lazy {
        val rubberWidth = ApplicationContext.getContext().resources
            .getDimensionPixelOffset(R.dimen.dp_165)
        val rubberHeight = ApplicationContext.getContext().resources
            .getDimensionPixelOffset(R.dimen.dp_112_5)
        val popupWindow = PopupWindow(rubberWidth, rubberHeight)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow
    }

    /**
     * The size set here suits a horizontal toolbar; showPenWin overwrites width and height on
     * every call.
     */
    private val mPenPopupWindow by lazy {
        val penWidth = ApplicationContext.getContext().resources
            .getDimensionPixelOffset(R.dimen.dp_240)
        val penHeight = ApplicationContext.getContext().resources
            .getDimensionPixelOffset(R.dimen.dp_138_5)
        val popupWindow = PopupWindow(penWidth, penHeight)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow
    }

    /**
     * As with the pen popup, showAutoShape replaces this size on every call.
     */
    private val mAutoShapeWindow by lazy {
        val penWidth = ApplicationContext.getContext().resources
            .getDimensionPixelOffset(R.dimen.dp_240)
        val penHeight = ApplicationContext.getContext().resources
            .getDimensionPixelOffset(R.dimen.dp_62_5)
        val popupWindow = PopupWindow(penWidth, penHeight)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow
    }

    /**
     * Uses getDimensionPixelSize, which rounds, while the popups above use
     * getDimensionPixelOffset, which truncates.
     */
    private val mSwitchPopupWindow by lazy {
        val shareWidth = ResUtils.getDimensionPixelSize(R.dimen.dp_249_5)
        val shareHeight = ResUtils.getDimensionPixelSize(R.dimen.dp_64)
        val popupWindow = PopupWindow(shareWidth, shareHeight)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow
    }

    /**
     * Holds the inflated switch layout so later showSwitch(Context) calls can reuse it.
     */
    private var showSwitchViewSR = WeakReference<View>(null)

    private val mColorPopupWindow by lazy {
        val deleteWidth = ResUtils.getDimensionPixelSize(R.dimen.dp_223)
        val deleteHeight = ResUtils.getDimensionPixelSize(R.dimen.dp_240)
        val popupWindow = PopupWindow(deleteWidth, deleteHeight)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NOT_NEEDED
        popupWindow.setBackgroundDrawable(ColorDrawable())
        popupWindow
    }

    /**
     * The listener key joins this instance's hashCode with the clear-all dialog type, and the same
     * key is passed to the dialog so DialogManager can route its clicks back here. Only a positive
     * click runs clearCanvas. Nothing happens unless the delete popup has no content view.
     */
    fun showDeleteSure(context: Context, clearCanvas: () -> Unit) {
        if (mPopupWindowDelete.contentView == null) {
            val onDialogListener = hashCode().toString() + DialogManager.DIALOG_TYPE_CLEAR_ALL
            DialogManager.instance.addDialogListener(onDialogListener, object : DialogManager.DialogListener {

                override fun onPositiveClick() {
                    clearCanvas.invoke()
                }

                override fun onNegativeClick() {
                }

                override fun onCancelListener() {}

                override fun onOptionItemsClick(options: Array<String>, dialog: ActionDialog, which: Int) {
                }
            })
            DialogManager.instance.startActionDialogActivity(
                context.getString(R.string.are_you_sure_you_want_to_clear),
                context.getString(R.string.action_cancel),
                context.getString(R.string.clean_up),
                onDialogListener,
                context
            )
        }
    }

    fun showEraser(view: View, x: Int, y: Int) {
        updateToolBarPop(
            R.dimen.dp_72, R.dimen.dp_68,
            x, y,
            R.dimen.dp_95, R.dimen.rubber_popup_phone,
            mRubberPopupWindow, view
        )
    }

    /**
     * When isVertical is true, width and height are swapped so the popup lies along a vertical
     * toolbar. The size must be set before updateToolBarPop, because its BOTTOM and RIGHT branches
     * subtract the popup's height and width.
     */
    fun showPenWin(view: View, x: Int, y: Int, isVertical: Boolean) {
        Logger.d("nowView showPenWin---> x: $x; y : $y")
        var penWidth = ApplicationContext.getContext().resources
            .getDimensionPixelOffset(R.dimen.dp_240)
        var penHeight = ApplicationContext.getContext().resources
            .getDimensionPixelOffset(R.dimen.dp_138_5)
        if (isVertical) {
            penWidth = ApplicationContext.getContext().resources
                .getDimensionPixelOffset(R.dimen.dp_138_5)
            penHeight = ApplicationContext.getContext().resources
                .getDimensionPixelOffset(R.dimen.dp_240)
        }
        mPenPopupWindow.width = penWidth
        mPenPopupWindow.height = penHeight
        updateToolBarPop(
            R.dimen.dp_22, R.dimen.dp_22,
            x, y,
            R.dimen.dp_60, R.dimen.pen_popup_phone,
            mPenPopupWindow, view
        )
    }

    /**
     * Same orientation swap as showPenWin, using the auto-shape dimensions.
     */
    fun showAutoShape(view: View, x: Int, y: Int, isVertical: Boolean) {
        var shapePenWidth = ApplicationContext.getContext().resources
                .getDimensionPixelOffset(R.dimen.dp_240)
        var shapeHeight = ApplicationContext.getContext().resources
            .getDimensionPixelOffset(R.dimen.dp_62_5)
        if (isVertical) {
            shapePenWidth = ApplicationContext.getContext().resources
                .getDimensionPixelOffset(R.dimen.dp_62_5)
            shapeHeight = ApplicationContext.getContext().resources
                .getDimensionPixelOffset(R.dimen.dp_240)
        }
        mAutoShapeWindow.width = shapePenWidth
        mAutoShapeWindow.height = shapeHeight
        updateToolBarPop(
            R.dimen.dp_100, R.dimen.dp_100,
            x, y,
            R.dimen.dp_150, R.dimen.dp_18,
            mAutoShapeWindow, view
        )
    }

    /**
     * Closes only the pen popup; dismissPop closes all five tool popups.
     */
    fun dismissPenWin() {
        mPenPopupWindow.dismiss()
    }

    /**
     * True when any of the five tool popups is showing; the delete popup is not checked.
     */
    val isPoupShow: Boolean
        get() = mPenPopupWindow.isShowing || mRubberPopupWindow.isShowing ||
                mSwitchPopupWindow.isShowing || mColorPopupWindow.isShowing ||
                mAutoShapeWindow.isShowing

    val isSwitchPoupShow: Boolean
        get() = mSwitchPopupWindow.isShowing

    val isColorPoupShow: Boolean
        get() = mColorPopupWindow.isShowing

    /**
     * Sets up the content view only on the first call. It then shows the popup at a fixed pixel
     * position from the top-start corner, and only while ContextHelper reports the content view's
     * activity as running.
     */
    fun showSwitch(context: Context) {
        if (mSwitchPopupWindow.contentView == null) {
            val convertView = if (deletePopupViewSR.get() == null) {
                View.inflate(context, R.layout.layout_switch, null).also {
                    showSwitchViewSR = WeakReference(it)
                }
            } else {
                showSwitchViewSR.get()!!
            }
            mSwitchPopupWindow.contentView = convertView
        }
        if (ContextHelper.isActivityFromViewRunning(mSwitchPopupWindow.contentView)) {
            mSwitchPopupWindow.showAtLocation(
                mSwitchPopupWindow.contentView,
                Gravity.TOP or Gravity.START, 1530, 210
            )
        }
    }

    /**
     * The anchored overload, placed relative to toolbar coordinates like the other tool popups.
     */
    fun showSwitch(view: View, x: Int, y: Int) {
        updateToolBarPop(
            R.dimen.dp_205, R.dimen.dp_10,
            x, y,
            R.dimen.dp_205, R.dimen.dp_18,
            mSwitchPopupWindow, view
        )
    }

    fun showColor(view: View, x: Int, y: Int) {
        updateToolBarPop(
            R.dimen.dp_103, R.dimen.dp_195,
            x, y,
            R.dimen.dp_103, R.dimen.color_popup_phone,
            mColorPopupWindow, view
        )
    }

    /**
     * Reading each lazy property here creates any popup not yet built; dismissing a popup that is
     * not showing has no effect.
     */
    fun dismissPop() {
        mRubberPopupWindow.dismiss()
        mPenPopupWindow.dismiss()
        mColorPopupWindow.dismiss()
        mSwitchPopupWindow.dismiss()
        mAutoShapeWindow.dismiss()
    }

    /**
     * vertiaclX is the leftward offset for TOP, and for BOTTOM on a pad; padX replaces it for
     * BOTTOM on other devices; horizontalY is the upward offset for LEFT and RIGHT. Worked case:
     * with gravity RIGHT, x = 1000, width 600 and dp_20 resolving to 40 px, popX = 1000 - 600 - 40
     * = 360.
     */
    fun updateToolBarPop(
        vertiaclX: Int, horizontalY: Int,
        x: Int, y: Int,
        padX: Int, padY: Int,
        popupWindow: PopupWindow, view: View
    ) {
        // PopupWindow ignores setContentView and showAtLocation while it is showing, so every tool
        // popup is closed first. This lets the new content and position take effect, and leaves at
        // most one tool popup open.
        dismissPop()
        popupWindow.apply {
            contentView = view
            Logger.d(" popupWindow.height:  " + popupWindow.height + " y:" + y+"; ResUtils.getDimensionPixelSize(R.dimen.dp_18): "+ResUtils.getDimensionPixelSize(R.dimen.dp_18))
            val popX: Int
            val popY: Int
            // The toolbar's gravity decides on which side of the (x, y) point the popup opens.
            when (FloatingViewUtils.getInstance().viewGravity) {
                Gravity.TOP -> {
                    popX = x - ResUtils.getDimensionPixelSize(vertiaclX)
                    popY = y + ResUtils.getDimensionPixelSize(R.dimen.dp_50)
                }
                Gravity.BOTTOM -> {
                    // The BOTTOM case differs only in horizontal offset: pads use vertiaclX, other
                    // devices use padX.
                    if (ScreenUtils.isPad(ApplicationContext.getContext())) {
                        popX = x - ResUtils.getDimensionPixelSize(vertiaclX)
                        // Opens above the point, leaving a dp_18 gap: with y = 2000, height 277
                        // and dp_18 = 36 px, popY = 2000 - 277 - 36 = 1687.
                        popY = (y - popupWindow.height
                                - ResUtils.getDimensionPixelSize(R.dimen.dp_18))
                    } else {
                        popX = x - ResUtils.getDimensionPixelSize(padX)
                        popY = (y - popupWindow.height
                                - ResUtils.getDimensionPixelSize(R.dimen.dp_18))
                    }
                }
                Gravity.LEFT -> {
                    // Opens to the right of a left-docked toolbar, shifted dp_50, and is raised by
                    // horizontalY.
                    popX = x + ResUtils.getDimensionPixelSize(R.dimen.dp_50)
                    popY =  y - ResUtils.getDimensionPixelSize(horizontalY)
                }
                Gravity.RIGHT -> {
                    // Opens to the left of the point, with the popup's right edge dp_20 away from
                    // it.
                    popX = x - popupWindow.width - ResUtils.getDimensionPixelSize(R.dimen.dp_20)
                    popY =  y - ResUtils.getDimensionPixelSize(horizontalY)
                }
                else -> {
                    // Any other gravity places the popup at the origin.
                    popX = 0
                    popY = 0
                }
            }
            Logger.d("nowView updateToolBarPop---> x: $popX; y : $popY")
            // With NO_GRAVITY, popX and popY are offsets from the top-left of the window that owns
            // the view's token.
            showAtLocation(view, Gravity.NO_GRAVITY, popX, popY)
        }
    }

    companion object {
        /**
         * Raw pixel values, so the delete popup's size does not scale with screen density.
         */
        private const val POP_WIN_DEL_HEIGHT = 276
        private const val POP_WIN_DEL_WIDTH = 720
    }
}

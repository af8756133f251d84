/*
 * Shows an ActionDialog in its own activity, built from a bundle of values in the launching
 * intent, and over the lock screen when FloatingViewUtils.isEditActivity is set. onCreate reads
 * the title, button texts, option list, guide type and key, shows the dialog and registers it with
 * DialogManager under that key. Each option, button or cancel callback forwards to the listener
 * DialogManager holds for the key, then finishes the activity. When the activity is finishing,
 * onDestroy removes the listener and dialog for the key and restores the local night mode.
 */
package com.syteza.notes.main.home

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.bumptech.glide.Glide
import com.syteza.notes.main.R
import com.syteza.notes.main.utils.DeviceUtils
import com.syteza.notes.main.utils.DialogManager
import com.syteza.notes.main.utils.FloatingViewUtils
import com.syteza.notes.main.utils.Utils
import com.syteza.notes.utils.Logger
import zui.app.ActionDialog

class ActionDialogActivity : AppCompatActivity() {

    private var dialog: ActionDialog? = null
    private var autoShapeGuideView: View? = null

    private var title: String? = null
    private var negativeStr: String? = null
    private var positiveStr: String? = null
    private var optionList: Array<String>? = null
    private var guideType: String? = null
    private var dialogKey: String? = null
    private var isDarkMode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Captured before any night-mode override below, so onDestroy can restore the mode the
        // system reported at start.
        isDarkMode = Utils.getSystemDarkModeStatus(this)
        if (FloatingViewUtils.isEditActivity) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            if (DeviceUtils.isNightMode()) {
                // Set before super.onCreate so the activity is created with the night theme.
                delegate.localNightMode = AppCompatDelegate.MODE_NIGHT_YES
            }
        }
        super.onCreate(savedInstanceState)
        // Must run before the builder, which reads every value it fills in.
        initValues()
        val dialog = ActionDialog.Builder(this)
            .setView(chooseGuideView(guideType))
            .setOptionItems(optionList as Array<out CharSequence>?) { _, which ->
                dialogKey?.also {
                    // The listener receives the dialog stored in the field, which is assigned once
                    // show() returns. With a null dialogKey, none of these callbacks notifies
                    // anyone or finishes the activity.
                    DialogManager.instance.getListenerByKey(it)?.onOptionItemsClick(optionList!!, this@ActionDialogActivity.dialog!!, which)
                    finish()
                }

            }.setMessageTitle(title)
            .setOnCancelListener { _ ->
                dialogKey?.also {
                    DialogManager.instance.getListenerByKey(it)?.onCancelListener()
                    finish()
                }
            }
            .setNegativeButton(negativeStr) { _, _ ->
                dialogKey?.also {
                    DialogManager.instance.getListenerByKey(it)?.onNegativeClick()
                    finish()
                }
            }
            .setPositiveButton(positiveStr) { _, _ ->
                dialogKey?.also {
                    DialogManager.instance.getListenerByKey(it)?.onPositiveClick()
                    finish()
                }
            }
            .show()

        this.dialog = dialog
        dialog?.apply {
            // A touch outside the dialog cancels it and so goes through the cancel listener above.
            setCanceledOnTouchOutside(true)
            setCancelableOnOrientation(false)
            dialogKey?.also {
                DialogManager.instance.setDialogByKey(it, this)
            }
        }
    }

    private fun initValues() {
        // If the intent has no such bundle, every value stays null: no title, no buttons, no
        // options and no guide view.
        intent.getBundleExtra(DialogManager.VALUES)?.apply {
            title = getString(DialogManager.TITLE)
            negativeStr = getString(DialogManager.NEGATIVE_BUTTON)
            positiveStr = getString(DialogManager.POSITIVE_BUTTON)
            guideType = getString(DialogManager.GUIDE_TYPE)
            dialogKey = getString(DialogManager.DIALOG_KEY)
            optionList = getStringArray(DialogManager.OPTION_LIST)
        }

        Logger.i(
            "dialog title: $title, negative: $negativeStr, positive: $positiveStr, " +
                    "optionList: $optionList, guideType: $guideType, key: $dialogKey, " +
                    "isDarkMode: $isDarkMode, " +
                    "isNightMode: ${DeviceUtils.isNightMode()}"
        )
    }

    private fun chooseGuideView(type: String?): View? {
        val view = when (type) {
            // Only the auto-shape guide type has a custom view; any other or null type gives none.
            DialogManager.DIALOG_TYPE_AUTOSHAPE -> {
                getAutoShapeGuideView()
            }

            else -> null
        }
        return view
    }

    private fun getAutoShapeGuideView(): View? {
        // The inflated view is cached, so repeated calls return the same instance instead of
        // inflating again.
        autoShapeGuideView?.also { return it }
        View.inflate(this, R.layout.layout_auto_shape_guide, null).apply {
            autoShapeGuideView = this
            findViewById<ImageView>(R.id.iv_auto_shape_guide)?.also {
                // Picks the dark or light animated GIF from this context's night-mode state.
                if (com.syteza.notes.utils.DeviceUtils.isModeNight(this@ActionDialogActivity)) {
                    Glide.with(this@ActionDialogActivity)
                        .asGif()
                        .load(R.drawable.auto_shape_guide_dark)
                        .into(it)
                } else {
                    Glide.with(this@ActionDialogActivity)
                        .asGif()
                        .load(R.drawable.auto_shape_guide_light)
                        .into(it)
                }
            }
        }

        return autoShapeGuideView
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger.d("onDestroy: Activity isFinishing $isFinishing")
        // Cleanup runs only when the activity is really ending, not when it is destroyed to be
        // recreated.
        if (isFinishing) {
            dialogKey?.also {
                with(DialogManager.instance) {
                    dialogKey?.apply {
                        removeDialogListener(this)
                        removeDialog(this)
                    }
                }
            }
            dialog?.dismiss()
            // Returns the delegate to the dark-mode state read in onCreate, undoing the override
            // applied for the edit screen.
            delegate.localNightMode = if (isDarkMode) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        }
    }

    override fun finish() {
        super.finish()
        // Zero for the enter animation; the dialog exit animation plays as the activity closes.
        overridePendingTransition(0, com.syteza.notes.main.R.anim.dialog_exit)
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        Logger.d("Click home dialog need dismiss.")
        // Leaving with Home dismisses the dialog and ends the activity, so it does not stay behind
        // in the background.
        dialog?.dismiss()
        finish()
    }

}

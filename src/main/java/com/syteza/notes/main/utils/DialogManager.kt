/*
 * Keeps, for each page key, the ActionDialog currently stored and a DialogListener, and opens
 * dialogs by starting ActionDialogActivity with their texts packed into a Bundle. Callers share
 * one instance through the lazily created singleton. Each overload of startActionDialogActivity
 * fills the fields it doesn't take with null and calls the seven-argument version. That version's
 * duplicate check only sees dialogs someone has stored with setDialogByKey under the same key.
 */
package com.syteza.notes.main.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.syteza.notes.main.home.ActionDialogActivity
import com.syteza.notes.utils.Logger

import kotlin.LazyThreadSafetyMode

import zui.app.ActionDialog

class DialogManager private constructor() {

    /**
     * Each map holds one entry per key, so adding again under a key replaces the earlier listener
     * or dialog.
     */
    private val listeners: MutableMap<String, DialogListener> = HashMap()
    private val dialogs: MutableMap<String, ActionDialog> = HashMap()

    fun getDialogByKey(key: String): ActionDialog? {
        return dialogs[key]
    }

    fun setDialogByKey(key: String, dialog: ActionDialog) {
        dialogs[key] = dialog
    }

    fun removeDialog(key: String) {
        dialogs.remove(key)
    }

    /**
     * 添加dialog 事件监听
     * @param key String
     * @param listener DialogListener
     */
    fun addDialogListener(key: String, listener: DialogListener) {
        listeners[key] = listener
    }

    /**
     * 移除对应的dialog事件监听
     * @param key String
     */
    fun removeDialogListener(key: String) {
        listeners.remove(key)
    }

    /**
     * 根据Dialog的key获取对应的事件监听
     */
    fun getListenerByKey(key: String): DialogListener? {
        return listeners[key]
    }

    /**
     * 启动ActionActivity，统一处理Dialog弹出
     * @param title String 标题
     * @param negativeString String 否定按钮名称
     * @param positiveString String 确认按钮名称
     * @param option Array<String> 选项列表
     * @param guideType String 功能界面标识
     * @param key String 标识当前是哪个Page的Dialog
     */
    fun startActionDialogActivity(
        title: String?,
        negativeString: String?,
        positiveString: String?,
        option: Array<String?>?,
        guideType: String?,
        key: String,
        context: Context
    ) {
        // Returns early while the dialog stored under this key is still showing, so repeated calls
        // don't stack copies. A stored dialog that has been dismissed does not block.
        val dialog: ActionDialog? = getDialogByKey(key)
        if (dialog != null && dialog.isShowing) {
            Logger.d(" key = $key --- dialog isShowing return");
            return
        }

        val intent = Intent(context, ActionDialogActivity::class.java)

        val values = Bundle()
        values.apply {
            putString(TITLE, title)
            putString(NEGATIVE_BUTTON, negativeString)
            putString(POSITIVE_BUTTON, positiveString)
            putStringArray(OPTION_LIST, option)
            putString(GUIDE_TYPE, guideType)
            putString(DIALOG_KEY, key)
        }

        // All values go inside one Bundle under the VALUES extra, so the receiving side must read
        // that Bundle before it can look up TITLE, OPTION_LIST and the other keys.
        intent.putExtra(VALUES, values)
        context.startActivity(intent)
    }

    fun startActionDialogActivity(
        title: String?,
        negativeString: String?,
        positiveString: String?,
        key: String,
        context: Context
    ) {
        startActionDialogActivity(title, negativeString, positiveString, null, null, key, context)
    }

    fun startActionDialogActivity(
        negativeString: String?,
        option: Array<String?>?,
        key: String,
        context: Context
    ) {
        startActionDialogActivity(null, negativeString, null, option, null, key, context)
    }

    fun startActionDialogActivity(
        negativeString: String?,
        guideType: String?,
        key: String,
        context: Context
    ) {
        startActionDialogActivity(null, negativeString, null, null, guideType, key, context)
    }

    companion object {

        /**
         * The JvmName getter and getInstance both give Java callers the same instance, and
         * SYNCHRONIZED mode makes concurrent first calls create only one.
         */
        @get:JvmName("instance")
        val instance: DialogManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            DialogManager()
        }

        @JvmStatic
        fun getInstance(): DialogManager = instance

        val VALUES = "values"

        val TITLE = "title"
        val NEGATIVE_BUTTON = "negative_button"
        val POSITIVE_BUTTON = "positive_button"
        val OPTION_LIST = "option_list"
        val GUIDE_TYPE = "guide_type"
        val DIALOG_KEY = "dialog_key"

        val DIALOG_TYPE_DELETE = "delete"
        val DIALOG_TYPE_SHARED = "shared"
        val DIALOG_TYPE_PICTURE = "picture"
        val DIALOG_TYPE_AUTOSHAPE = "auto_shape"
        val DIALOG_TYPE_CLEAR_ALL = "clear_all"

    }


    /**
     * Callbacks for the buttons, option rows and cancel of the dialog registered under a key;
     * onOptionItemsClick passes the clicked index as which.
     */
    interface DialogListener {
        fun onPositiveClick()
        fun onNegativeClick()
        fun onOptionItemsClick(list: Array<String>, dialog: ActionDialog, which: Int)
        fun onCancelListener()
    }

}

/*
 * Base for view-binding activities. onCreate inflates the binding through the subclass, sets its
 * root as the content view, then calls initViews and initData in that order, so both can use
 * binding. Helpers color the status and navigation bars and switch their icons between dark and
 * light. Night mode always forces light icons.
 */
package com.syteza.notes.common.base

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.viewbinding.ViewBinding
import zui.appcompat.app.AppCompatActivity

abstract class BaseActivity<T: ViewBinding> : AppCompatActivity() {

    /**
     * Assigned in onCreate before initViews; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var binding: T

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = getBindingInflate(layoutInflater)
        setContentView(binding.root)
        initViews()
        initData()
    }

    protected abstract fun getBindingInflate(inflater: LayoutInflater):T

    protected abstract fun initViews()

    abstract fun initData()

    /**
     * 状态bar颜色
     */
    protected fun setStatusBarBg(colorResId: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val window: Window = window
            // colorResId is a color resource id, not a color value; setNavigationBar's parameter
            // is also a resource id.
            window.statusBarColor = resources.getColor(colorResId)
        }
    }

    /**
     * 导航栏颜色
     */
    protected fun setNavigationBar(color: Int) {
        val window: Window = window
        window.navigationBarColor = resources.getColor(color)
        // Always asks for dark navigation icons after recoloring; setDarkNavigationIcon turns this
        // to light in night mode.
        setDarkNavigationIcon(true)
    }

    /**
     * 设置状态栏图标为深色和浅色
     */
    fun setDarkStatusIcon(bDark: Boolean) {
        var darkStatusIcon = bDark
        // Night mode overrides the caller, so bDark true still clears the light-status-bar flag.
        if (getDarkModeStatus(this)) {
            darkStatusIcon = false
        }
        val window: Window = window
        val decorView = window.decorView
        var systemUiVisibility = decorView.systemUiVisibility
        systemUiVisibility = if (darkStatusIcon) {
            systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Clears only this bit and keeps the other flags already on the decor view.
            systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
        decorView.systemUiVisibility = systemUiVisibility
    }

    /**
     * 设置导航栏图标为深色和浅色
     */
    fun setDarkNavigationIcon(bDark: Boolean) {
        var darkStatusIcon = bDark
        if (getDarkModeStatus(this)) {
            darkStatusIcon = false
        }
        val window: Window = window
        val decorView = window.decorView
        var systemUiVisibility = decorView.systemUiVisibility
        systemUiVisibility = if (darkStatusIcon) {
            // Sets or clears this one bit and leaves the other decor view flags unchanged, the
            // same way setDarkStatusIcon handles its flag.
            systemUiVisibility or 0x00000010
        } else {
            systemUiVisibility and 0x00000010.inv()
        }
        decorView.systemUiVisibility = systemUiVisibility
    }

    companion object {
        /**
         * 检查是否为黑暗模式的方法
         */
        fun getDarkModeStatus(context: Context): Boolean {
            // Masks uiMode down to its night bits, so UI_MODE_NIGHT_NO and UI_MODE_NIGHT_UNDEFINED
            // both return false.
            val mode = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
            return mode == Configuration.UI_MODE_NIGHT_YES
        }
    }
}

/*
 * Route path constants for navigation, each a slash-led group and page; the tools entry uses
 * /main/guide.
 */
package com.syteza.notes.common

object ARouterPath {
    /**
     * 主界面
     */
    const val MAIN_HOME = "/main/home"

    /**
     * 编辑界面
     */
    const val MAIN_EDIT = "/main/edit"

    /**
     * 设置界面
     */
    const val SETTINGS_HOME = "/settings/home"

    /**
     * 长截屏随心记列表
     */
    const val MAIN_MEMO = "/main/memo"

    /**
     * 小工具
     */
    const val MAIN_FUNCTION = "/main/guide"
}

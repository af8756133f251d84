package com.syteza.notes.main.ui.edit.voice.line.data

/**
 * 声纹数据源
 */
interface Source<T> {

    /**
     * 开始运作
     */
    fun begin(t: T)

    /**
     * 结束
     */
    fun close()

    /**
     * 设置监听
     */
    fun setOnDataFeedListener(listener: (data: List<T>) -> Unit)
}

package com.lenovo.speech.vad;

import com.lenovo.lasf.speech.Config;
import com.lenovo.lasf.speech.VadListener;

/**
 * Lifecycle: open starts a session, write feeds audio while it is open, close ends it, and release
 * frees what open set up. retryVAD and cancel act on a session in progress.
 */
public interface VadManager {

    /**
     * 设置VAD事件监听器
     *
     * @param listener
     */
    void setVadListener(VadListener listener);

    /**
     * 设置开启VAD时的模式
     *
     * @param checkBegin
     */
    void setCheckBegin(boolean checkBegin);

    /**
     * 设置编码类型
     *
     * @param isSpeex true speex编码类型，否则PCM类型，默认是speex
     */
    void setIsSpeex(boolean isSpeex);

    /**
     * 打开检测器开始检测
     *
     * @param checkBegin
     * @param config     检测参数
     */
    void open(boolean checkBegin, Config config);

    /**
     * 检测器状态
     *
     * @return true 正在进行语音检测， false 未进行
     */
    boolean isOpened();

    /**
     * 将原始PCM 16KHz语音字节流喂给VAD检测器
     *
     * @param buffer 数据
     * @param offset 起始偏移
     * @param size   数据长度
     */
    void write(byte[] buffer, int offset, int size);

    /**
     * 关闭检测器
     */
    void close();

    /**
     * 释放资源
     */
    void release();

    void cancel();

    /**
     * 重新检测
     */
    void retryVAD();

}

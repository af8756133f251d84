/*
 * Callback receiving a tracking event name and its data map as sent by DoodleUEAnalyze.
 */
package com.lenovo.api.stylusdraw.data;

import java.util.HashMap;

public interface DoodleUEListener {
    /**
     * 笔迹及手绘打点回调监听
     *
     * @param hashMap 打点数据
     */
    void doodleCallback(String event, HashMap hashMap);
}

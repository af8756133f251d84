/*
 * Abstract data source: subclasses load a data file in init, answer lookups by key in queryData,
 * and free the data in release.
 */
package com.valvario;

import android.content.Context;

import java.io.IOException;

/**
 * 数据源
 */
public abstract class NumDic {

    public boolean ready = false;


    /**
     * 读取数据资源，初始化
     */
    public abstract void init(Context context, String dataFile) throws IOException;

    /**
     * 将数据资源释放
     */
    public abstract void release() throws IOException;

    /**
     * 查询
     */
    public abstract String queryData(String key) throws IOException;



}

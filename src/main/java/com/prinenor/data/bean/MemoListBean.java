/*
 * One memo item: its ink list, which starts empty, plus path, type, text and size.
 */
package com.prinenor.data.bean;

import java.util.ArrayList;
import java.util.List;

public class MemoListBean {
    public List<MemoInkBean> ink = new ArrayList<>();

    public String path;//图片路径
    public int type;
    public String text;
    public float width;
    public float height;
}

/*
 * Holds a memo's ink lists, image entries and view measurements. The lists start empty, and
 * nothing here keeps imageCount equal to memoDataImage's size.
 */
package com.prinenor.data.bean;

import java.util.ArrayList;
import java.util.List;

public class MemoBean {
    public List<MemoListBean> listInk = new ArrayList<>();
    /*图片信息*/
    public List<ImageBean> memoDataImage = new ArrayList<>();
    public int imageCount = 0;
    public int graffitiViewWidth;
    public int graffitiViewHeight;
    public int graffitiViewMaxHeight;
    public float graffitiMinY;
    public float graffitiMaxY;
    public float textMinY;

    public String myScriptPath;
    public String myScriptThumbImgPath;
}

/*
 * One stroke's style plus per-sample lists, all null until assigned.
 */
package com.prinenor.data.bean;

import java.util.List;

public class MemoInkBean {

    public String color;
    public Float size;
    public int type;
    public List<Float> x;
    public List<Float> y;
    public List<Long> time;
    public List<Float> pressure;
}

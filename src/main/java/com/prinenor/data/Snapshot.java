package com.prinenor.data;

public class Snapshot implements Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        Snapshot ret = (Snapshot) super.clone();
        return ret;
    }

}

/*
 * Empty Cloneable holder; clone returns Object's shallow copy.
 */
package com.prinenor.data;

public class Snapshot implements Cloneable {
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

}

/*
 * Reports whether a swipe menu is open; AdvancedRecycleView checks this before closing one.
 */
package com.syteza.notes.main.widget.recycleview;

public interface Openable {

    /**
     * 菜单是否打开
     */
    boolean isMenuOpen();


}

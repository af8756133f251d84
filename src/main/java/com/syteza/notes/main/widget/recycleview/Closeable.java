/*
 * Handed to swipe-menu click handlers so they can close the menu that was clicked.
 */
package com.syteza.notes.main.widget.recycleview;

public interface Closeable {

    /**
     * 平滑关闭Menu
     */
    void smoothCloseMenu();
}

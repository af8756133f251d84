/*
 * Ordered list of SwipeMenuItem entries for one row's menu, kept in the order addMenuItem receives
 * them. getMenuItems hands out that same list, so changes made through it show up in the menu.
 */
package com.syteza.notes.main.widget.recycleview;

import java.util.ArrayList;
import java.util.List;

public  class SwipeMenu {

    private List<SwipeMenuItem> mSwipMenuItems;    //每一个项的item

    public SwipeMenu() {
        mSwipMenuItems = new ArrayList<>();
    }

    public int getSwipeMenuCount() {
        if (mSwipMenuItems == null) {
            return 0;
        } else {
            return mSwipMenuItems.size();
        }
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mSwipMenuItems;
    }


    /**
     * 增加menu item
     */
    public void addMenuItem(SwipeMenuItem item) {
        if (mSwipMenuItems != null) {
            mSwipMenuItems.add(item);
        }
    }

}

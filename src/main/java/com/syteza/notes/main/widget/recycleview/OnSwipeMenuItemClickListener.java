/*
 * Click callback given the row's adapter position, the menu item's index and a direction.
 */
package com.syteza.notes.main.widget.recycleview;

public interface OnSwipeMenuItemClickListener {

    void onItemClick(Closeable closeable, int adapterPosition, int swipeMenuPosition, int direction);
}

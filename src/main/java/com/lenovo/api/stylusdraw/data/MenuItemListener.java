/*
 * Callback receiving the menu actions for a ContentSelection together with a Rect.
 */
package com.lenovo.api.stylusdraw.data;

import android.graphics.Rect;

import com.evtatec.iink.ContentSelection;

import java.util.List;

public interface MenuItemListener {
    void onMenuItems(List<MenuAction> items, ContentSelection selection, Rect rect);
}

package com.syteza.notes.main.widget.recycleview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.syteza.notes.main.widget.SwipeLayout;

/**
 * A row of AdvancedRecycleView: content with a swipe menu on its right (swipe_right) and an edit
 * check box. The sliding itself is SwipeLayout's.
 */
public class SwipeMenuLayout extends SwipeLayout implements Openable, Closeable {

    public SwipeMenuLayout(Context context) {
        super(context);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isMenuOpen() {
        return isOpen();
    }

    @Override
    public void smoothCloseMenu() {
        close();
    }

    /** Checks or clears the row's edit check box (the first CheckBox inside the row). */
    public void setChecked(boolean checked) {
        CheckBox box = findCheckBox(this);
        if (box != null) {
            box.setChecked(checked);
        }
    }

    private static CheckBox findCheckBox(View view) {
        if (view instanceof CheckBox) {
            return (CheckBox) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CheckBox box = findCheckBox(group.getChildAt(i));
                if (box != null) {
                    return box;
                }
            }
        }
        return null;
    }
}

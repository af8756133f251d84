/*
 * Holds one set of graffiti layout values for a view-tree draw listener: setData stores them and
 * arms the listener, and the next onDraw passes them to showLogic, which subclasses override, then
 * disarms it.
 */
package com.syteza.notes.main.ui.edit.draw;

import android.view.ViewTreeObserver;

import com.syteza.notes.main.ui.edit.spans.EmptyGraffitiSpan;

public abstract class GraffitiDrawListener implements ViewTreeObserver.OnDrawListener {
    protected int top;
    protected int height;
    protected EmptyGraffitiSpan emptyGraffitiSpan;
    protected boolean isInsertTop;
    protected Boolean isBottom;
    private boolean open = false;

    public void setData(int top, int height, Boolean isBottom, EmptyGraffitiSpan emptyGraffitiSpan, boolean isInsertTop) {
        this.top = top;
        this.height = height;
        this.isBottom = isBottom;
        this.emptyGraffitiSpan = emptyGraffitiSpan;
        this.isInsertTop = isInsertTop;
        open();
    }

    private void open() {
        open = true;
    }

    public boolean isOpen() {
        return open;
    }

    @Override
    public void onDraw() {
        // Guarded so each setData yields at most one showLogic call; later draws without fresh
        // data only reach the reset below.
        if(isOpen()){
            showLogic(top, height, isBottom, emptyGraffitiSpan, isInsertTop);
        }
        open = false;
    }
    public void showLogic(int top, int height, Boolean isBottom, EmptyGraffitiSpan emptyGraffitiSpan, boolean isInsertTop){

    }
}

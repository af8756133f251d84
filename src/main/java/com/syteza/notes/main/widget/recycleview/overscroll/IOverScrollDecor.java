package com.syteza.notes.main.widget.recycleview.overscroll;

/**
 * An over-scroll effect that can be switched on and off on its view.
 */
public interface IOverScrollDecor {
    void attach();

    void detach();
}

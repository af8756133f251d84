package com.syteza.notes.main.widget.recycleview.slideedit;

/**
 * slide interface.
 */
public interface ISlide {

    /**
     * slide Reveal.
     */
    void slideOpen();

    /**
     * slide Close.
     */
    void slideClose();
}

/*
 * Holds a piece of text and an int index, set through the package-private constructor and
 * changeable through setters.
 */
package com.valvario;

public class DateToken {
    private String text;
    private int index;

    DateToken(String text, int index) {
        setText(text);
        setIndex(index);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

}

package com.syteza.notes.main.edit;

/**
 * The editor's modes. The value is what the fragment keeps in its saved state.
 */
public enum NoteMode {
    SHOW(0), EDIT(1), ADD(2), PEN(3), T_MODE(4), ISIMGSPANDRAG(5);

    private final int value;

    NoteMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

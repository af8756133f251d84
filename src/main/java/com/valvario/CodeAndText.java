/*
 * Holds an int code and a text; each setter returns this, so calls chain as new
 * CodeAndText().setCode(1).setText(t).
 */
package com.valvario;

public class CodeAndText {

    private int code;
    private String text;

    public int getCode() {
        return code;
    }

    public CodeAndText setCode(int code) {
        this.code = code;
        return this;
    }

    public CodeAndText setText(String text) {
        this.text = text;
        return this;
    }
}

package com.valvario;

public class RequestParams2 {

    private int code;
    private String text;

    public int getCode() {
        return code;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public RequestParams2 setCode(int code) {
        this.code = code;
        return this;
    }

    public RequestParams2 setText(String text) {
        this.text = text;
        return this;
    }
}

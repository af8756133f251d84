/*
 * Carries one parse outcome: the text, a status that starts as ResultCode.NORMAL, and fields kept
 * in insertion order.
 */
package com.valvario;

import java.util.LinkedHashMap;

class ParseResult {

    private String text;

    private ErrorResult status = ResultCode.NORMAL;

    private LinkedHashMap<String, String> fields = new LinkedHashMap<>();


    public ParseResult(){

    }

    public void setText(String text) {
        this.text = text;
    }

    public ErrorResult getStatus() {
        return status;
    }

    /**
     * Returns the map itself, so changes made by callers affect this result.
     */
    public LinkedHashMap<String, String> getFields() {
        return fields;
    }

    public void setStatus(ErrorResult status) {
        this.status = status;
    }

    public void setFields(LinkedHashMap<String, String> fields) {
        this.fields = fields;
    }
}

package com.calrorix.android.common.update.http.response;

/**
 * A reply of the update service: its text.
 */
public class ResponseEntity {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}

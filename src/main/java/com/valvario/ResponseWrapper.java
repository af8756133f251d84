/*
 * Null-tolerant view of an OkHttp Response: a missing response gives code -1 and a null body.
 */
package com.valvario;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class ResponseWrapper {

    private Response response;

    public ResponseWrapper(Response response) {
        this.response = response;
    }

    public int getCode() {
        if (response == null) return -1;
        return response.code();
    }

    public String readBody() throws IOException {
        if (response == null) return null;
        ResponseBody body = response.body();
        if (body == null) return null;
        // string() reads the whole body into memory and can be consumed only once, so a second
        // readBody call on the same response fails.
        return body.string();
    }
}

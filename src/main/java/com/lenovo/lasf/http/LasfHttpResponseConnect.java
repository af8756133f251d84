package com.lenovo.lasf.http;

/**
 * The server's answer to the connect (registration) request.
 */
public class LasfHttpResponseConnect extends LasfHttpResponse {

    public LasfHttpResponseConnect(String result) throws LasfHttpException {
        super(result);
    }
}

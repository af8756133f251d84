package com.lenovo.lasf.http;

/**
 * The server's answer to an ASR log upload.
 */
public class LasfHttpResponseAsrLog extends LasfHttpResponse {

    public LasfHttpResponseAsrLog(String result) throws LasfHttpException {
        super(result);
    }
}

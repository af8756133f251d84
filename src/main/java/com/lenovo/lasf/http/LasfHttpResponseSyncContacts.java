package com.lenovo.lasf.http;

/**
 * The server's answer to a contacts upload.
 */
public class LasfHttpResponseSyncContacts extends LasfHttpResponse {

    public LasfHttpResponseSyncContacts(String result) throws LasfHttpException {
        super(result);
    }
}

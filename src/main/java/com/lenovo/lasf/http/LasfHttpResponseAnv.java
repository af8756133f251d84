package com.lenovo.lasf.http;

import java.net.HttpURLConnection;

/**
 * The answer to an anv (recognition) request: either the whole reply text with the interaction id
 * the server gave it, or, for a chunked request, the open connection still to be read (its id is
 * not known yet). The id of the latest reply is kept for the logs that follow it.
 */
public class LasfHttpResponseAnv extends LasfHttpResponse {

    private static long sLastIxid;

    public final String rawResult;

    private final long ixid;

    private final HttpURLConnection httpResponse;

    public LasfHttpResponseAnv(String rawResult, long ixid) {
        this.rawResult = rawResult;
        this.ixid = ixid;
        this.httpResponse = null;
        sLastIxid = ixid;
    }

    public LasfHttpResponseAnv(HttpURLConnection httpResponse) {
        this.rawResult = null;
        this.httpResponse = httpResponse;
        this.ixid = 0;
    }

    public static long getLastIxid() {
        return sLastIxid;
    }

    public long getIxid() {
        return ixid;
    }

    public HttpURLConnection getHttpResponse() {
        return httpResponse;
    }
}

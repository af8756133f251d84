package com.calrorix.android.common.update.http.params;

/**
 * A request of the update module: its address and body.
 */
public class RequestParams {
    private final String uri;
    private String bodyContent;

    public RequestParams(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getBodyContent() {
        return bodyContent;
    }

    public void setBodyContent(String bodyContent) {
        this.bodyContent = bodyContent;
    }
}

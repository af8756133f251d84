package com.valvario;

/**
 * Told the outcome of an HttpPoster post: OkHttp's call callback.
 */
public interface HttpCallback extends okhttp3.Callback {
}

/*
 * Sends blocking HTTP POST requests with a plain-text UTF-8 body through one shared OkHttp client.
 * The client retries unsuccessful responses through RetryInterceptor and uses ten-second connect,
 * read and write timeouts. post builds the request, runs it on the calling thread and hands the
 * outcome to the optional callback.
 */
package com.valvario;

import android.text.TextUtils;

import com.calrorix.android.contacts.common.util.AppUtil;
import com.calrorix.android.contacts.netparser.NetEnv;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * http post request
 */
public class HttpPoster {
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");
    private static final boolean DEBUG = NetEnv.DEBUG;
    private static final String TAG = "mj";

    static class RetryInterceptor implements Interceptor {
        private int maxRetries;
        RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        // Repeats an unsuccessful request until the retry budget is used up
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            int retryCount = 0;
            Response response = chain.proceed(request);
            // maxRetries counts extra attempts, so with 4 a request that keeps failing is sent
            // five times and the last response is returned. An IOException from proceed is not
            // retried.
            while (!response.isSuccessful() && retryCount < maxRetries) {
                retryCount++;
                // The failed response is closed before the next attempt so its connection is
                // released.
                response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    }

    private static OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RetryInterceptor(4))
                            .readTimeout(10000, TimeUnit.MILLISECONDS)
                            .writeTimeout(10000, TimeUnit.MILLISECONDS)
                            .connectTimeout(10000, TimeUnit.MILLISECONDS)
                            .build();

    public static void post(String url, String jsonBody, HttpCallback callback) {
        Request.Builder reqBuilder = new Request.Builder();
        // The version header is added only when both its name and value are non-empty.
        if (!TextUtils.isEmpty(AppUtil.keyVerName()) && !TextUtils.isEmpty(AppUtil.keyVerValue())) {
            reqBuilder.addHeader(AppUtil.keyVerName(), AppUtil.keyVerValue());
        }
        Request request = reqBuilder.url(url).post(RequestBody.create(MEDIA_TYPE, jsonBody)).build();
        final Call call = client.newCall(request);
        try {
            // execute blocks until the response arrives, so post must not run on the Android main
            // thread.
            Response response = call.execute();
            // The callback takes ownership of the open response; without a callback it is closed
            // at once.
            if (callback != null) callback.onResponse(call, response);
            else response.close();
        } catch (IOException e) {
            if (callback != null) callback.onFailure(call, e);
        }
    }

}

/*
 * Gives the update module one shared OkHttp-based client. It posts a JSON request body and returns
 * the reply text, raw or wrapped in a ResponseEntity, and streams a URL's content into a file. A
 * failed post throws IOException, while a failed download is logged and reported as false.
 */
package com.valvario;

import com.calrorix.android.common.update.http.params.RequestParams;
import com.calrorix.android.common.update.http.response.ResponseEntity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The update module's HTTP client: posts the update check, fetches the files.
 */
public class HttpClientHolder {
    /**
     * A single instance is created when the class loads, and every caller shares it and its
     * connection pool.
     */
    private static final HttpClient client = new HttpClient();

    public static HttpClient getHttpClient() {
        return client;
    }

    public static class HttpClient {
        private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");
        /**
         * Connecting may take up to 10 seconds and each read up to 30 seconds before the call
         * fails with an exception.
         */
        private final OkHttpClient http = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

        /** The reply's text, in a ResponseEntity when that type is asked for; throws on a failed post. */
        public Object post(RequestParams params, Class<?> type) throws IOException {
            Request request = new Request.Builder().url(params.getUri())
                    .post(RequestBody.create(JSON, params.getBodyContent())).build();
            // try-with-resources closes the response, which releases its connection on every path,
            // including the throw below.
            try (Response response = http.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("update service answered " + response.code());
                }
                // string() reads the whole body into memory, so this suits short replies and not
                // downloads.
                String text = response.body().string();
                // Any other requested type, including null, gets the raw text.
                if (type != ResponseEntity.class) {
                    return text;
                }
                ResponseEntity entity = new ResponseEntity();
                entity.setResult(text);
                return entity;
            }
        }

        /** Saves what the URL gives to the file; false when it fails. */
        public boolean download(String url, File file) {
            try (Response response = http.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful()) {
                    return false;
                }
                // The parent directories are created first because Files.copy does not create
                // them.
                file.getParentFile().mkdirs();
                try (InputStream in = response.body().byteStream()) {
                    // REPLACE_EXISTING overwrites an earlier file at that path instead of failing.
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                return true;
            } catch (Exception e) {
                UpdateLog.logErrorWithThrowable("HttpClientHolder", "download " + url, e);
                return false;
            }
        }
    }
}

/*
 * Uploads one crash report on a worker thread. run opens a POST connection to
 * CrashReporter.errorTag and writes the JSON from the reporter's buildReportJson as the body. It
 * then reads only the response code. Errors are printed and the report is not retried.
 */
package com.valvario;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Runnable that opens an HTTP connection to the error endpoint and POSTs the crash report JSON.
 */
class CrashUploadTask implements Runnable {
    final CrashReporter reporter;
    final Exception exception;

    CrashUploadTask(CrashReporter reporter, Exception exception) {
        this.reporter = reporter;
        this.exception = exception;
    }

    @Override
    public void run() {
        URL url;

        HttpURLConnection urlConnection = null;
        DataOutputStream wr = null;
        try {
            // errorTag is read when the task runs, so a malformed value ends in the
            // MalformedURLException branch with nothing sent.
            url = new URL(CrashReporter.errorTag);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setConnectTimeout(50000);
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("charset", "utf-8");
            urlConnection.setUseCaches(false);

            wr = new DataOutputStream(urlConnection.getOutputStream());
            // The report JSON is built here, on the worker thread, only after the connection has
            // been set up.
            wr.write(reporter.buildReportJson(exception).getBytes());
            wr.flush();

            // just get response code. the content is not important.
            urlConnection.getResponseCode();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection disconnected on every path, including failed
            // ones.
            try {
                if (wr != null) {
                    wr.close();
                }
            } catch (IOException ignored) {
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}

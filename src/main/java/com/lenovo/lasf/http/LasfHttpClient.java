/*
 * Requests to the LASF server. Connect, contacts and apps sync, ASR log and anv take a
 * LasfHttpRequest, return a response object and fail with LasfHttpException. Update queries,
 * downloads, NLP queries, chat sync and the grey config and keyword queries work with strings or
 * JSON and may throw any Exception.
 */
package com.lenovo.lasf.http;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * The LASF server's HTTP API.
 */
public interface LasfHttpClient {

    LasfHttpResponse connect(LasfHttpRequest request) throws LasfHttpException;

    LasfHttpResponse syncContacts(LasfHttpRequest request) throws LasfHttpException;

    LasfHttpResponse syncApps(LasfHttpRequest request) throws LasfHttpException;

    LasfHttpResponse asrLog(LasfHttpRequest request) throws LasfHttpException;

    LasfHttpResponse anv(LasfHttpRequest request) throws LasfHttpException;

    String queryUpdate(String uri, String posts) throws Exception;

    void downloadFile(String uri, File outputFilePath) throws Exception;

    String downloadFile(String uri) throws Exception;

    String requestLasfNlp(String query) throws Exception;

    String requestLasfNlpWithToken(String query, String token) throws Exception;

    String requestLasfNlp(Map<String, String> args) throws Exception;

    String syncChat(String question, String answer, String engine) throws Exception;

    JSONObject queryGreyCfg() throws Exception;

    JSONObject queryKeywords(String key) throws Exception;
}

package com.calrorix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the text recognition SDK's servers, on loopback (the real ones can't be had).
 * POST /spam/cloud-check (form address, body, score): the cloud spam check; a body holding one
 * of the spam words it holds is spam of that word's category, with the word count as the weight
 * of the probability. ted_config.ini's [spam] url points the SDK here.
 * POST /number/query (the request's JSON, "number" in it): the number lookup service; it answers
 * {"code":0,"data":{item}} with the item it holds for the number, {"code":404} when it holds none.
 * POST /number/batch ({"requests":[request JSON]}): {"code":0,"data":[items]}, an item for each
 * number, with the number (only the number when it holds none). ted_config.ini's [number] url and batch_url point the SDK here.
 * POST /crash/report (a crash report's JSON): the crash collector; it keeps the reports
 * (ted_config.ini's [error] error).
 * POST /dot/upload (a JSON array of dots): the telemetry collector; it keeps the dots it gets.
 * POST /feedback (the feedback's JSON): the feedback service; it keeps a feedback with a "content"
 * and answers {"errorCode":0}, else {"errorCode":1,"errorMsg":"no content"} (ted_config.ini's
 * [feedback] url).
 * POST /update/check (the check's parameters as JSON): the update service; it answers
 * {"code":0,"data":{"index":N,"content":"{download,auto,update,remove:[file]}"}} with the files it
 * holds (name, path, md5, url, localExp, exp), N counting the files added; GET /update/file/NAME
 * gives a file's bytes. ted_config.ini's [update] url points the SDK here.
 * Run alone: java com.calrorix.server.TedServer PORT.
 */
public class TedServer {
    private final HttpServer server;
    private final List<String[]> spamWords = new ArrayList<>();
    private final List<JSONObject> dots = new ArrayList<>();
    private final Map<String, JSONObject> numbers = new HashMap<>();
    private final List<JSONObject> numberRequests = new ArrayList<>();
    private final List<JSONObject> crashes = new ArrayList<>();
    private final List<JSONObject> feedbacks = new ArrayList<>();
    private final List<JSONObject> updateFiles = new ArrayList<>();
    private final Map<String, byte[]> fileBytes = new HashMap<>();
    private final List<JSONObject> updateChecks = new ArrayList<>();

    public TedServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/spam/cloud-check", this::spamCheck);
        server.createContext("/dot/upload", this::dotUpload);
        server.createContext("/number/query", this::numberQuery);
        server.createContext("/number/batch", this::numberBatch);
        server.createContext("/crash/report", this::crashReport);
        server.createContext("/feedback", this::feedback);
        server.createContext("/update/check", this::updateCheck);
        server.createContext("/update/file/", this::updateFile);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new TedServer(args.length > 0 ? Integer.parseInt(args[0]) : 8793);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /** A word that marks a message as spam of that category and sub-category. */
    public void addSpamWord(String word, String category, String subCategory) {
        spamWords.add(new String[]{word, category, subCategory});
    }

    private void spamCheck(HttpExchange ex) throws IOException {
        Map<String, String> form = parseForm(readBody(ex.getRequestBody()));
        String body = form.getOrDefault("body", "");
        JSONObject reply = new JSONObject();
        String[] hit = null;
        int hits = 0;
        for (String[] w : spamWords) {
            if (body.contains(w[0])) {
                hits++;
                if (hit == null) hit = w;
            }
        }
        try {
            reply.put("status", "0");
            reply.put("spam", hit != null);
            reply.put("prob", hit == null ? 0.0 : 1.0 - 1.0 / (hits + 1));
            if (hit != null) {
                reply.put("category", hit[1]);
                reply.put("subCategory", hit[2]);
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        send(ex, 200, reply.toString());
    }

    /** The item (JSON) the lookup service gives for a number. */
    public synchronized void addNumber(String number, JSONObject item) {
        numbers.put(number, item);
    }

    /** The number lookups received so far. */
    public synchronized List<JSONObject> getNumberRequests() {
        return new ArrayList<>(numberRequests);
    }

    private void numberQuery(HttpExchange ex) throws IOException {
        try {
            JSONObject request = new JSONObject(readBody(ex.getRequestBody()));
            JSONObject item;
            synchronized (this) {
                numberRequests.add(request);
                item = numbers.get(request.optString("number"));
            }
            JSONObject reply = new JSONObject().put("code", item == null ? 404 : 0);
            if (item != null) reply.put("data", item);
            send(ex, 200, reply.toString());
        } catch (org.json.JSONException e) {
            send(ex, 400, "{\"code\":400}");
        }
    }

    private void numberBatch(HttpExchange ex) throws IOException {
        try {
            org.json.JSONArray requests = new JSONObject(readBody(ex.getRequestBody())).getJSONArray("requests");
            org.json.JSONArray data = new org.json.JSONArray();
            synchronized (this) {
                for (int i = 0; i < requests.length(); i++) {
                    JSONObject request = requests.getJSONObject(i);
                    numberRequests.add(request);
                    JSONObject item = numbers.get(request.optString("number"));
                    // a number it holds nothing for gets an item with the number alone
                    JSONObject answer = item == null ? new JSONObject() : new JSONObject(item.toString());
                    data.put(answer.put("number", request.optString("number")));
                }
            }
            send(ex, 200, new JSONObject().put("code", 0).put("data", data).toString());
        } catch (org.json.JSONException e) {
            send(ex, 400, "{\"code\":400}");
        }
    }

    /** The crash reports received so far. */
    public synchronized List<JSONObject> getCrashes() {
        return new ArrayList<>(crashes);
    }

    private void crashReport(HttpExchange ex) throws IOException {
        try {
            JSONObject report = new JSONObject(readBody(ex.getRequestBody()));
            synchronized (this) {
                crashes.add(report);
                notifyAll();
            }
            send(ex, 200, "{}");
        } catch (org.json.JSONException e) {
            send(ex, 400, "{}");
        }
    }

    /** Waits up to the timeout until that many crash reports are in. */
    public synchronized boolean awaitCrashes(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (crashes.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return crashes.size() >= count;
    }

    /** The dots uploaded so far. */
    public synchronized List<JSONObject> getDots() {
        return new ArrayList<>(dots);
    }

    private void dotUpload(HttpExchange ex) throws IOException {
        try {
            org.json.JSONArray array = new org.json.JSONArray(readBody(ex.getRequestBody()));
            synchronized (this) {
                for (int i = 0; i < array.length(); i++) dots.add(array.getJSONObject(i));
            }
            send(ex, 200, "{\"received\":" + array.length() + "}");
        } catch (org.json.JSONException e) {
            send(ex, 400, "{\"error\":\"not a JSON array\"}");
        }
    }

    /** The feedbacks kept so far. */
    public synchronized List<JSONObject> getFeedbacks() {
        return new ArrayList<>(feedbacks);
    }

    private void feedback(HttpExchange ex) throws IOException {
        try {
            JSONObject feedback = new JSONObject(readBody(ex.getRequestBody()));
            if (feedback.optString("content").isEmpty()) {
                send(ex, 200, "{\"errorCode\":1,\"errorMsg\":\"no content\"}");
                return;
            }
            synchronized (this) {
                feedbacks.add(feedback);
            }
            send(ex, 200, "{\"errorCode\":0}");
        } catch (org.json.JSONException e) {
            send(ex, 400, "{}");
        }
    }

    /**
     * A file the update service offers in a group (download, auto, update, remove), with its rules:
     * the local exp and the delay exp (null for none; the delay record's key is the file's name).
     */
    public synchronized void addUpdateFile(String group, String name, String path, String text, String localExp,
                                           String exp) throws Exception {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(bytes)) md5.append(String.format("%02x", b));
        fileBytes.put(name, bytes);
        JSONObject file = new JSONObject().put("group", group).put("name", name).put("path", path)
                .put("md5", md5).put("url", url("/update/file/" + name)).put("localExp", localExp);
        if (exp != null) file.put("exp", new JSONObject().put("key", name).put("exp", exp));
        updateFiles.add(file);
    }

    /** The update checks received so far (their parameters). */
    public synchronized List<JSONObject> getUpdateChecks() {
        return new ArrayList<>(updateChecks);
    }

    private void updateCheck(HttpExchange ex) throws IOException {
        try {
            JSONObject check = new JSONObject(readBody(ex.getRequestBody()));
            JSONObject content = new JSONObject();
            for (String group : new String[]{"download", "auto", "update", "remove"}) content.put(group, new org.json.JSONArray());
            int index;
            synchronized (this) {
                updateChecks.add(check);
                for (JSONObject file : updateFiles) content.getJSONArray(file.getString("group")).put(file);
                index = updateFiles.size();
            }
            JSONObject data = new JSONObject().put("index", index).put("content", content.toString());
            send(ex, 200, new JSONObject().put("code", 0).put("data", data).toString());
        } catch (org.json.JSONException e) {
            send(ex, 400, "{\"code\":400}");
        }
    }

    private void updateFile(HttpExchange ex) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = fileBytes.get(ex.getRequestURI().getPath().substring("/update/file/".length()));
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toString("UTF-8");
    }

    static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}

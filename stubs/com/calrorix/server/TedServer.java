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
 * POST /dot/upload (a JSON array of dots): the telemetry collector; it keeps the dots it gets.
 * Run alone: java com.calrorix.server.TedServer PORT.
 */
public class TedServer {
    private final HttpServer server;
    private final List<String[]> spamWords = new ArrayList<>();
    private final List<JSONObject> dots = new ArrayList<>();

    public TedServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/spam/cloud-check", this::spamCheck);
        server.createContext("/dot/upload", this::dotUpload);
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

package com.lenovo.speech.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/*
 * Stand-in for the speech recognition server (the peer of com.lenovo.speech.net.LasfClient and
 * HttpConnectUtil). It listens on loopback and takes one multipart POST per audio chunk: the
 * fields sessionid, packageid and over (or ixid, pidx and over inside a param-data JSON part) and
 * the audio in voice-data, 16 kHz 16-bit mono PCM. It puts each session's packets in packageid
 * order and answers each with JSON {status, rawText, rawType}: the text recognised from the
 * session's audio so far, "partial" until the packet marked over and every one before it came,
 * then "final". It serves the lasf framework (com.lenovo.lasf.speech.net.LasfClient) too: its
 * param-data may come as a form (name=value&...), its answers also carry nText, nConf, allDur and
 * asrDur, /lasf/connect registers it with a new uid, and its uploads (/lasf/sync/contacts,
 * /lasf/sync/app, /lasf/asr/log) are acknowledged and listed in getReceived as "path bytes".
 *
 * Its recogniser reads tones: each stretch of loud audio (at least 60 ms) is one symbol, the digit
 * d for a tone of (300 + 100 d) Hz, found by counting zero crossings.
 *
 * Run alone: java com.lenovo.speech.server.AsrServer [port] (8790 by default, the port of the
 * SERVER_ADDR_URI meta-data in the manifest).
 */
public class AsrServer implements Closeable {
    public static final int DEFAULT_PORT = 8790;
    private static final int RATE = 16000;
    private static final int FRAME = RATE / 50;
    private static final int LOUD_RMS = 1000;

    private final HttpServer server;
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private final AtomicLong uids = new AtomicLong();

    private static class Session {
        final TreeMap<Integer, byte[]> waiting = new TreeMap<>();
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        int next = 1;
        int last = -1;
    }

    public AsrServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        HttpHandler asr = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, asr(exchange));
            }
        };
        server.createContext("/lasf/asr", asr);
        server.createContext("/lasf/cloudasr", asr);
        // the lasf framework's registration: each call is given a new uid
        server.createContext("/lasf/connect", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                readAll(exchange.getRequestBody());
                answer(exchange, "{\"status\":\"success\",\"uid\":" + uids.incrementAndGet() + "}");
            }
        });
        // its uploads (contacts, apps, session logs) are taken and acknowledged
        HttpHandler upload = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(exchange.getRequestURI().getPath() + " " + readAll(exchange.getRequestBody()).length);
                answer(exchange, "{\"status\":\"success\",\"desc\":\"ok\",\"time\":" + System.currentTimeMillis() + "}");
            }
        };
        for (String path : new String[]{"/lasf/sync/contacts", "/lasf/sync/app", "/lasf/asr/log"}) {
            server.createContext(path, upload);
        }
        server.start();
    }

    public static void main(String[] args) throws IOException {
        new AsrServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
    }

    /** Base URL, e.g. http://127.0.0.1:8790. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The packets taken so far, in arrival order, as "sessionid/packageid/over" (uploads: "path bytes"). */
    public List<String> getReceived() {
        return new ArrayList<>(received);
    }

    /** Serves another path of the same server (the lasf framework's peers). */
    public void addHandler(String path, HttpHandler handler) {
        server.createContext(path, handler);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private String asr(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = parseMultipart(exchange);
        Map<String, String> fields = new HashMap<>();
        for (Map.Entry<String, byte[]> part : parts.entrySet()) {
            fields.put(part.getKey(), new String(part.getValue(), StandardCharsets.UTF_8));
        }
        if (fields.containsKey("param-data")) {
            try {
                String data = fields.get("param-data");
                JSONObject param = data.startsWith("{") ? new JSONObject(data) : formToJson(data);
                fields.put("sessionid", param.optString("ixid"));
                fields.put("packageid", param.optString("pidx"));
                fields.put("over", param.optString("over"));
            } catch (Exception e) {
                return result("failed", "invalid param-data", "final");
            }
        }
        String id = fields.get("sessionid");
        byte[] voice = parts.get("voice-data");
        int packageId;
        try {
            packageId = Integer.parseInt(fields.get("packageid"));
        } catch (Exception e) {
            return result("failed", "no packageid", "final");
        }
        boolean over = "1".equals(fields.get("over"));
        received.add(id + "/" + packageId + "/" + (over ? 1 : 0));

        String text;
        boolean complete;
        synchronized (sessions) {
            Session session = sessions.get(id);
            if (session == null) {
                session = new Session();
                sessions.put(id, session);
            }
            if (packageId >= session.next) {
                session.waiting.put(packageId, voice == null ? new byte[0] : voice);
            }
            if (over) {
                session.last = packageId;
            }
            while (session.waiting.containsKey(session.next)) {
                byte[] data = session.waiting.remove(session.next++);
                session.audio.write(data, 0, data.length);
            }
            complete = session.last > 0 && session.next > session.last;
            text = recognise(session.audio.toByteArray());
            if (complete) {
                sessions.remove(id);
            }
        }
        return result("success", text, complete ? "final" : "partial");
    }

    private static String result(String status, String rawText, String rawType) {
        Map<String, Object> json = new HashMap<>();
        json.put("status", status);
        json.put("rawText", rawText);
        json.put("rawType", rawType);
        // the lasf framework's reading of a final answer: the n-best texts, their confidence in
        // percent, and the time taken (not measured here)
        json.put("nText", new JSONArray(Collections.singletonList(rawText)));
        json.put("nConf", new JSONArray(Collections.singletonList(rawText.isEmpty() ? 0 : 100)));
        json.put("allDur", 0);
        json.put("asrDur", 0);
        return new JSONObject(json).toString();
    }

    /** A param-data part sent as a form, name=value&..., as the lasf framework's HttpClient path does. */
    private static JSONObject formToJson(String form) throws Exception {
        JSONObject json = new JSONObject();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                json.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return json;
    }

    /** One digit per tone: stretches of loud 20 ms frames, read by their zero crossings. */
    static String recognise(byte[] pcm) {
        StringBuilder text = new StringBuilder();
        int samples = pcm.length / 2;
        int runFrames = 0;
        int crossings = 0;
        int previous = 0;
        for (int frame = 0; frame * FRAME + FRAME <= samples; frame++) {
            double sum = 0;
            int frameCrossings = 0;
            for (int i = frame * FRAME; i < frame * FRAME + FRAME; i++) {
                int s = sample(pcm, i);
                sum += (double) s * s;
                if ((s >= 0) != (previous >= 0)) frameCrossings++;
                previous = s;
            }
            boolean loud = Math.sqrt(sum / FRAME) >= LOUD_RMS;
            if (loud) {
                runFrames++;
                crossings += frameCrossings;
            }
            boolean last = frame * FRAME + 2 * FRAME > samples;
            if ((!loud || last) && runFrames > 0) {
                if (runFrames >= 3) {
                    double hz = crossings / 2.0 / (runFrames * FRAME / (double) RATE);
                    long digit = Math.round((hz - 300) / 100);
                    text.append(Math.max(0, Math.min(9, digit)));
                }
                runFrames = 0;
                crossings = 0;
            }
        }
        return text.toString();
    }

    private static int sample(byte[] pcm, int index) {
        return (short) ((pcm[2 * index] & 0xff) | (pcm[2 * index + 1] << 8));
    }

    /** Splits a multipart/form-data body into its parts by name. */
    private static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> parts = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return parts;
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int contentStart = headersEnd + 4;
                byte[] content = new byte[Math.max(0, next - 2 - contentStart)];
                System.arraycopy(body, contentStart, content, 0, content.length);
                parts.put(name, content);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}

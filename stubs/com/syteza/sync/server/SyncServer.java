package com.syteza.sync.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the note sync server (the real service can't be had here): a small HTTP server on
 * loopback speaking the JSON messages of com.syteza.sync.msg. It keeps, per user, the texts and file
 * records devices upload (under guids it hands out) and answers getoplist with the ops that bring a
 * device level with what it keeps: uploads for what the device has new or newer, downloads for what
 * it lacks or has older, deletes both ways. The app finds it through the meta-data
 * com.syteza.sync.SERVER_URL (see url()).
 */
public class SyncServer {
    static class Item {
        String guid;
        int resType;
        String content = "";
        String etag = "";
        long timeStamp;
        boolean deleted;
        String objectName = "";
        String path = "";
        String refGuid = "";
    }

    static class Session {
        String userId;
        Set<String> seen = new HashSet<>();
        List<JSONObject> ops = new ArrayList<>();
    }

    private final Map<String, Map<String, Item>> store = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private HttpServer server;

    /** Run alone: listens on the port the manifest's meta-data names (8791). */
    public static void main(String[] args) throws IOException {
        System.out.println(new SyncServer().start(8791));
    }

    public String start() throws IOException {
        return start(0);
    }

    public synchronized String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** the texts and files kept for a user that are not deleted, by guid */
    public synchronized int liveCount(String userId) {
        int n = 0;
        for (Item it : items(userId).values()) {
            n += it.deleted ? 0 : 1;
        }
        return n;
    }

    private Map<String, Item> items(String userId) {
        Map<String, Item> m = store.get(userId);
        if (m == null) {
            m = new LinkedHashMap<>();
            store.put(userId, m);
        }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        JSONObject answer;
        try {
            JSONObject req = new JSONObject(read(ex.getRequestBody()));
            String name = ex.getRequestURI().getPath().substring(1);
            synchronized (this) {
                answer = answer(name, req);
            }
        } catch (Exception e) {
            answer = error(1002, "bad request " + e);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(String name, JSONObject req) throws JSONException {
        String userId = req.optString("userId");
        if (userId.isEmpty() || req.optString("token").isEmpty()) {
            return error(1101, "not signed in");
        }
        if ("check".equals(name)) {
            Session s = new Session();
            s.userId = userId;
            String sessionId = UUID.randomUUID().toString();
            sessions.put(sessionId, s);
            return ok().put("sessionId", sessionId).put("realm", "notes").put("fssId", "fss-" + userId);
        }
        Session session = sessions.get(req.optString("sessionId"));
        if (session == null || !session.userId.equals(userId)) {
            return error(1102, "no session");
        }
        Map<String, Item> items = items(userId);
        if ("getoplist".equals(name)) {
            return opList(session, items, req);
        }
        if (name.startsWith("upload") && name.contains("create")) {
            Item it = new Item();
            it.guid = UUID.randomUUID().toString();
            items.put(it.guid, it);
            return ok().put("guid", take(it, name, req)).put("luid", req.optString("luid"));
        }
        Item it = items.get(req.optString("guid"));
        if (it == null || it.deleted) {
            return error(1204, "no such item");
        }
        if (name.startsWith("upload")) {
            return ok().put("guid", take(it, name, req)).put("luid", req.optString("luid"));
        }
        JSONObject a = ok().put("guid", it.guid).put("timeStamp", it.timeStamp);
        if (it.resType == 1) {
            return a.put("content", it.content);
        }
        return a.put("content", new JSONObject().put("objectName", it.objectName).put("path", it.path).toString())
                .put("md5", it.etag);
    }

    private String take(Item it, String name, JSONObject req) {
        it.timeStamp = req.optLong("timeStamp");
        if (name.endsWith("text")) {
            it.resType = 1;
            it.content = req.optString("content");
            it.etag = md5(new String(Base64.getDecoder().decode(it.content), StandardCharsets.UTF_8));
        } else {
            it.resType = 0;
            it.objectName = req.optString("luid");
            it.path = req.optString("path");
            it.etag = req.optString("md5");
            it.refGuid = req.optString("remoteId");
        }
        return it.guid;
    }

    private JSONObject opList(Session s, Map<String, Item> items, JSONObject req) throws JSONException {
        JSONArray list = req.getJSONArray("mappings");
        for (int i = 0; i < list.length(); i++) {
            JSONObject m = list.getJSONObject(i);
            int resType = m.getInt("resType");
            int base = resType == 1 ? 0 : 6;
            String guid = m.optString("guid");
            String luid = m.optString("luid");
            boolean deleted = m.optInt("deleted") != 0;
            if (guid.isEmpty()) {
                if (!deleted) {
                    s.ops.add(op(base, luid, ""));
                }
                continue;
            }
            s.seen.add(guid);
            Item it = items.get(guid);
            if (it == null || it.deleted) {
                s.ops.add(op(base + 5, luid, guid));
            } else if (deleted) {
                it.deleted = true;
                s.ops.add(op(base + 2, luid, guid));
            } else if (!it.etag.equals(m.optString("etag"))) {
                long ts = m.optLong("timeStamp");
                if (ts > it.timeStamp) {
                    s.ops.add(op(base + 1, luid, guid).put("refGuid", it.refGuid));
                } else if (ts < it.timeStamp) {
                    s.ops.add(op(base + 4, luid, guid).put("fileMd5", it.etag));
                }
            }
        }
        if (req.getInt("pageNo") < req.getInt("totalPages")) {
            return ok().put("more", true);
        }
        for (Item it : items.values()) {
            if (!it.deleted && !s.seen.contains(it.guid)) {
                s.ops.add(op(it.resType == 1 ? 3 : 9, "", it.guid).put("fileMd5", it.etag));
            }
        }
        JSONArray ops = new JSONArray();
        for (JSONObject o : s.ops) {
            ops.put(o);
        }
        s.ops.clear();
        s.seen.clear();
        return ok().put("ops", ops);
    }

    private static JSONObject op(int type, String luid, String guid) throws JSONException {
        return new JSONObject().put("opType", type).put("luid", luid).put("guid", guid);
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("result", 0);
    }

    private static JSONObject error(int code, String msg) {
        try {
            return new JSONObject().put("result", code).put("msg", msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            bytes.write(buf, 0, n);
        }
        return bytes.toString("UTF-8");
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

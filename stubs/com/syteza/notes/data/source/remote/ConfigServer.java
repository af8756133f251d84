package com.syteza.notes.data.source.remote;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the remote config server (RemoteService, GET engine/config?name=NAME): a small HTTP
 * server on loopback that answers each name with the config JSON it holds, 404 for a name it does
 * not hold. The app finds it through the manifest meta-data com.syteza.notes.REMOTE_BASE_URL.
 * Run alone: java ConfigServer PORT [DIR], DIR holding one NAME.json file per config.
 */
public class ConfigServer {
    private final Map<String, String> configs = new ConcurrentHashMap<>();
    private ServerSocket socket;

    /** Holds json as the config answered for name. */
    public void put(String name, String json) {
        configs.put(name, json);
    }

    /** Listens on the port (0: any free one) and returns it. */
    public int start(int port) throws IOException {
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    answer(client);
                } catch (IOException e) {
                    // closed, or the client went away
                }
            }
        }, "ConfigServer");
        thread.setDaemon(true);
        thread.start();
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String[] request = String.valueOf(in.readLine()).split(" ");
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            // headers are not needed
        }
        String json = null;
        if (request.length > 1 && request[0].equals("GET") && request[1].startsWith("/engine/config?")) {
            for (String param : request[1].substring(request[1].indexOf('?') + 1).split("&")) {
                if (param.startsWith("name=")) {
                    json = configs.get(URLDecoder.decode(param.substring(5), "UTF-8"));
                }
            }
        }
        byte[] body = (json == null ? "{}" : json).getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(((json == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    public static void main(String[] args) throws Exception {
        ConfigServer server = new ConfigServer();
        File[] files = args.length > 1 ? new File(args[1]).listFiles((dir, name) -> name.endsWith(".json")) : null;
        for (File file : files == null ? new File[0] : files) {
            server.put(file.getName().substring(0, file.getName().length() - 5),
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        server.start(Integer.parseInt(args[0]));
        Thread.currentThread().join();
    }
}

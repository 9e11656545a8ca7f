/*
 * Stand-in for the IM server, which can't be had here: a small HTTP server on 127.0.0.1 (sockets,
 * Gson) that keeps its state in memory and computes every answer from it. Runs and tests start it
 * in-process on a free port; start() points the app's base-url setting at it. Requests are JSON posts
 * answered as {code, msg, data}; files are served with Range support. Not the JDK httpserver: it lower-cases
 * header names (Content-length), and Aria reads Content-Length and Content-Range by their exact names.
 */
package com.garmelio.stub;

import com.garmelio.imsdk.netty.model.GroupMember;
import com.garmelio.imsdk.netty.model.MsgBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import unnamed.AppSettings;

public final class ImServer {
    private final Gson gson = new Gson();
    private final ServerSocket server;

    public final Map<String, List<GroupMember>> groups = new ConcurrentHashMap<>();
    public final Map<String, Set<String>> admins = new ConcurrentHashMap<>();
    /** Read fp by "userId/targetId". */
    public final Map<String, String> readMarks = new ConcurrentHashMap<>();
    public final Set<String> deletedMessages = ConcurrentHashMap.newKeySet();
    public final List<MsgBean> messages = new CopyOnWriteArrayList<>();
    /** User profiles (ContactEntity's fields) by id. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Pending as "from/to". */
    public final Set<String> applications = ConcurrentHashMap.newKeySet();
    /** Served files by path, such as "files/a.pdf". */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Pause after each 64 KB served. */
    public volatile int fileChunkDelayMs;

    private ImServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ExecutorService pool = Executors.newCachedThreadPool();
        pool.execute(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    pool.execute(() -> handle(socket));
                }
            } catch (IOException e) {
                // stopped
            }
        });
    }

    public static ImServer start() throws IOException {
        ImServer imServer = new ImServer();
        AppSettings.getInstance().setBaseUrl(imServer.url());
        return imServer;
    }

    public String url() { return "http://127.0.0.1:" + server.getLocalPort(); }

    public void stop() {
        try {
            server.close();
        } catch (IOException e) {
            // closed
        }
    }

    /** Answers the connection's one request. */
    private void handle(Socket socket) {
        try (socket; InputStream in = new BufferedInputStream(socket.getInputStream()); OutputStream out = socket.getOutputStream()) {
            String path = line(in).split("[ ?]")[1].substring(1);
            Map<String, String> headers = new HashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                headers.put(h.substring(0, h.indexOf(':')).toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            }
            if (path.startsWith("files/")) {
                serveFile(out, path, headers.get("range"));
                return;
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            Map<String, Object> answer;
            try {
                answer = Map.of("code", 0, "data", answer(path, gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class)));
            } catch (RuntimeException e) {
                answer = Map.of("code", 1, "msg", String.valueOf(e.getMessage()));
            }
            reply(out, 200, gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // client gone
        }
    }

    private static String line(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c > 0 && c != '\n'; c = in.read()) {
            line.append((char) c);
        }
        return line.toString().trim();
    }

    private Object answer(String path, JsonObject body) {
        switch (path) {
            case "group/admins": {
                String groupId = body.get("groupId").getAsString();
                Set<String> ids = admins.getOrDefault(groupId, Set.of());
                return groups.getOrDefault(groupId, List.of()).stream().filter(m -> ids.contains(m.getUserId())).collect(Collectors.toList());
            }
            case "group/setAdmin": {
                String groupId = body.get("groupId").getAsString();
                Set<String> ids = admins.computeIfAbsent(groupId, k -> new LinkedHashSet<>());
                for (JsonElement id : body.getAsJsonArray("userIds")) {
                    if (body.get("admin").getAsBoolean()) {
                        ids.add(id.getAsString());
                    } else {
                        ids.remove(id.getAsString());
                    }
                }
                return true;
            }
            case "message/read":
                readMarks.put(body.get("userId").getAsString() + "/" + body.get("targetId").getAsString(), body.get("fp").getAsString());
                return true;
            case "message/delete":
                for (JsonElement fp : body.getAsJsonArray("fps")) {
                    deletedMessages.add(fp.getAsString());
                }
                return true;
            case "message/send":
                messages.add(gson.fromJson(body, MsgBean.class));
                return true;
            case "file/upload": {
                String filePath = "files/" + UUID.randomUUID() + "_" + body.get("name").getAsString();
                files.put(filePath, Base64.getDecoder().decode(body.get("data").getAsString()));
                return filePath;
            }
            case "friend/detail": {
                JsonObject user = users.get(body.get("friendUserUid").getAsString());
                if (user == null) {
                    throw new IllegalArgumentException("no such user");
                }
                return user;
            }
            case "friend/apply":
                return applications.add(body.get("userUid").getAsString() + "/" + body.get("friendUserUid").getAsString());
            default:
                throw new IllegalArgumentException("unknown api " + path);
        }
    }

    private void serveFile(OutputStream out, String path, String range) throws IOException {
        byte[] file = files.get(path);
        if (file == null) {
            reply(out, 404, new byte[0]);
            return;
        }
        int start = 0;
        int end = file.length - 1;
        String extra = "Accept-Ranges: bytes\r\n";
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            start = Integer.parseInt(parts[0]);
            if (!parts[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(parts[1]));
            }
            extra += "Content-Range: bytes " + start + "-" + end + "/" + file.length + "\r\n";
        }
        head(out, range == null ? 200 : 206, extra, end + 1 - start);
        for (int off = start; off <= end; off += 65536) {
            out.write(file, off, Math.min(65536, end + 1 - off));
            out.flush();
            try {
                Thread.sleep(fileChunkDelayMs);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
    }

    private static void head(OutputStream out, int status, String extra, int length) throws IOException {
        out.write(("HTTP/1.1 " + status + " X\r\nContent-Length: " + length + "\r\nConnection: close\r\n" + extra + "\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
    }

    private static void reply(OutputStream out, int status, byte[] bytes) throws IOException {
        head(out, status, "Content-Type: application/json\r\n", bytes.length);
        out.write(bytes);
    }
}

/*
 * Stand-in for the IM server, which can't be had here: a small HTTP server on 127.0.0.1 (JDK httpserver,
 * Gson) that keeps its state in memory and computes every answer from it. Runs and tests start it
 * in-process on a free port; start() points the app's base-url setting at it. Requests are JSON posts
 * answered as {code, msg, data}; files are served with Range support.
 */
package com.garmelio.stub;

import com.garmelio.imsdk.netty.model.GroupMember;
import com.garmelio.imsdk.netty.model.MsgBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import unnamed.AppSettings;

public final class ImServer {
    private final Gson gson = new Gson();
    private final HttpServer server;

    /** Members of each group, by group id. */
    public final Map<String, List<GroupMember>> groups = new ConcurrentHashMap<>();
    /** Admin user ids of each group, by group id. */
    public final Map<String, Set<String>> admins = new ConcurrentHashMap<>();
    /** Last read message fp, by "userId/targetId". */
    public final Map<String, String> readMarks = new ConcurrentHashMap<>();
    /** Fps of the messages deleted by their users. */
    public final Set<String> deletedMessages = ConcurrentHashMap.newKeySet();
    /** Messages sent to the server, in order. */
    public final List<MsgBean> messages = new CopyOnWriteArrayList<>();
    /** Profiles of the users as their friends see them (ContactEntity's fields), by user id. */
    public final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    /** Pending friend applications as "fromUserId/toUserId". */
    public final Set<String> applications = ConcurrentHashMap.newKeySet();
    /** Files served under /files/, by path (such as "files/a.pdf"), uploads too. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private ImServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free port and points the app at it. */
    public static ImServer start() throws IOException {
        ImServer imServer = new ImServer();
        AppSettings.getInstance().setBaseUrl(imServer.url());
        return imServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.startsWith("files/")) {
                serveFile(ex, path);
                return;
            }
            JsonObject body = gson.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
            Object data = answer(path, body);
            reply(ex, 200, gson.toJson(Map.of("code", 0, "msg", "ok", "data", data)).getBytes(StandardCharsets.UTF_8));
        } catch (IllegalArgumentException e) {
            reply(ex, 200, gson.toJson(Map.of("code", 1, "msg", String.valueOf(e.getMessage()))).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            reply(ex, 500, new byte[0]);
        }
    }

    private Object answer(String path, JsonObject body) {
        switch (path) {
            case "group/admins": {
                String groupId = body.get("groupId").getAsString();
                List<GroupMember> list = new ArrayList<>();
                for (String id : admins.getOrDefault(groupId, Set.of())) {
                    for (GroupMember member : groups.getOrDefault(groupId, List.of())) {
                        if (member.getUserId().equals(id)) {
                            list.add(member);
                        }
                    }
                }
                return list;
            }
            case "group/setAdmin": {
                String groupId = body.get("groupId").getAsString();
                Set<String> set = admins.computeIfAbsent(groupId, k -> new LinkedHashSet<>());
                for (JsonElement id : body.getAsJsonArray("userIds")) {
                    if (body.get("admin").getAsBoolean()) {
                        set.add(id.getAsString());
                    } else {
                        set.remove(id.getAsString());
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
                String file = "files/" + UUID.randomUUID() + "_" + body.get("name").getAsString();
                files.put(file, Base64.getDecoder().decode(body.get("data").getAsString()));
                return file;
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

    /** Sends the file, or the byte range the Range header asks for. */
    private void serveFile(HttpExchange ex, String path) throws IOException {
        byte[] file = files.get(path);
        if (file == null) {
            reply(ex, 404, new byte[0]);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0;
        int end = file.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            start = Integer.parseInt(parts[0]);
            if (!parts[1].isEmpty()) {
                end = Math.min(end, Integer.parseInt(parts[1]));
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + file.length);
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        byte[] part = java.util.Arrays.copyOfRange(file, start, end + 1);
        reply(ex, range == null ? 200 : 206, part);
    }

    private void reply(HttpExchange ex, int status, byte[] bytes) throws IOException {
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

package com.cw.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stand-in for the app server at Constants.URL and for the intranet file server its myConfig
 * names (this same server). It serves the organisation, groups, update.json, mourning.json and the
 * agreement pages from the files in data/, and keeps what is uploaded in memory. One request at a
 * time (HttpServer's own dispatcher thread). README lists the endpoints and the JSON they return.
 */
public class AppServer {

    private final HttpServer server;
    private final JsonObject org = JsonParser.parseString(new String(data("org.json"), UTF_8)).getAsJsonObject();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> overrides = new HashMap<>();
    private final JsonArray attachments = new JsonArray();
    private int nextId = 1;

    private AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                send(exchange, 500, "application/json;charset=utf-8", fail(500, String.valueOf(e)).toString().getBytes(UTF_8));
            }
        });
        server.start();
    }

    /** Starts the server on the port (0 = any free one); getPort() tells which. */
    public static AppServer start(int port) throws IOException {
        return new AppServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Replaces "update.json", "mourning.json" or myConfig's "LOCAL_SERVER"; null or "" brings back the shipped one. */
    public synchronized void set(String name, String json) {
        if (json == null || json.isEmpty()) {
            overrides.remove(name);
        } else {
            overrides.put(name, json);
        }
    }

    /** Port: the first argument, else -Dappserver.port (for exec:java), else 8080. */
    public static void main(String[] args) throws IOException {
        AppServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("appserver.port", 8080));
        System.out.println("App server stand-in on http://127.0.0.1:" + s.getPort());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = ex.getRequestHeaders().getFirst("Host");
        String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = type != null && type.startsWith("multipart/");
        List<Object[]> parts = multipart ? parts(type, body) : new ArrayList<>();
        Map<String, String> form = multipart ? fields(parts) : form(new String(body, UTF_8));
        String token = form.containsKey("token") ? form.get("token") : ex.getRequestHeaders().getFirst("token");
        JsonObject user = user("token", token);
        JsonObject reply;
        int status = 200;
        if (path.equals("/xy.html") || path.equals("/zc.html")) {
            send(ex, 200, "text/html;charset=utf-8", data(path.substring(1)));
            return;
        } else if (path.startsWith("/download/apk/")) {
            String name = path.substring("/download/apk/".length());
            if (!name.endsWith(".json")) {
                byte[] apk = data(name);
                send(ex, apk == null ? 404 : 200, "application/vnd.android.package-archive", apk == null ? new byte[0] : apk);
                return;
            }
            byte[] shipped = data(name);
            if (!overrides.containsKey(name) && shipped == null) {
                send(ex, 404, "application/json;charset=utf-8", new byte[0]);
                return;
            }
            String json = overrides.containsKey(name) ? overrides.get(name) : new String(shipped, UTF_8);
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            if (o.has("DownloadUrl") && o.get("DownloadUrl").getAsString().startsWith("/")) {
                o.addProperty("DownloadUrl", base + o.get("DownloadUrl").getAsString());
            }
            reply = o;
        } else if (path.startsWith("/admin/")) {
            set(path.substring("/admin/".length()), new String(body, UTF_8));
            reply = ok("操作成功");
        } else if (path.startsWith("/upload/")) {
            byte[] file = files.get(path.substring(1));
            send(ex, file == null ? 404 : 200, "application/octet-stream", file == null ? new byte[0] : file);
            return;
        } else if (path.startsWith("/preview/fastdfs/")) {
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String serverToken = path.contains("/download/") ? query.get("serverToken") : form.get("serverToken");
            if (user("serverToken", serverToken) == null) {
                reply = fail(401, "serverToken无效");
            } else if (path.equals("/preview/fastdfs/download/file")) {
                byte[] file = files.get(query.get("filePath"));
                if (file != null) {
                    send(ex, 200, "application/octet-stream", file);
                    return;
                }
                reply = fail(404, "文件不存在");
            } else {
                JsonArray stored = store(parts, "group1/M00/", null);
                if (stored.size() == 0) {
                    reply = fail(400, "未选择文件");
                } else {
                    reply = ok("上传成功");
                    reply.add("data", path.endsWith("/batch") ? stored : stored.get(0));
                }
            }
        } else if (!path.startsWith("/api/sys/")) {
            reply = fail(status = 404, "接口不存在");
        } else if (user == null) {
            reply = fail(401, "登录已失效，请重新登录");
        } else if (path.equals("/api/sys/localconfig/myConfig")) {
            JsonObject config = new JsonObject();
            config.addProperty("LOCAL_SERVER", overrides.containsKey("LOCAL_SERVER") ? overrides.get("LOCAL_SERVER") : base);
            config.addProperty("LOCAL_SERVER_TOKEN", user.get("serverToken").getAsString());
            reply = ok("操作成功");
            reply.add("config", config);
        } else if (path.equals("/api/sys/attachment/save")) {
            JsonElement posted = JsonParser.parseString(new String(body, UTF_8));
            if (!posted.isJsonArray()) {
                reply = fail(400, "数据格式错误");
            } else {
                JsonArray saved = new JsonArray();
                for (JsonElement e : posted.getAsJsonArray()) {
                    JsonObject record = e.getAsJsonObject().deepCopy();
                    record.addProperty("id", String.valueOf(nextId++));
                    saved.add(record);
                }
                attachments.addAll(saved);
                reply = ok("保存成功");
                reply.add("attachments", saved);
            }
        } else if (path.equals("/api/sys/attachment/upload") || path.equals("/api/sys/attachment/uploadBatch")
                || path.equals("/api/sys/user/uploadProfile") || path.equals("/api/sys/user/setAutograph")) {
            JsonArray stored = store(parts, "upload/", base);
            if (stored.size() == 0) {
                reply = fail(400, "未选择文件");
            } else if (path.endsWith("uploadProfile")) {
                user.add("photo", stored.get(0).getAsJsonObject().get("filePath"));
                reply = ok("上传成功");
                reply.add("profile", user.get("photo"));
            } else if (path.endsWith("setAutograph")) {
                user.add("autograph", stored.get(0).getAsJsonObject().get("filePath"));
                reply = ok("上传成功");
                reply.add("autograph", stored.get(0));
            } else {
                attachments.addAll(stored);
                reply = ok("上传成功");
                reply.add("attachments", stored);
            }
        } else if (path.equals("/api/sys/deptUserTree/list")) {
            String deptId = form.get("deptId") == null ? "" : form.get("deptId");
            if (!deptId.isEmpty() && find("depts", "id", deptId) == null) {
                reply = fail(404, "部门不存在");
            } else {
                JsonArray list = new JsonArray();
                for (JsonElement e : org.getAsJsonArray("depts")) {
                    JsonObject d = e.getAsJsonObject();
                    if (d.get("parentId").getAsString().equals(deptId)) {
                        list.add(node(d.get("id"), d.get("label"), "", false, 1));
                    }
                }
                for (JsonElement e : org.getAsJsonArray("users")) {
                    JsonObject u = e.getAsJsonObject();
                    if (u.get("deptId").getAsString().equals(deptId)) {
                        list.add(node(u.get("userId"), u.get("chineseName"), photo(base, u), true, 2));
                    }
                }
                reply = ok("操作成功");
                reply.add("list", list);
            }
        } else if (path.equals("/api/sys/group/list")) {
            JsonArray list = new JsonArray();
            for (JsonElement e : org.getAsJsonArray("groups")) {
                JsonObject g = new JsonObject();
                g.add("groupId", e.getAsJsonObject().get("groupId"));
                g.add("groupName", e.getAsJsonObject().get("groupName"));
                list.add(g);
            }
            reply = ok("操作成功");
            reply.add("list", list);
        } else if (path.equals("/api/sys/group/groupUser")) {
            JsonObject group = find("groups", "groupId", form.get("groupId"));
            if (group == null) {
                reply = fail(404, "群组不存在");
            } else {
                JsonArray list = new JsonArray();
                for (JsonElement id : group.getAsJsonArray("userIds")) {
                    JsonObject u = find("users", "userId", id.getAsString());
                    JsonObject m = new JsonObject();
                    m.add("userId", u.get("userId"));
                    m.add("chineseName", u.get("chineseName"));
                    m.addProperty("photo", photo(base, u));
                    list.add(m);
                }
                reply = ok("操作成功");
                reply.add("list", list);
            }
        } else {
            reply = fail(status = 404, "接口不存在");
        }
        send(ex, status, "application/json;charset=utf-8", reply.toString().getBytes(UTF_8));
    }

    /** Keeps each file part under prefix + a new id + its extension; returns their records. */
    private JsonArray store(List<Object[]> parts, String prefix, String base) {
        JsonArray records = new JsonArray();
        for (Object[] part : parts) {
            String name = (String) part[1];
            if (name == null) {
                continue;
            }
            byte[] data = (byte[]) part[2];
            String id = String.valueOf(nextId++);
            String path = prefix + id + (name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : "");
            files.put(path, data);
            JsonObject record = new JsonObject();
            record.addProperty("id", id);
            record.addProperty("name", name);
            record.addProperty("filePath", path);
            record.addProperty("size", data.length);
            if (base != null) {
                record.addProperty("url", base + "/" + path);
            }
            records.add(record);
        }
        return records;
    }

    /** A user's photo as a full URL, or "" when none was uploaded. */
    private static String photo(String base, JsonObject user) {
        String photo = user.get("photo").getAsString();
        return photo.isEmpty() ? "" : base + "/" + photo;
    }

    private static JsonObject node(JsonElement id, JsonElement label, String icon, boolean leaf, int type) {
        JsonObject o = new JsonObject();
        o.add("id", id);
        o.add("label", label);
        o.addProperty("icon", icon);
        o.addProperty("leaf", leaf);
        o.addProperty("type", type);
        return o;
    }

    private JsonObject user(String key, String value) {
        return value == null || value.isEmpty() ? null : find("users", key, value);
    }

    private JsonObject find(String array, String key, String value) {
        for (JsonElement e : org.getAsJsonArray(array)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok(String msg) {
        return fail(0, msg);
    }

    private static JsonObject fail(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    /** The parts of a multipart/form-data body, each {field name, file name or null, bytes}. */
    private static List<Object[]> parts(String type, byte[] body) {
        List<Object[]> parts = new ArrayList<>();
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        for (String chunk : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int end = chunk.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String head = new String(chunk.substring(0, end).getBytes(ISO_8859_1), UTF_8);
            String data = chunk.substring(end + 4, chunk.endsWith("\r\n") ? chunk.length() - 2 : chunk.length());
            parts.add(new Object[]{attribute(head, "name"), attribute(head, "filename"), data.getBytes(ISO_8859_1)});
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> fields(List<Object[]> parts) {
        Map<String, String> fields = new HashMap<>();
        for (Object[] part : parts) {
            if (part[1] == null) {
                fields.put((String) part[0], new String((byte[]) part[2], UTF_8));
            }
        }
        return fields;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static byte[] data(String name) {
        try (InputStream in = AppServer.class.getResourceAsStream("data/" + name)) {
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

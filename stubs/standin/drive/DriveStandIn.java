/*
 * Stand-in for Google Drive, a server this project can't have: a small Drive v3 server on loopback (127.0.0.1, on a port
 * the run picks) answering the calls DriveBackupHelper makes through the real Drive client: files.list with its q (clauses
 * "field = 'value'" and "trashed = false" joined by "and"), orderBy ("field [desc]", ...) and fields; files.create of a
 * metadata-only file (the folder) and of a resumable media upload (what the client sends by default); files.get with
 * alt=media (404 for an unknown id); files.delete. It keeps each file's metadata and real bytes in memory, and every call
 * needs a Bearer token. Plain Java on the JDK's com.sun.net.httpserver, which Android lacks: it runs only on this host
 * (under Robolectric the JVM's classes are there). main starts it alone and prints the root URL for the preference
 * "drive_root_url".
 */
package standin.drive;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class DriveStandIn {
    private static final DateTimeFormatter RFC3339 = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final HttpServer server;
    private final Map<String, JsonObject> files = new LinkedHashMap<>();
    private final Map<String, byte[]> contents = new HashMap<>();
    private final Map<String, JsonObject> uploadMetadata = new HashMap<>();
    private final Map<String, ByteArrayOutputStream> uploadBytes = new HashMap<>();
    private int nextId = 1;

    private DriveStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            try {
                synchronized (this) {
                    handle(exchange);
                }
            } catch (Exception e) {
                send(exchange, 500, error(500, String.valueOf(e)));
            }
        });
    }

    public static DriveStandIn start() throws IOException {
        DriveStandIn drive = new DriveStandIn();
        drive.server.start();
        return drive;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Drive stand-in at " + start().rootUrl());
    }

    /** The root URL the Drive client takes in place of https://www.googleapis.com/. */
    public String rootUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The stored files' metadata, in creation order. */
    public synchronized List<JsonObject> files() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject file : files.values()) {
            list.add(file.deepCopy());
        }
        return list;
    }

    public synchronized byte[] content(String id) {
        return contents.get(id);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty Bearer token is accepted here, unlike Drive, which checks the token and
        // answers 401 for one it does not accept.
        if (auth == null || !auth.startsWith("Bearer ") || auth.length() == 7) {
            send(exchange, 401, error(401, "Request is missing required authentication credential."));
            return;
        }
        byte[] body = readBody(exchange);
        if (path.equals("/drive/v3/files") && method.equals("GET")) {
            sendJson(exchange, 200, list(query.get("q"), query.get("orderBy"), query.get("fields")));
        } else if (path.equals("/drive/v3/files") && method.equals("POST")) {
            sendJson(exchange, 200, project(create(json(body), new byte[0], false), query.get("fields")));
        } else if (path.equals("/upload/drive/v3/files") && method.equals("POST") && "resumable".equals(query.get("uploadType"))) {
            String session = "u" + nextId++;
            uploadMetadata.put(session, json(body));
            uploadBytes.put(session, new ByteArrayOutputStream());
            exchange.getResponseHeaders().set("Location", rootUrl() + "upload/drive/v3/files?uploadType=resumable&upload_id=" + session);
            send(exchange, 200, new byte[0]);
        } else if (path.equals("/upload/drive/v3/files") && method.equals("PUT") && uploadBytes.containsKey(query.get("upload_id"))) {
            upload(exchange, query, body);
        } else if (path.startsWith("/drive/v3/files/") && files.containsKey(path.substring(16))) {
            String id = path.substring(16);
            if (method.equals("DELETE")) {
                // Only this one entry is removed, unlike Drive, where deleting a folder also
                // deletes the descendants the user owns.
                files.remove(id);
                contents.remove(id);
                send(exchange, 204, null);
            } else if (method.equals("GET") && "media".equals(query.get("alt"))) {
                // Only alt=media is answered here: a files.get without it gets 405, unlike Drive,
                // which returns the file's metadata. Updates (PATCH) also get 405, while Drive
                // supports files.update.
                send(exchange, 200, contents.get(id));
            } else {
                send(exchange, 405, error(405, "Method not allowed: " + method));
            }
        } else if (path.startsWith("/drive/v3/files/")) {
            send(exchange, 404, error(404, "File not found: " + path.substring(16) + "."));
        } else {
            send(exchange, 404, error(404, "Not found: " + method + " " + path));
        }
    }

    /** One chunk of a resumable upload; its Content-Range ends in the total length ("*" while unknown). */
    private void upload(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
        String session = query.get("upload_id");
        ByteArrayOutputStream received = uploadBytes.get(session);
        received.write(body);
        String range = exchange.getRequestHeaders().getFirst("Content-Range");
        String total = range == null ? String.valueOf(received.size()) : range.substring(range.indexOf('/') + 1);
        if (!total.equals("*") && Long.parseLong(total) == received.size()) {
            uploadBytes.remove(session);
            sendJson(exchange, 200, project(create(uploadMetadata.remove(session), received.toByteArray(), true), query.get("fields")));
        } else {
            if (received.size() > 0) {
                exchange.getResponseHeaders().set("Range", "bytes=0-" + (received.size() - 1));
            }
            send(exchange, 308, new byte[0]);
        }
    }

    /**
     * Parents named in the metadata are kept but never checked here, whereas Drive rejects a
     * parent id it cannot find.
     */
    private JsonObject create(JsonObject metadata, byte[] bytes, boolean hasContent) {
        JsonObject file = metadata.deepCopy();
        String id = "f" + nextId++;
        String now = RFC3339.format(Instant.ofEpochMilli(System.currentTimeMillis()));
        file.addProperty("kind", "drive#file");
        file.addProperty("id", id);
        if (!file.has("name")) {
            file.addProperty("name", "Untitled");
        }
        if (!file.has("mimeType")) {
            file.addProperty("mimeType", hasContent ? "application/octet-stream" : "application/vnd.google-apps.unknown");
        }
        file.addProperty("trashed", false);
        file.addProperty("createdTime", now);
        file.addProperty("modifiedTime", now);
        if (hasContent) {
            // Drive sends int64 values as JSON strings
            file.addProperty("size", String.valueOf(bytes.length));
        }
        files.put(id, file);
        contents.put(id, bytes);
        return file;
    }

    /**
     * Every match is returned in one answer, unlike Drive, which pages results through pageSize,
     * pageToken and nextPageToken. orderBy compares values as plain strings.
     */
    private JsonObject list(String q, String orderBy, String fields) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject file : files.values()) {
            if (matches(file, q)) {
                found.add(file);
            }
        }
        if (orderBy != null) {
            Comparator<JsonObject> order = null;
            for (String key : orderBy.split(",")) {
                String[] parts = key.trim().split("\\s+");
                Comparator<JsonObject> one = Comparator.comparing(f -> f.has(parts[0]) ? f.get(parts[0]).getAsString() : "");
                if (parts.length > 1 && parts[1].equalsIgnoreCase("desc")) {
                    one = one.reversed();
                }
                order = order == null ? one : order.thenComparing(one);
            }
            found.sort(order);
        }
        JsonArray array = new JsonArray();
        String fileFields = subFields(fields, "files");
        for (JsonObject file : found) {
            array.add(project(file, fileFields));
        }
        JsonObject result = new JsonObject();
        result.add("files", array);
        return result;
    }

    /** Every "field = value" clause of q, joined by "and", must hold; values are 'quoted strings' or true/false. */
    private static boolean matches(JsonObject file, String q) {
        if (q == null || q.trim().isEmpty()) {
            return true;
        }
        for (String clause : q.split("\\s+and\\s+")) {
            String[] parts = clause.split("=", 2);
            if (parts.length != 2) {
                throw new IllegalArgumentException("Invalid Value: q " + q);
            }
            String field = parts[0].trim();
            String value = parts[1].trim();
            if (value.startsWith("'") && value.endsWith("'") && value.length() >= 2) {
                value = value.substring(1, value.length() - 1).replace("\\'", "'");
            }
            JsonElement actual = file.get(field);
            if (actual == null || !actual.getAsString().equals(value)) {
                return false;
            }
        }
        return true;
    }

    /** Keeps the fields named (a comma list; "name(sub, ...)" nests); with none named, Drive's default fields. */
    private static JsonObject project(JsonObject file, String fields) {
        JsonObject out = new JsonObject();
        List<String> names = new ArrayList<>();
        if (fields == null || fields.trim().isEmpty()) {
            names.add("kind");
            names.add("id");
            names.add("name");
            names.add("mimeType");
        } else {
            for (String name : splitTop(fields)) {
                names.add(name.contains("(") ? name.substring(0, name.indexOf('(')).trim() : name);
            }
        }
        for (String name : names) {
            if (file.has(name)) {
                out.add(name, file.get(name).deepCopy());
            }
        }
        return out;
    }

    /** The part of "a, files(x, y)" inside files(...). */
    private static String subFields(String fields, String name) {
        if (fields == null) {
            return null;
        }
        for (String part : splitTop(fields)) {
            if (part.startsWith(name + "(") && part.endsWith(")")) {
                return part.substring(name.length() + 1, part.length() - 1);
            }
        }
        return null;
    }

    private static List<String> splitTop(String fields) {
        List<String> parts = new ArrayList<>();
        int depth = 0;
        StringBuilder current = new StringBuilder();
        for (char c : fields.toCharArray()) {
            if (c == ',' && depth == 0) {
                parts.add(current.toString().trim());
                current.setLength(0);
                continue;
            }
            depth += c == '(' ? 1 : c == ')' ? -1 : 0;
            current.append(c);
        }
        parts.add(current.toString().trim());
        return parts;
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        return in.readAllBytes();
    }

    private static JsonObject json(byte[] body) {
        return body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonObject out = new JsonObject();
        out.add("error", error);
        return out.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, code, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        if (body != null && body.length > 0 && !exchange.getResponseHeaders().containsKey("Content-Type")) {
            exchange.getResponseHeaders().set("Content-Type", code >= 400 ? "application/json; charset=UTF-8" : "application/octet-stream");
        }
        exchange.sendResponseHeaders(code, body == null || body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null && body.length > 0) {
                out.write(body);
            }
        }
    }
}

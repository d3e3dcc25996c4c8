// Stand-in replacement of the Bolla app's REST server, for running and testing here (the real server
// can't be had). HTTP side: JDK HttpServer, request parsing, JSON replies and the stored images.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Serves the app's API under /api/v2/ and uploaded images at their paths; all data in memory. */
public final class StubServer {

    static final String API_PREFIX = "/api/v2/";
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern PART_NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Store store = new Store();
    private static volatile StubServer latest;

    /** Runs the server until the process is killed; optional argument: the port (default 8114). */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8114);
        System.out.println(server.getBaseUrl());
    }

    /** Starts a server on 127.0.0.1:port (0 = a free port). */
    public static StubServer start(int port) throws IOException {
        return latest = new StubServer(port);
    }

    /** The server started last in this JVM (the one the app in a test talks to), or null. */
    public static StubServer latest() {
        return latest;
    }

    /** Adds a legacy Parse account (username, password, email) that must migrate on its first sign-in. */
    public void importParseUser(String username, String password, String email) {
        store.importParseUser(username, password, email);
    }

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The address to put in the app's "bolla.server.url", e.g. "http://127.0.0.1:8114/". */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** One request as the store sees it: verb, path segments after /api/v2/, params, auth header, uploaded file. */
    static final class Req {
        final String method;
        final String[] seg;
        final Map<String, List<String>> params;
        final String auth;
        final byte[] file;

        Req(String method, String[] seg, Map<String, List<String>> params, String auth, byte[] file) {
            this.method = method;
            this.seg = seg;
            this.params = params;
            this.auth = auth;
            this.file = file;
        }

        /** True if the verb matches and the path matches the pattern ("*" = any one segment). */
        boolean is(String verb, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(verb) || p.length != seg.length) return false;
            for (int i = 0; i < p.length; i++) {
                if (!p[i].equals("*") && !p[i].equals(seg[i])) return false;
            }
            return true;
        }

        /** Path segment i as a number; -1 when it is not one (so no object is found). */
        int num(int i) {
            try {
                return Integer.parseInt(seg[i].trim());
            } catch (RuntimeException e) {
                return -1;
            }
        }

        String p(String key) {
            List<String> v = params.get(key);
            return v == null || v.isEmpty() ? null : v.get(0);
        }

        List<String> all(String key) {
            return params.getOrDefault(key, List.of());
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith(API_PREFIX)) {
                String method = ex.getRequestMethod().toUpperCase();
                if (method.equals("PATCH")) method = "PUT";
                List<String> seg = new ArrayList<>();
                for (String s : path.substring(API_PREFIX.length()).split("/")) {
                    if (!s.isEmpty()) seg.add(decode(s));
                }
                Map<String, List<String>> params = new LinkedHashMap<>();
                parseForm(ex.getRequestURI().getRawQuery(), params);
                byte[] body = ex.getRequestBody().readAllBytes();
                String type = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] file = null;
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    file = multipart(body, boundary(type), params);
                } else {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                }
                Req req = new Req(method, seg.toArray(new String[0]), params,
                        ex.getRequestHeaders().getFirst("Authorization"), file);
                JsonObject reply = store.handle(req);
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else {
                Store.Image image = ex.getRequestMethod().equals("GET") ? store.image(path) : null;
                if (image == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "Not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, image.type, image.data);
                }
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // a body goes out in chunks (no Content-Length), as a streaming web server sends it
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Form-url-encoded pairs (query or body); repeated keys such as "players[]" keep every value in order. */
    static void parseForm(String text, Map<String, List<String>> params) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    private static String boundary(String contentType) {
        for (String part : contentType.split(";")) {
            String p = part.trim();
            if (p.toLowerCase().startsWith("boundary=")) return p.substring(9).replace("\"", "");
        }
        return "";
    }

    /** Splits a multipart body: text parts go to params, the file part ("image[image]" first) is returned. */
    static byte[] multipart(byte[] body, String boundary, Map<String, List<String>> params) {
        if (boundary.isEmpty()) return null;
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        byte[] file = null;
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.ISO_8859_1);
            int from = headEnd + blank.length;
            int to = Math.max(from, next - 2); // the CRLF before the next delimiter belongs to it
            byte[] content = Arrays.copyOfRange(body, from, to);
            Matcher m = PART_NAME.matcher(head);
            String name = m.find() ? m.group(1) : "";
            if (head.contains("filename=")) {
                if (file == null || name.equals("image[image]")) file = content;
            } else {
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
        return file;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}

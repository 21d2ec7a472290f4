// Stands in for the app's remote backend: the Parse server holding class "AppXML" (one row per refCode) and the
// host of the JSON files and images those rows name. Local only; used by the tests and the README's start.
// Run alone: java stubs/backend/java/backend/BackendServer.java [port]   (data: -Dbackend.data=..., default stubs/backend/data)
package backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    private static final String APP_ID = "stachy";
    private static final String CLIENT_KEY = "stachy-client";
    private static final String STAMP = "2026-01-01T00:00:00.000Z";
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer server;
    private final ExecutorService pool;
    private final Path files;
    private final String base;
    private final List<Map<String, Object>> rows = new ArrayList<>();

    private BackendServer(int port, Path data) throws IOException {
        files = data.resolve("files").toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + server.getAddress().getPort() + "/";
        // rows.json: [{"refCode":91,"jsonChangeTag":"1","jsonFile":"hair.json"}, ...]; jsonFile names a file in files/
        List<?> list = (List<?>) new Json(Files.readString(data.resolve("rows.json"))).read();
        for (Object o : list) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("objectId", "a" + (rows.size() + 1));
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                Object v = e.getValue();
                if (e.getKey().equals("jsonFile")) {
                    Map<String, Object> file = new LinkedHashMap<>();
                    file.put("__type", "File");
                    file.put("name", v);
                    file.put("url", base + "files/" + v);
                    v = file;
                }
                row.put(e.getKey().toString(), v);
            }
            // Every row gets the same fixed createdAt and updatedAt here, while a Parse server
            // records when each object was created and last saved.
            row.put("createdAt", STAMP);
            row.put("updatedAt", STAMP);
            rows.add(row);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, Paths.get(System.getProperty("backend.data", "stubs/backend/data")));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String base() {
        return base;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 1337);
        System.out.println("backend: " + backend.rows.size() + " AppXML rows; Parse server " + backend.base + "parse/, files " + backend.base + "files/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.startsWith("/files/")) {
                serveFile(ex, path.substring("/files/".length()));
            } else if (path.startsWith("/parse/")) {
                parse(ex, path.substring("/parse/".length()));
            } else {
                unknown(ex, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            send(ex, 400, JSON, "{\"code\":107,\"error\":" + quote(String.valueOf(e)) + "}");
        } finally {
            ex.close();
        }
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path file = files.resolve(name).normalize();
        if (name.isEmpty() || !file.startsWith(files) || !Files.isRegularFile(file)) {
            unknown(ex, 404, "{\"error\":\"not found\"}");
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String type = "application/octet-stream";
        if (name.endsWith(".json")) {
            type = JSON;
            bytes = new String(bytes, StandardCharsets.UTF_8).replace("{base}", base).getBytes(StandardCharsets.UTF_8);
        } else if (name.endsWith(".png")) {
            type = "image/png";
        } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            type = "image/jpeg";
        }
        send(ex, 200, type, bytes);
    }

    // The SDK sends a query as POST classes/<name> with a JSON body {"where":"<json>","keys":"a,b","limit":"1","_method":"GET"}
    private void parse(HttpExchange ex, String path) throws IOException {
        Headers headers = ex.getRequestHeaders();
        String clientKey = headers.getFirst("X-Parse-Client-Key");
        if (!APP_ID.equals(headers.getFirst("X-Parse-Application-Id")) || clientKey != null && !clientKey.equals(CLIENT_KEY)) {
            send(ex, 403, JSON, "{\"code\":119,\"error\":\"unauthorized\"}");
            return;
        }
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        Map<?, ?> params = body.isEmpty() ? Map.of() : (Map<?, ?>) new Json(body).read();
        Object method = params.containsKey("_method") ? params.get("_method") : ex.getRequestMethod();
        if (!path.startsWith("classes/") || !"GET".equals(method)) {
            // A save such as POST classes/<name> without _method GET gets 200 and {} here and
            // stores nothing, where a Parse server creates the object and answers with its
            // objectId.
            unknown(ex, 200, "{}");
            return;
        }
        Object where = params.get("where");
        if (where instanceof String) {
            where = new Json((String) where).read();
        }
        Map<?, ?> constraints = where == null ? Map.of() : (Map<?, ?>) where;
        // Only where, limit and keys are read; order, skip and count are ignored here, while a
        // Parse server applies them.
        int limit = params.containsKey("limit") ? (int) Double.parseDouble(params.get("limit").toString()) : 100;
        Object keys = params.get("keys");
        Collection<?> selected = keys instanceof String ? Arrays.asList(((String) keys).split(",")) : (Collection<?>) keys;

        List<Object> results = new ArrayList<>();
        for (Map<String, Object> row : path.equals("classes/AppXML") ? rows : List.<Map<String, Object>>of()) {
            if (results.size() >= limit) {
                break;
            }
            boolean match = true;
            for (Map.Entry<?, ?> c : constraints.entrySet()) {
                // Each constraint is plain equality, so an operator object such as {"$in": [...]}
                // never matches a row, while a Parse server evaluates it.
                match &= same(row.get(c.getKey().toString()), c.getValue());
            }
            if (match) {
                Map<String, Object> out = new LinkedHashMap<>();
                row.forEach((k, v) -> {
                    if (selected == null || selected.contains(k) || k.equals("objectId") || k.equals("createdAt") || k.equals("updatedAt")) {
                        out.put(k, v);
                    }
                });
                results.add(out);
            }
        }
        send(ex, 200, JSON, "{\"results\":" + toJson(results) + "}");
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return a != null && Objects.equals(a, b);
    }

    private void unknown(HttpExchange ex, int code, String answer) throws IOException {
        System.err.println("backend: unhandled " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        send(ex, code, JSON, answer);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            ex.getResponseBody().write(body);
        }
    }

    private static String toJson(Object v) {
        if (v instanceof Map || v instanceof List) {
            boolean map = v instanceof Map;
            StringJoiner out = new StringJoiner(",", map ? "{" : "[", map ? "}" : "]");
            if (map) {
                ((Map<?, ?>) v).forEach((k, x) -> out.add(quote(k.toString()) + ":" + toJson(x)));
            } else {
                ((List<?>) v).forEach(x -> out.add(toJson(x)));
            }
            return out.toString();
        }
        if (v instanceof String) {
            return quote((String) v);
        }
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return String.valueOf(((Double) v).longValue());
        }
        return String.valueOf(v);
    }

    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    // Just enough JSON reading for rows.json and the SDK's request bodies: objects become maps, numbers doubles.
    private static final class Json {
        private final String s;
        private int i;

        Json(String s) {
            this.s = s;
        }

        Object read() {
            Object v = value();
            space();
            if (i < s.length()) {
                throw error();
            }
            return v;
        }

        private Object value() {
            space();
            char c = i < s.length() ? s.charAt(i) : 0;
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                if (!open('}')) {
                    do {
                        space();
                        String key = string();
                        space();
                        expect(':');
                        map.put(key, value());
                    } while (more('}'));
                }
                return map;
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                if (!open(']')) {
                    do {
                        list.add(value());
                    } while (more(']'));
                }
                return list;
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            try {
                return Double.valueOf(s.substring(start, i));
            } catch (NumberFormatException e) {
                throw error();
            }
        }

        // Steps over the opening bracket; true when the container is empty.
        private boolean open(char close) {
            i++;
            space();
            if (i < s.length() && s.charAt(i) == close) {
                i++;
                return true;
            }
            return false;
        }

        private boolean more(char close) {
            space();
            char c = i < s.length() ? s.charAt(i++) : 0;
            if (c != ',' && c != close) {
                throw error();
            }
            return c == ',';
        }

        private String string() {
            expect('"');
            StringBuilder out = new StringBuilder();
            for (char c; (c = s.charAt(i++)) != '"'; ) {
                if (c == '\\') {
                    c = s.charAt(i++);
                    if (c == 'u') {
                        c = (char) Integer.parseInt(s.substring(i, i + 4), 16);
                        i += 4;
                    } else if ("bfnrt".indexOf(c) >= 0) {
                        c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
                    }
                }
                out.append(c);
            }
            return out.toString();
        }

        private void expect(char c) {
            if (i >= s.length() || s.charAt(i++) != c) {
                throw error();
            }
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("bad JSON at " + i);
        }
    }
}

/*
 * Stand-in for the product's backend servers, which cannot be had: the MVP story services
 * (MVPAddress: StorySV, CategorySV, CommentSV, GiftSV, PlaylistSV, UserSV, VideoSV, AppSV), the ad
 * component (Advertisement: AdComponentSV), the start image service (FaceShareUrl: StartImgSV), the
 * file server (upload and download of story files and pictures) and the media addresses
 * (AudioFileServerAddress, VideoFileServerAddress, MVPStreamMediaAdress, MVPDownloadMediaAdress), plus
 * the square's services (IUSAddress, CBCAddress, SNSAddress, PIPAddress) and gold's (GoldAddress,
 * GameAddress, BTPAddress, PayAddress, CssAddress).
 *
 * One small HTTP server on the JDK's com.sun.net.httpserver. Every address key of
 * src/main/assets/address.properties points at http://127.0.0.1:PORT/KEY/, so a request path is
 * /KEY/<relative path as the caller appends it>. State is kept in memory and starts from one seed file,
 * stubserver/seed.json (stubs/server/data); the short media files it serves are generated at start.
 *
 * Run alone (after mvn test-compile):
 *   java -cp target/test-classes:$HOME/.m2/repository/com/google/code/gson/gson/2.10.1/gson-2.10.1.jar \
 *        stubserver.StubServer 18090
 * In process: int port = StubServer.start(0); ... StubServer.stop();
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

public class StubServer {

    /** A route: computes the answer from the request and the state. */
    public interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A binary answer (media files, pictures, pages). */
    public static class Blob {
        final byte[] data;
        final String type;

        Blob(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Object LOCK = new Object();
    /** Route table: lower-cased "service.svc/Method" (the path after the address key) to handler. */
    static final Map<String, Handler> ROUTES = new HashMap<>();
    /** Files served by the file server and the media addresses, by flat name. */
    static final Map<String, byte[]> FILES = new LinkedHashMap<>();
    static String defaultUserId;
    private static final AtomicLong SEQ = new AtomicLong(1000);
    private static HttpServer server;
    private static ExecutorService pool;

    public static void main(String[] args) throws Exception {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
        System.out.println("stub server listening on http://127.0.0.1:" + port + "/");
    }

    /** Starts the server on 127.0.0.1 (port 0 picks a free one), from the seed; returns the bound port. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            stop();
        }
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", StubServer::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port of the running server. */
    static String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    /** Drops all state and loads the seed again. */
    static void reset() throws IOException {
        synchronized (LOCK) {
            ROUTES.clear();
            FILES.clear();
            SEQ.set(1000);
            JsonObject seed = JsonParser.parseString(readSeed()).getAsJsonObject();
            defaultUserId = str(seed, "defaultUserId");
            Media.register();
            Mvp.init(seed);
            Square.init(seed);
            Gold.init(seed);
            Media.generate(seed);
        }
    }

    private static String readSeed() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/server/data/stubserver/seed.json"));
        }
        try (InputStream is = in) {
            return new String(is.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void route(String key, String path, Handler h) {
        ROUTES.put(path.toLowerCase(Locale.ROOT), h);
    }

    // ---------------------------------------------------------------- HTTP

    private static void serve(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        try {
            Req r = new Req(ex);
            Handler h = ROUTES.get(r.path.toLowerCase(Locale.ROOT));
            synchronized (LOCK) {
                if (h != null) {
                    out = h.handle(r);
                } else {
                    out = Media.get(r);
                }
            }
            if (out == null) {
                status = 404;
                out = new Blob(("no such path: " + r.key + "/" + r.path).getBytes(StandardCharsets.UTF_8),
                        "text/plain; charset=utf-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = new Blob(String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        }
        byte[] data;
        String type;
        if (out instanceof Blob) {
            data = ((Blob) out).data;
            type = ((Blob) out).type;
        } else {
            data = (out instanceof JsonElement ? GSON.toJson((JsonElement) out) : out.toString())
                    .getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (status == 200 && out instanceof Blob && range != null && range.startsWith("bytes=")) {
            String[] p = range.substring(6).split("-", -1);
            from = p[0].isEmpty() ? 0 : Math.min(Integer.parseInt(p[0].trim()), data.length);
            int to = p.length > 1 && !p[1].trim().isEmpty() ? Math.min(Integer.parseInt(p[1].trim()), data.length - 1)
                    : data.length - 1;
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + data.length);
            status = 206;
            byte[] part = new byte[Math.max(0, to - from + 1)];
            System.arraycopy(data, from, part, 0, part.length);
            data = part;
        }
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
        } else {
            ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(data);
            }
        }
        ex.close();
    }

    /** One request: its address key, path, query, headers, body and the JSON arguments read from it. */
    public static class Req {
        final String method;
        final String key;
        final String path;
        final Map<String, String> q = new HashMap<>();
        final HttpExchange ex;
        final byte[] body;
        /** The JSON body, with a {"arg":{...}} wrapper taken off, merged with the query string. */
        JsonObject a = new JsonObject();
        /** The JSON body when it is (or its "arg" is) an array. */
        JsonArray arr;
        JsonElement json;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            String p = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
            if (p.startsWith("/")) {
                p = p.substring(1);
            }
            int i = p.indexOf('/');
            key = i < 0 ? p : p.substring(0, i);
            path = decode(i < 0 ? "" : p.substring(i + 1)).trim();
            String rq = ex.getRequestURI().getRawQuery();
            if (rq != null) {
                for (String kv : rq.split("&")) {
                    int e = kv.indexOf('=');
                    if (e > 0) {
                        q.put(decode(kv.substring(0, e)), decode(kv.substring(e + 1)));
                    }
                }
            }
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String ct = header("Content-Type");
            boolean binary = ct != null && !ct.contains("json") && !ct.contains("text") && !ct.contains("form");
            if (!binary && body.length > 0 && (body[0] == '{' || body[0] == '[' || body[0] == ' ')) {
                try {
                    json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                } catch (Exception e) {
                    json = null;
                }
            }
            JsonElement j = json;
            if (j != null && j.isJsonObject() && j.getAsJsonObject().size() == 1 && j.getAsJsonObject().has("arg")) {
                j = j.getAsJsonObject().get("arg");
            }
            if (j != null && j.isJsonObject()) {
                a = j.getAsJsonObject().deepCopy();
            } else if (j != null && j.isJsonArray()) {
                arr = j.getAsJsonArray();
            }
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (get(e.getKey()) == null) {
                    a.addProperty(e.getKey(), e.getValue());
                }
            }
        }

        String header(String name) {
            return ex.getRequestHeaders().getFirst(name);
        }

        /** Argument by name, any case, looked for in the arguments and in nested objects (dto, param...). */
        JsonElement get(String k) {
            return find(a, k);
        }

        String s(String k) {
            JsonElement e = get(k);
            return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        int i(String k, int def) {
            String v = s(k);
            try {
                return v.isEmpty() ? def : (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        boolean b(String k) {
            String v = s(k);
            return "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        /** A list argument, sent either as a JSON array or as a string holding one. */
        JsonArray list(String k) {
            JsonElement e = get(k);
            if (e != null && e.isJsonPrimitive()) {
                try {
                    e = JsonParser.parseString(e.getAsString());
                } catch (Exception x) {
                    JsonArray one = new JsonArray();
                    one.add(e);
                    return one;
                }
            }
            return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
        }

        /**
         * The calling user: the user named by the ApplicationContext header (JSON, or Base64 of JSON, with a
         * key ending in "UserId"/"UserID"), else a "UserId" header, else the first of the usual user
         * arguments, else the seed's default user.
         */
        String uid(String... argNames) {
            String h = header("ApplicationContext");
            if (h != null && !h.isEmpty()) {
                String u = userIdIn(h);
                if (u.isEmpty()) {
                    try {
                        u = userIdIn(new String(Base64.getDecoder().decode(h.trim()), StandardCharsets.UTF_8));
                    } catch (IllegalArgumentException e) {
                        u = "";
                    }
                }
                if (!u.isEmpty()) {
                    return u;
                }
            }
            if (header("UserId") != null && !header("UserId").isEmpty()) {
                return header("UserId");
            }
            String[] names = argNames.length > 0 ? argNames
                    : new String[] {"CurUserId", "LoginUserId", "UserId", "ownerId", "ListenerId", "SenderId",
                        "ReviewerId"};
            for (String n : names) {
                String v = s(n);
                if (!v.isEmpty() && !v.equals(DEFAULT_ID)) {
                    return v;
                }
            }
            return defaultUserId;
        }

        /** http://host:port of this server as the caller reached it. */
        String base() {
            String host = header("Host");
            return "http://" + (host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort());
        }
    }

    static final String DEFAULT_ID = "00000000-0000-0000-0000-000000000000";

    private static String userIdIn(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                    String k = m.getKey().toLowerCase(Locale.ROOT);
                    if ((k.endsWith("userid") || k.equals("userid")) && m.getValue().isJsonPrimitive()
                            && !m.getValue().getAsString().isEmpty()) {
                        return m.getValue().getAsString();
                    }
                }
            }
        } catch (Exception ignored) {
            // not JSON
        }
        return "";
    }

    // ---------------------------------------------------------------- helpers

    static JsonElement find(JsonObject o, String k) {
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(k)) {
                return e.getValue();
            }
        }
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getValue().isJsonObject()) {
                JsonElement f = find(e.getValue().getAsJsonObject(), k);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String newId(String prefix) {
        return prefix + "-" + SEQ.incrementAndGet();
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        try {
            return e == null || e.isJsonNull() ? 0 : (long) e.getAsDouble();
        } catch (Exception x) {
            return 0;
        }
    }

    static boolean bool(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e != null && e.isJsonPrimitive() && (e.getAsJsonPrimitive().isBoolean() ? e.getAsBoolean()
                : "1".equals(e.getAsString()) || "true".equalsIgnoreCase(e.getAsString()));
    }

    static void add(JsonObject o, String k, long delta) {
        o.addProperty(k, num(o, k) + delta);
    }

    /** Builds an object from name/value pairs. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            put(o, (String) kv[i], kv[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String k, Object v) {
        if (v == null) {
            return;
        }
        if (v instanceof JsonElement) {
            o.add(k, (JsonElement) v);
        } else if (v instanceof Number) {
            o.addProperty(k, (Number) v);
        } else if (v instanceof Boolean) {
            o.addProperty(k, (Boolean) v);
        } else {
            o.addProperty(k, v.toString());
        }
    }

    static JsonArray arr(Iterable<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) {
            a.add(x instanceof JsonElement ? (JsonElement) x : new JsonPrimitive(String.valueOf(x)));
        }
        return a;
    }

    static List<String> strings(JsonArray a) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : a) {
            l.add(e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }
        return l;
    }

    /** Copy of a state record without its private fields (names starting with "_"). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                c.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return c;
    }

    /** The WCF JSON date form the callers parse: /Date(ms+0800)/. */
    static String date(long ms) {
        return "/Date(" + ms + "+0800)/";
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** The common envelope read by BasicResponse, ReturnInfo and the like. */
    static JsonObject ok(Object data) {
        JsonObject o = obj("IsSuccess", true, "Message", "", "Code", "0");
        put(o, "Data", data instanceof JsonElement || data == null ? data : new JsonPrimitive(String.valueOf(data)));
        return o;
    }

    static JsonObject fail(String msg) {
        return obj("IsSuccess", false, "Message", msg, "Code", "1");
    }

    /**
     * One page of an ordered list: the first count items, or with lastId the items after it (or, when
     * fresh, the items just before it); count <= 0 means all.
     */
    static <T> List<T> page(List<T> items, Function<T, String> id, String lastId, int count, boolean fresh) {
        int from = 0;
        int to = items.size();
        if (lastId != null && !lastId.isEmpty() && !lastId.equals(DEFAULT_ID)) {
            int at = -1;
            for (int i = 0; i < items.size(); i++) {
                if (lastId.equals(id.apply(items.get(i)))) {
                    at = i;
                    break;
                }
            }
            if (at >= 0 && fresh) {
                to = at;
                from = count > 0 ? Math.max(0, at - count) : 0;
                return new ArrayList<>(items.subList(from, to));
            } else if (at >= 0) {
                from = at + 1;
            }
        }
        if (count > 0) {
            to = Math.min(to, from + count);
        }
        return new ArrayList<>(items.subList(Math.min(from, to), to));
    }

    static <T> List<T> sorted(List<T> items, Comparator<T> c) {
        List<T> l = new ArrayList<>(items);
        l.sort(c);
        return l;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

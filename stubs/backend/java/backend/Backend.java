// Stand-in for the app's backend servers (business API, multi-platform config proxy, object storage,
// AI server auth), loopback only. Data in stubs/backend/data; see stubs/backend/README.md.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

/** The HTTP server: routes each path to Auth, Teapi or the object store. */
public final class Backend {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    final HttpServer http;
    final Path dataDir;
    final JsonObject settings;
    final Auth auth;
    final Teapi teapi;
    final Map<String, byte[]> objects = new java.util.concurrent.ConcurrentHashMap<>();
    final Map<String, String> objectTypes = new java.util.concurrent.ConcurrentHashMap<>();

    private Backend(HttpServer http, Path dataDir) throws Exception {
        this.http = http;
        this.dataDir = dataDir;
        this.settings = readJsonAll("server").getAsJsonObject();
        Path oss = dataDir.resolve("oss"); // the object store's stored objects: data/oss/<bucket>/<key>
        if (Files.isDirectory(oss)) try (var files = Files.walk(oss)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                String key = oss.relativize(f).toString().replace('\\', '/'), type = Files.probeContentType(f);
                objects.put(key, Files.readAllBytes(f));
                objectTypes.put(key, type == null ? "application/octet-stream" : type);
            }
        }
        this.auth = new Auth(this);
        this.teapi = new Teapi(this);
        routes.add(new Workflow(this));
        routes.add(new WorkReports(this)); // before the dy-biz routes of the settings: the report detail logic answers one object
        routes.add(new ReportPages.Moment(this)); // a work moment's detail as one object
        routes.add(new MomentComments(this)); // a work moment's comment, answered with the moment (before Workflow$Submit, which hands dy-biz on to Teapi)
        routes.add(new MomentComments.Like(this)); // a work moment liked or unliked, answered with the moment (also before Workflow$Submit)
        routes.add(new MomentsAndAttendance(this)); // the models M_QC12_*: a work moment kept as a favourite or deleted, attendance periods, their signs and address groups (also before Workflow$Submit)
        routes.add(new Attendance(this)); // the month's attendance records, computed from the signs (also before Workflow$Submit)
        routes.add(new QrLogin(this)); // the QR-code login
        routes.add(new Receipts(this)); // also before them: the scan action's match and the receipt action's payment logics
        routes.add(new Beacons(this)); // also before them: the scan action's match of the shelf beacons heard
        routes.add(new TrackCounts(this)); // also before them: the track page's header counts, one object
        for (JsonElement c : arr(settings.get("routes"))) {
            routes.add((Route) Class.forName(c.getAsString()).getDeclaredConstructor(Backend.class).newInstance(this));
        }
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with the data of stubs/backend/data. */
    public static HttpServer start(int port) throws Exception {
        return start(port, findDataDir());
    }

    public static HttpServer start(int port, Path dataDir) throws Exception {
        System.setProperty("java.awt.headless", "true");
        // An idle connection stays open longer than the app's HTTP client (OkHttp's pool) keeps it, 5 minutes;
        // the JDK server's own 30 s closed it under the client. Read once, when the JVM's first server is made.
        System.setProperty("sun.net.httpserver.idleInterval", "600");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        Backend b = new Backend(http, dataDir);
        http.createContext("/", b::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        INSTANCES.put(http.getAddress().getPort(), new java.lang.ref.WeakReference<>(b));
        return http;
    }

    // Weakly held: a stopped server's data goes with it (a test JVM starts hundreds of servers)
    static final Map<Integer, java.lang.ref.WeakReference<Backend>> INSTANCES = new java.util.concurrent.ConcurrentHashMap<>();

    /** The server behind a started HttpServer (for tests that look at the SMS codes sent, etc.). */
    public static Backend of(HttpServer http) {
        return INSTANCES.get(http.getAddress().getPort()).get();
    }

    /** The last SMS code sent to a mobile number (there is no SMS gateway; the code is also logged). */
    public String lastSmsCode(String mobile) {
        return auth.smsCodes.get(mobile);
    }

    /** The code drawn on the last captcha picture served. */
    public String lastCaptchaCode() {
        return auth.lastCaptchaCode();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = args.length > 1 ? Paths.get(args[1]) : findDataDir();
        HttpServer http = start(port, data);
        System.out.println("backend listening on http://127.0.0.1:" + http.getAddress().getPort() + " data " + data);
    }

    static Path findDataDir() {
        String p = System.getProperty("backend.data");
        if (p != null) return Paths.get(p);
        Path dir = Paths.get("").toAbsolutePath();
        for (; dir != null; dir = dir.getParent()) {
            Path d = dir.resolve("stubs/backend/data");
            if (Files.isDirectory(d)) return d;
            if (dir.getFileName() != null && dir.getFileName().toString().equals("backend") && Files.isDirectory(dir.resolve("data"))) {
                return dir.resolve("data");
            }
        }
        throw new IllegalStateException("stubs/backend/data not found; set -Dbackend.data=");
    }

    JsonElement readJson(String name) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8));
    }

    /** <base>.json merged with every <base>-*.json (other parts' data): arrays joined, objects merged. */
    JsonElement readJsonAll(String base) throws IOException {
        JsonElement all = readJson(base + ".json");
        try (var files = Files.list(dataDir)) {
            for (Path p : (Iterable<Path>) files.sorted()::iterator) {
                String n = p.getFileName().toString();
                if (n.startsWith(base + "-") && n.endsWith(".json")) merge(all, readJson(n));
            }
        }
        return all;
    }

    private static void merge(JsonElement into, JsonElement from) {
        if (into.isJsonArray() && from.isJsonArray()) {
            into.getAsJsonArray().addAll(from.getAsJsonArray());
        } else if (into.isJsonObject() && from.isJsonObject()) {
            for (Map.Entry<String, JsonElement> kv : from.getAsJsonObject().entrySet()) {
                JsonElement old = into.getAsJsonObject().get(kv.getKey());
                if (old == null) into.getAsJsonObject().add(kv.getKey(), kv.getValue());
                else merge(old, kv.getValue());
            }
        }
    }

    /** Paths that other parts add: a class in this package named in server.json "routes", built with (Backend). */
    interface Route {
        /** The path prefix it answers, e.g. "/api/customervisit/". */
        String prefix();

        /** The answer (resp_data, or a Raw) for the path after the prefix. */
        Object handle(Req r, String rest) throws Exception;
    }

    final java.util.List<Route> routes = new java.util.ArrayList<>();

    /** The base address of this server as the app should use it. */
    String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    // ---- request / response ----

    /** A failure answered as {error_code, error_type} with an HTTP status other than 200. */
    static final class Fail extends RuntimeException {
        final int status;
        final int type;

        Fail(int status, int type, String message) {
            super(message);
            this.status = status;
            this.type = type;
        }
    }

    static Fail fail(String message) {
        return new Fail(400, 500600001, message);
    }

    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final byte[] raw;
        JsonObject body;

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            this.path = ex.getRequestURI().getPath();
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String kv : q.split("&")) {
                    int i = kv.indexOf('=');
                    String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
                    query.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                }
            }
            this.raw = readAll(ex.getRequestBody());
        }

        JsonObject body() {
            if (body == null) {
                body = new JsonObject();
                String s = new String(raw, StandardCharsets.UTF_8).trim();
                if (s.startsWith("{")) {
                    body = JsonParser.parseString(s).getAsJsonObject();
                } else if (!s.isEmpty() && s.contains("=")) {
                    for (String kv : s.split("&")) {
                        int i = kv.indexOf('=');
                        if (i > 0) body.addProperty(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
                                URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
                    }
                }
            }
            return body;
        }

        /** A parameter from the JSON body or the query, as text ("" when absent). */
        String str(String name) {
            JsonElement e = body().get(name);
            if (e == null || e.isJsonNull()) return query.getOrDefault(name, "");
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** A raw answer (bytes with a content type and extra headers) rather than a resp_data envelope. */
    static final class Raw {
        final int status;
        final String type;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Raw(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Object result;
        int status = 200;
        try {
            Req r = new Req(ex);
            result = route(r);
        } catch (Fail f) {
            status = f.status;
            JsonObject e = new JsonObject();
            e.addProperty("error_code", f.getMessage());
            e.addProperty("error_type", f.type);
            result = e;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            JsonObject o = new JsonObject();
            o.addProperty("error_code", "服务器内部错误: " + e);
            o.addProperty("error_type", 500600999);
            result = o;
        }
        SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        ex.getResponseHeaders().set("Date", df.format(new Date()));
        byte[] bytes;
        if (result instanceof Raw) {
            Raw raw = (Raw) result;
            status = raw.status;
            bytes = raw.bytes;
            ex.getResponseHeaders().set("Content-Type", raw.type);
            raw.headers.forEach((k, v) -> ex.getResponseHeaders().set(k, v));
        } else {
            if (status == 200) {
                JsonObject env = new JsonObject();
                env.add("resp_data", result == null ? JsonNull.INSTANCE : GSON.toJsonTree(result));
                result = env;
            }
            bytes = GSON.toJson((JsonElement) result).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) out.write(bytes);
        }
    }

    private Object route(Req r) throws Exception {
        String p = r.path;
        for (Route x : routes) if (p.startsWith(x.prefix())) return x.handle(r, p.substring(x.prefix().length()));
        if (p.startsWith("/multiplatconfig/env/")) return auth.multiPlatConfig(r, p.substring("/multiplatconfig/env/".length()));
        if (p.startsWith("/api/auth/")) return auth.handle(r, p.substring("/api/auth/".length()));
        if (p.startsWith("/api/ai/")) return auth.aiServer(r, p.substring("/api/ai/".length()));
        if (p.startsWith("/api/teapi/")) return teapi.handle(r, p.substring("/api/teapi/".length()));
        if (p.startsWith("/oss/")) return objectStore(r, p.substring("/oss/".length()));
        throw new Fail(404, 404, "no such path: " + p);
    }

    /** A generic object store: PUT stores the body under /oss/<bucket>/<key>, GET/HEAD serve it, DELETE removes it. */
    private Object objectStore(Req r, String key) {
        if (key.indexOf('/') <= 0) throw new Fail(400, 400, "bucket and key wanted");
        switch (r.ex.getRequestMethod()) {
            case "PUT":
            case "POST":
                objects.put(key, r.raw);
                String type = r.header("Content-Type");
                objectTypes.put(key, type.isEmpty() ? "application/octet-stream" : type);
                Raw ok = new Raw(200, "text/plain", new byte[0]);
                ok.headers.put("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(r.raw)) + "\"");
                return ok;
            case "DELETE":
                objects.remove(key);
                return new Raw(204, "text/plain", new byte[0]);
            default:
                byte[] b = objects.get(key);
                if (b == null) return new Raw(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
                return new Raw(200, objectTypes.get(key), b);
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(JsonElement e) {
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static String s(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}

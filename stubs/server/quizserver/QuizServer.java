/*
 * Replacement of the quiz server for local runs and tests: the JDK's HTTP server on 127.0.0.1,
 * form-encoded (and multipart) POSTs at the paths the app's WebServiceConstants name, JSON answers
 * written with Gson, state in memory seeded from stubs/server/seed.json. Each *Api class registers
 * the endpoints of one part of the app. What the real server would send by SMS or e-mail (OTPs,
 * codes) is printed to the log.
 */
package quizserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class QuizServer {

    /** The system property the app reads its server address from (WebServiceConstants). */
    public static final String BASE_URL_PROPERTY = "onlinetest.base_url";

    public interface Endpoint {
        Object handle(Req req) throws Exception;
    }

    /** One request: its path, form/query fields and uploaded files. */
    public static class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        public String get(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    /** An answer sent as it is (HTML pages), not as JSON. */
    public static class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, String body) {
            this(contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }

        String location;

        /** An HTTP redirect (302) to the given address. */
        public static Raw redirect(String url) {
            Raw raw = new Raw("text/plain", "");
            raw.location = url;
            return raw;
        }
    }

    private static QuizServer instance;

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public final JsonObject db;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private HttpServer http;
    private String baseUrl;

    public QuizServer(JsonObject seed) {
        this.db = seed;
        AppApi.register(this);
        AuthApi.register(this);
        DashboardApi.register(this);
        ProfileApi.register(this);
        TestsApi.register(this);
        AnalysisApi.register(this);
        StudyApi.register(this);
        StoreApi.register(this);
        ActivationApi.register(this);
    }

    /**
     * Starts one server for this JVM on a free port and points the app at it, unless the app's
     * address is already set (a server started earlier, or a server given by hand).
     */
    public static synchronized QuizServer startOnce() throws IOException {
        if (instance == null && System.getProperty(BASE_URL_PROPERTY) == null) {
            instance = new QuizServer(loadSeed());
            instance.start(Integer.getInteger("quizserver.port", 0));
            System.setProperty(BASE_URL_PROPERTY, instance.baseUrl);
        }
        return instance;
    }

    public static synchronized QuizServer get() {
        return instance;
    }

    static JsonObject loadSeed() throws IOException {
        String path = System.getProperty("quizserver.seed", "stubs/server/seed.json");
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "quizserver");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        log("listening on " + baseUrl);
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void on(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    public static void log(String message) {
        System.out.println("[server] " + message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Req req = new Req(exchange.getRequestMethod(), path);
        try {
            parseQuery(exchange.getRequestURI().getRawQuery(), req);
            byte[] body = readAll(exchange.getRequestBody());
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                Multipart.parse(body, contentType, req);
            } else {
                parseQuery(new String(body, StandardCharsets.UTF_8), req);
            }
            Endpoint endpoint = endpoints.get(path);
            if (endpoint == null) {
                log(req.method + " " + path + " -> 404");
                send(exchange, 404, "text/plain", "not found");
                return;
            }
            Object answer;
            synchronized (this) {
                answer = endpoint.handle(req);
            }
            log(req.method + " " + path + " " + req.params.keySet() + " -> " + summary(answer));
            if (answer instanceof Raw && ((Raw) answer).location != null) {
                exchange.getResponseHeaders().set("Location", ((Raw) answer).location);
                send(exchange, 302, "text/plain", "");
            } else if (answer instanceof Raw) {
                send(exchange, 200, ((Raw) answer).contentType, ((Raw) answer).body);
            } else {
                send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer));
            }
        } catch (Exception e) {
            log(req.method + " " + path + " failed: " + e);
            send(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private String summary(Object answer) {
        String text = answer instanceof Raw ? "page" : gson.toJson(answer);
        return text.length() > 160 ? text.substring(0, 160) + "..." : text;
    }

    private static void parseQuery(String query, Req req) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            req.params.put(key, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        send(exchange, code, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Starts the server alone, for trying the endpoints by hand: java quizserver.QuizServer [port]. */
    public static void main(String[] args) throws Exception {
        QuizServer server = new QuizServer(loadSeed());
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }
}

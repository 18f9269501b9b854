// Replacement for the app's backend server, which does not exist on this machine.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend: a small HTTP server on 127.0.0.1 with in-memory state seeded from
 * /server-seed.json. The app reaches it through the JVM proxy settings, so only the path of a request counts.
 * POST /Api/&lt;Area&gt;/&lt;Action&gt; takes a JSON object or multipart/form-data and answers a JSON object with
 * code (1 = success) and message; GET serves the picture and sound URLs that the answers hand out.
 */
public final class ReplacementServer {

    /** One endpoint. */
    interface Handler {
        Map<String, Object> handle(Req req);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool;

    private ReplacementServer() throws IOException {
        Users.register(routes, store);
        Common.register(routes, store);
        Levels.register(routes, store);
        Vocabulary.register(routes, store);
        Matches.register(routes, store);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "replacement-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server and points the JVM's HTTP proxy at it. */
    public static ReplacementServer start() {
        try {
            ReplacementServer server = new ReplacementServer();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The last verification code sent to phone, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    /** The feedback texts stored so far, each as "userid: text". */
    public List<String> feedback() {
        synchronized (store) {
            return new ArrayList<>(store.feedback);
        }
    }

    /** Removes and returns the push messages queued for userid, each as its JSON text. */
    public List<String> takePushes(int userid) {
        synchronized (store) {
            List<String> list = store.pushes.remove(userid);
            return list == null ? new ArrayList<>() : list;
        }
    }

    /**
     * Posts fields as JSON to path (e.g. "/Api/Match/MatchExam") directly, without the proxy; action is added
     * when missing. Returns the answer as a map (numbers without a fraction as Integer or Long).
     */
    public Map<String, Object> call(String path, Map<String, Object> fields) {
        Map<String, Object> body = new LinkedHashMap<>(fields);
        body.putIfAbsent("action", path.substring(path.lastIndexOf('/') + 1));
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port() + path)
                    .openConnection(Proxy.NO_PROXY);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = c.getOutputStream()) {
                out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> result = (Map<String, Object>) toJava(
                        JsonParser.parseString(new String(readAll(in), StandardCharsets.UTF_8)));
                return result;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object toJava(JsonElement e) {
        if (e.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), toJava(entry.getValue()));
            }
            return map;
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : e.getAsJsonArray()) {
                list.add(toJava(item));
            }
            return list;
        }
        if (e.isJsonNull()) {
            return null;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isString()) {
            return p.getAsString();
        }
        String text = p.getAsString();
        if (text.contains(".") || text.contains("e") || text.contains("E")) {
            return p.getAsDouble();
        }
        long value = p.getAsLong();
        return value == (int) value ? (Object) (int) value : (Object) value;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            byte[] body = readAll(exchange.getRequestBody());
            if ("GET".equals(exchange.getRequestMethod())) {
                Store.Blob blob;
                synchronized (store) {
                    blob = store.files.get(path);
                }
                if (blob == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, blob.type, blob.bytes);
                }
                return;
            }
            Handler handler = routes.get(path);
            if (handler == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> result;
            try {
                Req req = Req.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                synchronized (store) {
                    result = handler.handle(req);
                }
            } catch (RuntimeException e) {
                System.err.println("ReplacementServer: " + path + ": " + e);
                result = Store.fail("请求无法处理");
            }
            send(exchange, 200, "application/json; charset=UTF-8",
                    GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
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
}

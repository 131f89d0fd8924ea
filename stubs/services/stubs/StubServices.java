// Stand-in for the app's remote services (the backend at http://backend.example/app/index.php/ and the
// news service at http://newsapi.org/v2/): one small working HTTP server on 127.0.0.1, reached through
// the JVM's proxy setting, answering by host and path. State lives in memory (Backend, NewsService).
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in services once per JVM and points http.proxyHost/http.proxyPort at them, so the
 * app's own URLs (Volley's HttpURLConnection, Picasso's OkHttp) reach this server unchanged.
 */
public final class StubServices {

    static final String BACKEND_HOST = "backend.example";
    static final String BACKEND_PREFIX = "/app/index.php/";
    static final String GAME_PATH = "/game/";
    static final String NEWS_HOST = "newsapi.org";

    private static StubServices instance;

    private final HttpServer server;
    private final Backend backend = new Backend();
    private final NewsService news = new NewsService();

    private StubServices() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-services");
            t.setDaemon(true);
            return t;
        }));
        // The server's dispatcher thread takes the daemon flag of the thread that starts it, so
        // start it from a daemon thread: the server then never keeps the JVM alive.
        Thread starter = new Thread(server::start, "stub-services-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server (first call only; later calls return the same instance) and sets the proxy properties. */
    public static synchronized StubServices start() {
        if (instance == null) {
            try {
                instance = new StubServices();
            } catch (IOException e) {
                throw new IllegalStateException("stub services could not start", e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(instance.port()));
        return instance;
    }

    /** The local port the server listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Forgets every user, payout mode, token, PayPal request and transaction (the news data stays). */
    public void reset() {
        backend.reset();
    }

    // ---- routing ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            Reply reply;
            try {
                reply = route(ex);
            } catch (RuntimeException e) {
                reply = new Reply(500, "text/plain; charset=UTF-8", ("error: " + e).getBytes(StandardCharsets.UTF_8));
            }
            send(ex, reply == null ? Reply.notFound() : reply);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = hostOf(ex);
        String path = uri.getPath() == null ? "" : uri.getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(uri.getRawQuery(), params);
        parseForm(readBody(ex), params);

        if (BACKEND_HOST.equals(host)) {
            if (path.equals(GAME_PATH) || path.equals("/game")) {
                return Reply.html("<!DOCTYPE html><html><head><title>Game</title></head>"
                        + "<body><h1>Game</h1><p>Placeholder game page served by the stub backend.</p></body></html>");
            }
            if (path.startsWith(BACKEND_PREFIX)) {
                String name = path.substring(BACKEND_PREFIX.length());
                if (name.endsWith("/")) name = name.substring(0, name.length() - 1);
                return backend.call(name, params);
            }
        } else if (NEWS_HOST.equals(host)) {
            return news.call(path, params);
        }
        return null;
    }

    /** Host of a proxy-style request (absolute URI), else the Host header; lower case, no port. */
    private static String hostOf(HttpExchange ex) {
        String host = ex.getRequestURI().getHost();
        if (host == null) {
            host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) return "";
            int colon = host.lastIndexOf(':');
            if (colon > 0 && !host.endsWith("]")) host = host.substring(0, colon);
        }
        return host.toLowerCase(Locale.ROOT);
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Adds the pairs of an application/x-www-form-urlencoded (UTF-8) string; later values win. */
    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        ex.getResponseHeaders().set("Content-Type", reply.contentType());
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status(), head || reply.body().length == 0 ? -1 : reply.body().length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body());
            }
        }
    }

    /** One HTTP answer: status, content type and body bytes. */
    record Reply(int status, String contentType, byte[] body) {
        static Reply text(String s) {
            return new Reply(200, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply json(Object jsonValue) {
            return json(200, jsonValue);
        }

        static Reply json(int status, Object jsonValue) {
            return new Reply(status, "application/json; charset=UTF-8", jsonValue.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(String s) {
            return new Reply(200, "text/html; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Reply png(byte[] bytes) {
            return new Reply(200, "image/png", bytes);
        }

        static Reply notFound() {
            return new Reply(404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }
}

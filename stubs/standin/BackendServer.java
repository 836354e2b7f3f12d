package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Stands in for the app's backend API (remote/NetworkMan and the managers), its image host (ImageMan), the ride products service (UberMan) and the link shortener (URLShortener): one in-process HTTP server on 127.0.0.1. */
public class BackendServer implements HttpHandler {

    private static int port;

    private final Backend backend;

    private BackendServer(String base) {
        backend = new Backend(base);
    }

    /** Starts the server once per JVM and sets the heyletsapp.* system properties; returns its port. */
    public static synchronized int start() {
        if (port > 0) {
            return port;
        }
        // Another classloader (a Robolectric sandbox) may have started it already.
        String url = System.getProperty("heyletsapp.api.url", "");
        if (url.startsWith("http://127.0.0.1:") && url.endsWith("/Api")) {
            int running = Integer.parseInt(url.substring(17, url.length() - 4));
            if (alive(running)) {
                return port = running;
            }
        }
        try {
            final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            server.createContext("/", new BackendServer(base));
            server.setExecutor(Executors.newFixedThreadPool(4, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "standin-backend");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            // Started from a daemon thread, so the dispatcher thread is a daemon too and the JVM can exit.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    server.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            System.setProperty("heyletsapp.api.url", base + "/Api");
            System.setProperty("heyletsapp.image.url", base + "/release/%s/%s_%s.jpg");
            System.setProperty("heyletsapp.uber.url", base + "/uber");
            System.setProperty("heyletsapp.shortener.url", base + "/shorten");
            return port = server.getAddress().getPort();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean alive(int port) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/ping").openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        for (String key : new String[] {"api", "image", "uber", "shortener"}) {
            System.out.println("heyletsapp." + key + ".url=" + System.getProperty("heyletsapp." + key + ".url"));
        }
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Req req = new Req(exchange);
        Object out;
        try {
            synchronized (backend) {
                out = backend.route(req);
            }
        } catch (Exception e) {
            out = Backend.fail(String.valueOf(e));
        }
        if (out instanceof String) {
            exchange.getResponseHeaders().set("Location", (String) out);
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
            return;
        }
        byte[] bytes;
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            if (out == null) {
                req.code = 404;
                out = Backend.fail("Not found");
            }
            bytes = Backend.JSON.writeValueAsBytes(out);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(req.code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /** One request: method, path, query and body parameters, token header. */
    static class Req {
        final String method;
        final String path;
        final String headerToken;
        final byte[] body;
        final Map<String, String> query;
        private Map<String, String> form;
        int code = 200;

        Req(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            path = exchange.getRequestURI().getPath();
            headerToken = exchange.getRequestHeaders().getFirst("userToken");
            query = parse(exchange.getRequestURI().getRawQuery());
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
            body = buffer.toByteArray();
        }

        /** A query parameter, else a form-body parameter. */
        String p(String key) {
            String value = query.get(key);
            if (value == null) {
                if (form == null) {
                    form = parse(new String(body, Backend.UTF8));
                }
                value = form.get(key);
            }
            return value;
        }

        String token() {
            String token = p("userToken");
            return token == null || token.isEmpty() ? headerToken : token;
        }

        String bodyAfter(String prefix) {
            String text = new String(body, Backend.UTF8);
            return text.startsWith(prefix) ? text.substring(prefix.length()) : text;
        }

        private static Map<String, String> parse(String text) {
            Map<String, String> map = new HashMap<String, String>();
            if (text == null) {
                return map;
            }
            try {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
            } catch (Exception e) {
                // not a form body (raw JSON or image data)
            }
            return map;
        }
    }
}

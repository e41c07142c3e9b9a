/*
 * Stand-in for the ad network's servers (not rebuilt): logs every request, answers 200, serves the
 * placeholder image for image paths and keeps the consent choices it is sent.
 * Run: java stubs/AdNetworkStub.java PORT
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdNetworkStub {

    private static volatile int redirectPort;
    private static boolean redirecting;

    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();
    private final Map<String, String> consents = new HashMap<>();

    public AdNetworkStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        redirectPort = port();
    }

    public static void main(String[] args) throws IOException {
        AdNetworkStub stub = new AdNetworkStub(Integer.parseInt(args[0]));
        System.out.println("Ad network stand-in on " + stub.url("/"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Every request so far, as "METHOD /path?query body".
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /**
     * Points https://gdpr.adnetwork.example and https://events.adnetwork.example at the latest
     * started stand-in, keeping the path and query.
     */
    public static synchronized void redirectAdNetworkHosts() {
        if (redirecting) {
            return;
        }
        redirecting = true;
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                if (!url.getHost().endsWith(".adnetwork.example")) {
                    throw new IOException("Only the ad network's hosts are served here: " + url);
                }
                return new URL("http", "127.0.0.1", redirectPort, url.getFile()).openConnection();
            }
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
                + (body.isEmpty() ? "" : " " + body);
        System.out.println("stand-in got: " + line);
        synchronized (requests) {
            requests.add(line);
        }

        byte[] answer = new byte[0];
        Map<String, String> params = parse(query);
        if (path.endsWith(".png")) {
            answer = Files.readAllBytes(placeholder());
            exchange.getResponseHeaders().set("Content-Type", "image/png");
        } else if (path.equals("/consent/status/save")) {
            synchronized (consents) {
                consents.put(consentKey(params), params.get("agree"));
            }
        } else if (path.equals("/consent/status/check")) {
            String agree;
            synchronized (consents) {
                agree = consents.get(consentKey(params));
            }
            answer = (agree == null ? "{}" : "{\"agree\":\"" + agree + "\"}").getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("/consent/agreement")) {
            answer = "We and our partners use your device's data to show you personalised ads."
                    .getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String consentKey(Map<String, String> params) {
        return params.get("userId") + "/" + params.get("appId") + "/" + params.get("consentId");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return params;
    }

    /**
     * stubs/placeholder.png, from the checkout's root or from a module folder.
     */
    private static Path placeholder() {
        Path file = Path.of("stubs", "placeholder.png");
        return Files.exists(file) ? file : Path.of("..", "stubs", "placeholder.png");
    }
}

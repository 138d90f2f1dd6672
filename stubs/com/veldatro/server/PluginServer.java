// Stand-in for the servers the com.veldatro plug-ins call (a JDK HttpServer on 127.0.0.1, port 0):
// the reachability check's URLs (HEAD/GET; a path "/status/<code>" answers with that status code,
// any other path with 200), which also give the server time through the Date header every answer
// carries (the JDK server sets it to the current time), and the push server's scripts
// (enterDetailsAndroid1.0.php, enterNotifyPushAndroid1.0.php), which answer 200 "OK".
// It records each request as "METHOD /path?query" so a test or an example can read what was sent.
package com.veldatro.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PluginServer {
    private final HttpServer server;
    private final List<String> requests = new ArrayList<>();

    private PluginServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public static PluginServer start() throws IOException {
        return new PluginServer();
    }

    /** Base address with a trailing "/", e.g. http://127.0.0.1:4711/ */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Requests received so far, oldest first. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(exchange.getRequestMethod() + " " + path + (query != null ? "?" + query : ""));
        }
        int status = 200;
        if (path.startsWith("/status/")) {
            try {
                status = Integer.parseInt(path.substring("/status/".length()));
            } catch (NumberFormatException e) {
                status = 400;
            }
        }
        byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}

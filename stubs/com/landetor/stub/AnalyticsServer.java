// Stand-in for the analytics SDK's event server (com.landetor.sdk), which HTTPAsyncTask posts
// each command to. A JDK HttpServer on 127.0.0.1 (free port): it answers each posted event with
// JSON built from it (its event and order, and the server's time); a body that is not a JSON
// object gets 400 and a plain-text answer.
package com.landetor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public final class AnalyticsServer implements AutoCloseable {
    private final HttpServer server;

    public AnalyticsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The URL to give the SDK as its server address. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/events";
    }

    private void handle(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(body);
        }
        int code = 200;
        String answer;
        try {
            JSONObject event = new JSONObject(body.toString(StandardCharsets.UTF_8));
            answer = new JSONObject()
                    .put("status", "ok")
                    .put("event", event.getString("event"))
                    .put("order", event.optLong("order"))
                    .put("serverTime", System.currentTimeMillis())
                    .toString();
        } catch (Exception e) {
            code = 400;
            answer = "bad event: " + e.getMessage();
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

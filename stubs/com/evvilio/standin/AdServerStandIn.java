// Stand-in for the com.evvilio ad server (impression-v3, error-report, bid-request): a JDK
// HttpServer on 127.0.0.1 (port 0) that records each request and answers from what it carries.
// Point the SDK at it with ApiClient.setBaseUrl(server.baseUrl()).
//  - impression-v3, error-report: {"s":1}
//  - bid-request: an AdData reply. "1" is the request's adType; "2" holds one tag per
//    comma-separated item of the request's placementName (u = the item, so the ad-service
//    stand-in's fill/fail/silent rule applies); "acked_event_ids" echoes the ids of the request's
//    sidecar events (only the first ackLimit when ackLimit >= 0).
//  - failStatus > 0: every request is answered with that HTTP status and no body.
package com.evvilio.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class AdServerStandIn implements AutoCloseable {

    /** One request the server received. */
    public static final class Request {
        public final String path;
        public final String body;

        Request(String path, String body) {
            this.path = path;
            this.body = body;
        }

        public JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        @Override
        public String toString() {
            return "POST " + path + " " + body;
        }
    }

    public volatile int failStatus = 0;
    public volatile int ackLimit = -1;

    private final HttpServer server;
    private final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private final AtomicInteger bidCount = new AtomicInteger();

    private AdServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AdServerStandIn start() throws IOException {
        return new AdServerStandIn();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The next request received, waiting up to timeoutMs; null if none came. */
    public Request take(long timeoutMs) throws InterruptedException {
        return requests.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The next request to path, skipping others, waiting up to timeoutMs; null if none came. */
    public Request take(String path, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            Request r = take(left);
            if (r != null && r.path.equals(path)) return r;
        }
        return null;
    }

    public List<Request> drain() {
        List<Request> out = new ArrayList<>();
        requests.drainTo(out);
        return out;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(path, body));
        int status = failStatus;
        if (status > 0) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        String reply;
        switch (path) {
            case "/impression-v3":
            case "/error-report":
                reply = "{\"s\":1}";
                break;
            case "/bid-request":
                reply = bidReply(JsonParser.parseString(body).getAsJsonObject()).toString();
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject bidReply(JsonObject request) {
        int n = bidCount.incrementAndGet();
        JsonObject reply = new JsonObject();
        reply.addProperty("1", string(request, "adType"));
        JsonArray tags = new JsonArray();
        String placement = string(request, "placementName");
        int i = 0;
        for (String unit : placement == null ? new String[0] : placement.split(",")) {
            if (unit.trim().isEmpty()) continue;
            i++;
            JsonObject tag = new JsonObject();
            tag.addProperty("u", unit.trim());
            tag.addProperty("p", "admob");
            tag.addProperty("pr", i);
            tag.addProperty("a", i);
            JsonArray sizes = new JsonArray();
            JsonObject size = new JsonObject();
            size.addProperty("w", 320);
            size.addProperty("h", 50);
            size.addProperty("id", "320x50");
            sizes.add(size);
            tag.add("s", sizes);
            tags.add(tag);
        }
        reply.add("2", tags);
        reply.addProperty("3", 1001);
        reply.addProperty("4", 2002);
        reply.addProperty("5", "req-" + n);
        reply.addProperty("6", 1);
        reply.addProperty("8", true);
        JsonArray acked = new JsonArray();
        JsonElement sidecar = request.get("sidecar");
        if (sidecar != null && sidecar.isJsonArray()) {
            for (JsonElement e : sidecar.getAsJsonArray()) {
                if (ackLimit >= 0 && acked.size() >= ackLimit) break;
                acked.add(e.getAsJsonObject().get("event_id"));
            }
        }
        reply.add("acked_event_ids", acked);
        return reply;
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}

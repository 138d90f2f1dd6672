// Stand-in for the servers the com.zalteza.zapr ad SDK calls: its settings server, its debug and
// crash event collectors, its ad server (banner/interstitial and video), its tracker endpoints and
// the video media host. A JDK HttpServer on 127.0.0.1 (port 0) that answers from what each request
// carries and records every request for the caller to read.
//   GET  /settings           settings JSON pointing back at this server (?unit=ID adds that ad unit)
//   POST /debug, /crash      200 application/json, the array of the received events' eventIds
//   POST /ad                 the creative for the request's ext.adunitid, or {"errorCode":N}
//   POST /video              inline VAST (MediaFile -> /media.mp4); a reward when ext.adf is rewardedvideo
//   GET  /imp /click /track /landing   trackers and landing page; GET /media.mp4 a few bytes
// Query switches the tests use: status=N (reply HTTP N), error=N (ad server error code),
// reply=text (text/plain reply), adm=empty (empty creative), media=none (VAST without MediaFile).
package com.zalteza.zapr.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class ZaprStandInServer implements AutoCloseable {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query;
        }
    }

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();

    private ZaprStandInServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "zapr-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static ZaprStandInServer start() throws IOException {
        return new ZaprStandInServer();
    }

    /** Address of a path on this server, e.g. url("/ad"). */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Requests received so far on the given path (all paths for null). */
    public List<Request> requests(String path) {
        List<Request> out = new ArrayList<>();
        synchronized (requests) {
            for (Request r : requests) {
                if (path == null || r.path.equals(path)) out.add(r);
            }
        }
        return out;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            Map<String, String> headers = new HashMap<>();
            for (String name : ex.getRequestHeaders().keySet()) {
                headers.put(name.toLowerCase(), ex.getRequestHeaders().getFirst(name));
            }
            InputStream in = ex.getRequestBody();
            String encoding = ex.getRequestHeaders().getFirst("Content-Encoding");
            if (encoding != null && encoding.contains("gzip")) in = new GZIPInputStream(in);
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            String path = ex.getRequestURI().getPath();
            synchronized (requests) {
                requests.add(new Request(ex.getRequestMethod(), path, query, headers, body));
            }
            String base = "http://" + ex.getRequestHeaders().getFirst("Host");

            if (query.containsKey("status")) {
                reply(ex, Integer.parseInt(query.get("status")), "text/plain", "stand-in status");
            } else if (path.equals("/settings")) {
                reply(ex, 200, "application/json", settings(base, query).toString());
            } else if (path.equals("/debug") || path.equals("/crash")) {
                JSONArray ids = new JSONArray();
                JSONArray events = new JSONObject(body).optJSONArray("events");
                for (int i = 0; events != null && i < events.length(); i++) {
                    ids.put(events.getJSONObject(i).optString("eventId"));
                }
                if ("text".equals(query.get("reply"))) reply(ex, 200, "text/plain", "received");
                else reply(ex, 200, "application/json", ids.toString());
            } else if (path.equals("/ad")) {
                reply(ex, 200, "text".equals(query.get("reply")) ? "text/html" : "application/json",
                        creative(base, new JSONObject(body), query).toString());
            } else if (path.equals("/video")) {
                reply(ex, 200, "application/json", video(base, new JSONObject(body), query).toString());
            } else if (path.equals("/media.mp4")) {
                reply(ex, 200, "video/mp4", "\u0000\u0000\u0000\u0018ftypmp42stand-in");
            } else if (path.equals("/landing")) {
                reply(ex, 200, "text/html", "<html><body>landing page</body></html>");
            } else if (path.equals("/imp") || path.equals("/click") || path.equals("/track")) {
                reply(ex, 200, "text/plain", "ok");
            } else {
                reply(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            reply(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    private static JSONObject settings(String base, Map<String, String> query) throws Exception {
        JSONObject adSdk = new JSONObject()
                .put("requestStatus", 1)
                .put("extraHeaders", new JSONArray().put(new JSONObject()
                        .put("key", "X-App-Bundle").put("value", query.getOrDefault("bundle", ""))));
        if (query.containsKey("unit")) {
            adSdk.put("adunits", new JSONArray().put(new JSONObject()
                    .put("id", query.get("unit"))
                    .put("readTimeoutInMs", 4000)
                    .put("nextAdRequestTimeInSec", 10)
                    .put("extraHeaders", new JSONArray().put(new JSONObject()
                            .put("key", "X-Ad-Unit").put("value", query.get("unit"))))));
        }
        String self = base + "/settings" + (query.containsKey("unit") ? "?unit=" + query.get("unit") : "");
        return new JSONObject()
                .put("ttlInSec", 30L * 24 * 3600)
                .put("logLevel", "Info")
                .put("settingsUrl", self)
                .put("adSdk", adSdk)
                .put("debugEvents", new JSONObject().put("status", true).put("url", base + "/debug").put("batchSize", 4))
                .put("crashEvents", new JSONObject().put("url", base + "/crash"));
    }

    private static JSONObject creative(String base, JSONObject request, Map<String, String> query) throws Exception {
        String unit = request.getJSONObject("ext").optString("adunitid");
        if (query.containsKey("error")) {
            return new JSONObject().put("errorCode", Integer.parseInt(query.get("error")))
                    .put("errorDesc", "No ad for unit " + unit);
        }
        String adm = "empty".equals(query.get("adm")) ? ""
                : "<a href=\"" + base + "/landing?unit=" + unit + "\">Ad for " + unit + "</a>";
        return new JSONObject()
                .put("adm", adm)
                .put("impressionTrackers", new JSONArray().put(base + "/imp?unit=" + unit))
                .put("clickTrackers", new JSONArray().put(base + "/click?unit=" + unit));
    }

    private static JSONObject video(String base, JSONObject request, Map<String, String> query) throws Exception {
        JSONObject ext = request.getJSONObject("ext");
        String unit = ext.optString("adunitid");
        if (query.containsKey("error")) {
            return new JSONObject().put("errorCode", Integer.parseInt(query.get("error")));
        }
        StringBuilder tracking = new StringBuilder();
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            tracking.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(base)
                    .append("/track?event=").append(event).append("]]></Tracking>");
        }
        String media = "none".equals(query.get("media")) ? ""
                : "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"640\" height=\"360\"><![CDATA["
                + base + "/media.mp4?unit=" + unit + "]]></MediaFile></MediaFiles>";
        String vast = "<VAST version=\"2.0\"><Ad id=\"" + unit + "\"><InLine><AdSystem>stand-in</AdSystem>"
                + "<Impression><![CDATA[" + base + "/imp?unit=" + unit + "]]></Impression>"
                + "<Creatives><Creative><Linear><Duration>00:00:10</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough><![CDATA[" + base + "/landing?unit=" + unit + "]]></ClickThrough>"
                + "<ClickTracking><![CDATA[" + base + "/click?unit=" + unit + "]]></ClickTracking></VideoClicks>"
                + media + "</Linear></Creative></Creatives></InLine></Ad></VAST>";
        JSONObject response = new JSONObject().put("adm", vast);
        if ("rewardedvideo".equals(ext.optString("adf"))) {
            response.put("rewardType", "coins").put("rewardAmount", 10);
        }
        return response;
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

// Stand-in for the com.tellalin SDK's ad server (the system property tellalin.baseUrl points the
// SDK at it): a JDK HttpServer on 127.0.0.1, port 0, serving under /api/. It answers from what
// each request carries and records every request so that tests and the example can read them.
//   GET  AdNetworksV2?appId=..  -> {"networks":[...]} (video, interstitial, banner entries whose
//                                  requestUrl points back here); no appId -> {"error":..}
//   GET  config                 -> user-agent page, category endpoint and interval, gesture zip
//   GET  ad?screen=..&format=.. -> a video campaign (format 1) or a web creative (2, 3) with
//                                  refreshRate 30000 ("norefresh*" screens: -1000); screens
//                                  starting "nofill" get {"error":..}; "nomedia" gets a video
//                                  whose media answers 404; a video's clickUrl is click?screen=..
//                                  "ima*" gets an IMA video ("ima":true), "vpaid*" a VPAID ad
//                                  whose media is the creative page
//   GET  ua                     -> user-agent text
//   GET  media/<name>           -> 10000 bytes; media/missing* -> 404; redirect/<name> -> 302 to
//                                  media/<name>
//   GET  gestures.zip?names=a,b -> a zip holding gestures_data/gestures, a gesture library with
//                                  one round stroke under each name
//   GET  creative, categories, iga/assets, track, analytics, iga/click, click -> content / "ok"
//   POST anything else          -> {"status":true}
package com.tellalin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class TellalinAdServer {
    /** One request the server received. */
    public static final class Request {
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Request(String path, Map<String, String> query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    public static final int MEDIA_SIZE = 10000;

    private final HttpServer server;
    private final List<Request> requests = new ArrayList<>();

    private TellalinAdServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
    }

    public static TellalinAdServer start() throws Exception {
        return new TellalinAdServer();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    /** The requests received on a path (relative to /api/), in order. */
    public synchronized List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) list.add(r);
        return list;
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
            InputStream in = ex.getRequestBody();
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            in.transferTo(bo);
            String body = bo.toString(StandardCharsets.UTF_8);
            synchronized (this) {
                requests.add(new Request(path, q, body));
            }
            if (path.startsWith("media/")) {
                if (path.startsWith("media/missing")) send(ex, 404, "not found");
                else send(ex, 200, new byte[MEDIA_SIZE]);
            } else if (path.startsWith("redirect/")) {
                ex.getResponseHeaders().add("Location", baseUrl() + "media/" + path.substring("redirect/".length()));
                send(ex, 302, "");
            } else if (path.equals("gestures.zip")) {
                send(ex, 200, gestureZip(q.getOrDefault("names", "").split(",")));
            } else if (path.equals("AdNetworksV2")) {
                send(ex, 200, q.getOrDefault("appId", "").isEmpty() ? "{\"error\":\"invalid application id\"}" : networks());
            } else if (path.equals("config")) {
                send(ex, 200, "{\"ua_url\":\"" + baseUrl() + "ua\",\"category_interval\":1,"
                        + "\"gesture_url\":\"" + baseUrl() + "gestures.zip?names=circle\","
                        + "\"get_categories\":{\"url\":\"" + baseUrl() + "categories?\",\"params\":\"appId={appId}&pkg={packageName}\",\"method\":\"GET\"}}");
            } else if (path.equals("ad")) {
                send(ex, 200, ad(q.getOrDefault("screen", ""), q.getOrDefault("format", "1")));
            } else if (path.equals("ua")) {
                send(ex, 200, "TellalinStandIn/1.0");
            } else if (path.equals("creative")) {
                send(ex, 200, "<html><body>creative " + q.getOrDefault("screen", "") + "</body></html>");
            } else if (path.equals("categories")) {
                send(ex, 200, "{\"response\":\"[{\\\"" + q.getOrDefault("pkg", "") + "\\\":\\\"games\\\"},{\\\"not.installed\\\":\\\"news\\\"}]\"}");
            } else if (path.equals("iga/assets")) {
                send(ex, 200, ("assets of " + q.getOrDefault("screen", "")).getBytes(StandardCharsets.UTF_8));
            } else if (ex.getRequestMethod().equals("POST")) {
                send(ex, 200, "{\"status\":true}");
            } else {
                send(ex, 200, "ok");
            }
        } catch (Exception e) {
            try {
                send(ex, 500, String.valueOf(e));
            } catch (Exception ignored) {
            }
        }
    }

    private String networks() {
        StringBuilder sb = new StringBuilder("{\"networks\":[");
        String[] names = {"TellalinVideo", "TellalinInterstitial", "TellalinBanner"};
        for (int i = 0; i < names.length; i++) {
            if (i > 0) sb.append(',');
            sb.append("{\"name\":\"").append(names[i]).append("\",\"id\":\"").append(i + 1)
                    .append("\",\"type\":2,\"integrationType\":\"SDK\",\"requestUrl\":\"").append(baseUrl())
                    .append("ad?\",\"adFormat\":").append(i + 1).append(",\"adTypes\":3,\"tellalin\":true}");
        }
        return sb.append("]}").toString();
    }

    private String ad(String screen, String format) {
        if (screen.startsWith("nofill")) return "{\"error\":\"no fill for " + screen + "\"}";
        String offer = "\"offerId\":\"offer-" + screen + "\",\"offerTitle\":\"Offer " + screen + "\",\"vc\":2.5";
        if (!format.equals("1"))
            return "{" + offer + ",\"creative\":\"" + baseUrl() + "creative?screen=" + screen + "\",\"refreshRate\":"
                    + (screen.startsWith("norefresh") ? -1000 : 30000) + "}";
        String media = screen.startsWith("nomedia") ? "missing-" + screen + ".mp4" : screen + ".mp4";
        if (screen.startsWith("vpaid"))
            return "{" + offer + ",\"vpaid\":\"" + baseUrl() + "creative?screen=" + screen + "\"}";
        return "{" + offer + ",\"skipOffset\":5000,\"gratificationTime\":\"3\"," + (screen.startsWith("ima") ? "\"ima\":true," : "")
                + "\"media\":[{\"url\":\"" + baseUrl() + "media/" + media + "\",\"width\":1280,\"height\":720}],"
                + "\"clickUrl\":\"" + baseUrl() + "click?screen=" + screen + "\","
                + "\"trackers\":{\"impression\":[\"" + baseUrl() + "track?offer=" + screen + "\"]}}";
    }

    /**
     * The gesture library file format: version 1, entry count, then per entry its name, gesture
     * count and gestures (id, stroke count, strokes of points x, y, time).
     */
    private static byte[] gestureZip(String[] names) throws Exception {
        ByteArrayOutputStream lib = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(lib);
        out.writeShort(1);
        out.writeInt(names.length);
        for (int n = 0; n < names.length; n++) {
            out.writeUTF(names[n]);
            out.writeInt(1);
            out.writeLong(n + 1);
            out.writeInt(1);
            out.writeInt(17);
            for (int i = 0; i <= 16; i++) {
                double a = 2 * Math.PI * i / 16 + n;
                out.writeFloat((float) (100 + 50 * Math.cos(a)));
                out.writeFloat((float) (100 + 50 * Math.sin(a)));
                out.writeLong(i * 10L);
            }
        }
        out.flush();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(zip)) {
            z.putNextEntry(new ZipEntry("gestures_data/gestures"));
            z.write(lib.toByteArray());
            z.closeEntry();
        }
        return zip.toByteArray();
    }

    private static Map<String, String> parse(String raw) throws Exception {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            map.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String text) throws Exception {
        send(ex, code, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, byte[] bytes) throws Exception {
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }
}

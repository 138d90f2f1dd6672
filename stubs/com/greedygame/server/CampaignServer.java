// Stand-in for the campaign SDK's (com.greedygame) server: JDK HttpServer on 127.0.0.1, port 0.
// Point the SDK at it with System.setProperty("greedygame_base_url", server.url()).
//   POST /init    {game_id, units[], ...} -> campaign JSON: campaign_id, random (new per request),
//                 partner, assets (one per requested unit: type "float" when the unit id contains
//                 "float", else "native"; data {unit_id, url /asset/<unit>.png, content}),
//                 impressions [/track/imp/<random>], beacons. campaign(json) overrides any of
//                 these keys for the next requests ("{base}" in it becomes this server's url).
//   GET  /asset/<name>  -> PNG bytes; 404 when the name starts with "missing".
//   GET  /track/..., /frame/...  -> 200.
//   POST /events, /crash -> 200 (bodies kept).
//   POST /s2s {placement_id, random, landing} -> {title, icon /asset/<placement>-icon.png, cta,
//                 click_url (landing, else /click/<placement>), trackers {impressions}}.
package com.greedygame.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class CampaignServer {

    private final HttpServer server;
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> bodies = new CopyOnWriteArrayList<>();
    private volatile String template = "{}";

    private CampaignServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static CampaignServer start() throws IOException {
        return new CampaignServer();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Keys that override the built campaign for the next /init requests. */
    public CampaignServer campaign(String json) {
        template = json;
        return this;
    }

    /** How many requests had a path starting with the prefix. */
    public int count(String pathPrefix) {
        int n = 0;
        for (String path : requests) if (path.startsWith(pathPrefix)) n++;
        return n;
    }

    /** Bodies of the POSTs to the path, in order ("/events", "/crash"). */
    public List<String> bodies(String path) {
        List<String> result = new ArrayList<>();
        for (String entry : bodies) if (entry.startsWith(path + " ")) result.add(entry.substring(path.length() + 1));
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = read(exchange.getRequestBody());
        requests.add(path);
        if (!body.isEmpty()) bodies.add(path + " " + body);
        int code = 200;
        byte[] answer = new byte[0];
        try {
            if (path.equals("/init")) {
                answer = campaign(new JSONObject(body)).getBytes("UTF-8");
            } else if (path.equals("/s2s")) {
                answer = s2s(new JSONObject(body)).getBytes("UTF-8");
            } else if (path.startsWith("/asset/")) {
                String name = path.substring("/asset/".length());
                if (name.startsWith("missing")) code = 404;
                else answer = png(name);
            } else if (path.startsWith("/frame/")) {
                answer = ("<html><body>" + path + "</body></html>").getBytes("UTF-8");
            } else if (!path.startsWith("/track/") && !path.equals("/events") && !path.equals("/crash")
                    && !path.startsWith("/click/")) {
                code = 404;
            }
        } catch (JSONException e) {
            code = 400;
        }
        exchange.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        if (answer.length > 0) exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private String campaign(JSONObject request) throws JSONException {
        String base = url();
        String random = UUID.randomUUID().toString();
        JSONArray assets = new JSONArray();
        JSONArray units = request.optJSONArray("units");
        for (int i = 0; units != null && i < units.length(); i++) {
            String unit = units.getString(i);
            assets.put(new JSONObject().put("type", unit.contains("float") ? "float" : "native")
                    .put("data", new JSONObject().put("unit_id", unit)
                            .put("url", base + "/asset/" + unit + ".png").put("content", "image/png")));
        }
        JSONObject campaign = new JSONObject()
                .put("campaign_id", "camp-" + request.optString("game_id"))
                .put("random", random)
                .put("partner", new JSONObject().put("name", "basic").put("fill_type", "basic"))
                .put("assets", assets)
                .put("impressions", new JSONArray().put(base + "/track/imp/" + random));
        JSONObject overrides = new JSONObject(template.replace("{base}", base));
        for (Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
            String key = keys.next();
            campaign.put(key, overrides.get(key));
        }
        return campaign.toString();
    }

    private String s2s(JSONObject request) throws JSONException {
        String base = url();
        String placement = request.optString("placement_id");
        String landing = request.optString("landing");
        return new JSONObject()
                .put("title", "Ad " + placement)
                .put("icon", base + "/asset/" + placement + "-icon.png")
                .put("cta", "Install")
                .put("click_url", landing.isEmpty() ? base + "/click/" + placement : landing)
                .put("trackers", new JSONObject().put("impressions",
                        new JSONArray().put(base + "/track/s2s/" + placement)))
                .toString();
    }

    /** An 8x8 PNG in a colour taken from the name. */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 8; x++) for (int y = 0; y < 8; y++) image.setRGB(x, y, name.hashCode() & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }
}

/*
 * Stands in for the app-log server, which can't be had: activation and settings on 127.0.0.1
 * (ephemeral port, JDK HttpServer). It records each activation posted and answers settings posts
 * with the config it holds.
 */
package server.applog;

import com.bytedance.applog.UriConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class AppLogServer {
    public static final String ACTIVATE = "/service/activate";
    public static final String SETTINGS = "/service/settings";

    /** Headers of the activations taken, oldest first. */
    public final List<JSONObject> activations = Collections.synchronizedList(new ArrayList<>());
    /** The config settings posts are answered with. */
    public volatile JSONObject config = new JSONObject();
    /** The tag the settings answers carry. */
    public volatile String magicTag = "ss_app_log";
    /** Posts still to be refused with 503, as while the server is down. */
    public final AtomicInteger unavailable = new AtomicInteger();
    private final HttpServer http;

    public AppLogServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext(ACTIVATE, ex -> handle(ex, true));
        http.createContext(SETTINGS, ex -> handle(ex, false));
        http.start();
    }

    public UriConfig uriConfig() {
        String base = "http://127.0.0.1:" + http.getAddress().getPort();
        return new UriConfig(base + ACTIVATE, base + SETTINGS);
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex, boolean activate) throws IOException {
        int code = 200;
        JSONObject answer = new JSONObject();
        try {
            JSONObject body = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (!"POST".equals(ex.getRequestMethod()) || unavailable.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                code = 503;
            } else if (activate) {
                if (body.optString("aid").isEmpty()) {
                    code = 400;
                } else {
                    activations.add(body);
                }
            } else if (!"ss_app_log".equals(body.optString("magic_tag")) || body.optJSONObject("header") == null) {
                code = 400;
            } else {
                answer.put("magic_tag", magicTag).put("config", config);
            }
            answer.put("message", code == 200 ? "success" : "error");
        } catch (JSONException e) {
            code = 400;
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}

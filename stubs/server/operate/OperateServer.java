/*
 * Stands in for the operate platform server that com.mivaria.operate calls (not reachable here):
 * a small working replacement on 127.0.0.1 with an ephemeral port. Its address is the host
 * provider's apiStk. It serves the games, users and messages it holds, issues client codes with an
 * expiry, and records evaluations and events. Answers are {"code":0,"msg":"ok","result":...}.
 */
package server.operate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class OperateServer {

    /** Game key -> its data: config sections (basic, box, sem), app_download {web_url, ttl}, recommend [games], banners [..]. */
    public final Map<String, JSONObject> games = new ConcurrentHashMap<>();
    /** Token -> user (uid, nickname, mobile, real_name). */
    public final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Messages, each for the user named by its "uid". */
    public final List<JSONObject> messages = new CopyOnWriteArrayList<>();
    /** Issued client codes -> {uid, game_key, expire_at}. */
    public final Map<String, JSONObject> codes = new ConcurrentHashMap<>();
    public final List<Map<String, String>> evaluations = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> events = new CopyOnWriteArrayList<>();
    /** Paths answered with HTTP 500, to play an outage. */
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    public long codeTtlSeconds = 600;

    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private HttpServer http;

    /** Starts and returns the base address, e.g. http://127.0.0.1:40123/ */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** How many requests reached the path (e.g. "passport/client-code"). */
    public int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        hits.merge(path, 1, Integer::sum);
        Map<String, String> form = new HashMap<>();
        decode(exchange.getRequestURI().getRawQuery(), form);
        decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
        String token = exchange.getRequestHeaders().getFirst("MTOKEN");
        JSONObject answer;
        try {
            answer = failing.contains(path) ? null : answer(path, form, users.get(String.valueOf(token)));
        } catch (Exception e) {
            answer = null;
        }
        byte[] bytes = (answer == null ? "{\"msg\":\"server error\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 500 : answer.has("code") ? 200 : 404, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> form, JSONObject user) throws Exception {
        String gameKey = form.containsKey("game_key") ? form.get("game_key")
                : new JSONObject(form.getOrDefault("device", "{}")).optString("GAME_KEY");
        JSONObject game = games.get(gameKey);
        long now = System.currentTimeMillis() / 1000L;
        if (path.equals("conf")) {
            if (game == null) return fail(404, "unknown game " + gameKey);
            JSONObject answer = ok("");
            StringBuilder served = new StringBuilder();
            for (String func : form.getOrDefault("func", "").split(",")) {
                if (game.has(func)) {
                    answer.put(func, game.get(func));
                    served.append(served.length() > 0 ? "," : "").append(func);
                }
            }
            // "result" names the sections served; empty when none of those asked for is held
            return answer.put("result", served.toString());
        }
        if (path.equals("event/report")) {
            events.add(form);
            return ok(new JSONObject());
        }
        if (path.equals("banner/recall")) {
            return game == null ? fail(404, "unknown game " + gameKey) : ok(game.optJSONArray("banners"));
        }
        if (user == null) return fail(401, "invalid token");
        switch (path) {
            case "passport/client-code": {
                String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                long expireAt = now + codeTtlSeconds;
                codes.put(code, new JSONObject().put("uid", user.optString("uid"))
                        .put("game_key", gameKey).put("expire_at", expireAt));
                return ok(new JSONObject().put("code", code).put("expire_at", expireAt));
            }
            case "info/user-detail":
                return ok(user);
            case "message/list": {
                JSONArray list = new JSONArray();
                for (JSONObject message : messages) {
                    if (message.optString("uid").equals(user.optString("uid"))) list.put(message);
                }
                return ok(list);
            }
            case "evaluation/submit": {
                form.put("uid", user.optString("uid"));
                evaluations.add(form);
                JSONObject download = game == null ? null : game.optJSONObject("app_download");
                JSONObject result = new JSONObject().put("has_app_download", 0);
                if ("1".equals(form.get("positive")) && download != null) {
                    result.put("has_app_download", 1).put("app_download_detail", new JSONObject()
                            .put("web_url", download.optString("web_url"))
                            .put("expired_time", now + download.optLong("ttl", 86400)));
                }
                return ok(result);
            }
            case "games/list": {
                JSONArray recommend = game == null ? null : game.optJSONArray("recommend");
                return recommend == null || recommend.length() == 0 ? fail(404, "no games to recommend") : ok(recommend);
            }
            default:
                return new JSONObject().put("msg", "no such path: " + path);
        }
    }

    private static JSONObject ok(Object result) throws Exception {
        return new JSONObject().put("code", 0).put("msg", "ok").put("result", result == null ? new JSONArray() : result);
    }

    private static JSONObject fail(int code, String msg) throws Exception {
        return new JSONObject().put("code", code).put("msg", msg);
    }

    private static void decode(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }
}

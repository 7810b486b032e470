/*
 * Stand-in for the channel aggregator's server (sign-in verification and billing orders), which
 * can't be had. JDK HttpServer on 127.0.0.1 with an ephemeral port:
 *   POST /user/verify  productCode, channel, uid, token -> checks the channel token (signed with the
 *                      product key, valid 10 min), answers {"code":0,"userId","token","expiresIn"}
 *   POST /pay/order    userId, token, productId, price (fen), ... -> records the order while the
 *                      token is valid (2 h), answers {"code":0,"orderId"}
 *   GET  /pay/order?orderId=...  -> the recorded order
 * Failures answer {"code":<non-zero>,"msg"}.
 */
package server.aggregator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AggregatorServer {
    static final long CHANNEL_TOKEN_TTL = 600, TOKEN_TTL = 7200;
    private static final Map<String, String> productKeys = new ConcurrentHashMap<>();
    private static final Map<String, String> userIds = new ConcurrentHashMap<>();
    private static final Map<String, Object[]> tokens = new ConcurrentHashMap<>(); // token -> {userId, expiry}
    private static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private static final AtomicLong nextUser = new AtomicLong(100000), nextOrder = new AtomicLong(1);
    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;
    private static String baseUrl;

    private AggregatorServer() {
    }

    /** Starts the server once (later calls add the product) and returns its base URL. */
    public static synchronized String start(String productCode, String productKey) throws IOException {
        productKeys.put(productCode, productKey);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/user/verify", ex -> answer(ex, verify(form(ex))));
            server.createContext("/pay/order", ex -> answer(ex, "GET".equals(ex.getRequestMethod())
                    ? findOrder(query(ex.getRequestURI().getRawQuery())) : order(form(ex))));
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
            System.out.println("aggregator stand-in listening on " + baseUrl);
        }
        return baseUrl;
    }

    static Map<String, String> verify(Map<String, String> f) {
        String key = productKeys.get(String.valueOf(f.get("productCode")));
        if (key == null) return error(2, "unknown productCode");
        String uid = f.get("uid"), token = f.get("token");
        int dot = token == null ? -1 : token.indexOf('.');
        if (uid == null || uid.isEmpty() || dot < 1) return error(3, "uid or token missing");
        long issued;
        try {
            issued = Long.parseLong(token.substring(0, dot));
        } catch (NumberFormatException e) {
            return error(3, "malformed token");
        }
        String expected = hmacHex(key, uid + "." + issued);
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), token.substring(dot + 1).getBytes(StandardCharsets.UTF_8)))
            return error(4, "channel token rejected");
        if (now() - issued > CHANNEL_TOKEN_TTL) return error(5, "channel token expired");
        String userId = userIds.computeIfAbsent(f.get("channel") + ":" + uid, k -> String.valueOf(nextUser.incrementAndGet()));
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String ours = hex(bytes);
        tokens.put(ours, new Object[]{userId, now() + TOKEN_TTL});
        Map<String, String> out = ok();
        out.put("userId", userId);
        out.put("sdkUserID", uid);
        out.put("token", ours);
        out.put("expiresIn", String.valueOf(TOKEN_TTL));
        return out;
    }

    static Map<String, String> order(Map<String, String> f) {
        Object[] t = f.get("token") == null ? null : tokens.get(f.get("token"));
        if (t == null || !t[0].equals(f.get("userId"))) return error(6, "not logged in");
        if ((Long) t[1] < now()) return error(7, "token expired");
        try {
            if (Integer.parseInt(f.get("price")) <= 0) return error(8, "bad price");
        } catch (NumberFormatException e) {
            return error(8, "bad price");
        }
        String orderId = "ML" + now() + String.format("%06d", nextOrder.getAndIncrement());
        Map<String, String> record = new LinkedHashMap<>(f);
        record.remove("token");
        record.put("orderId", orderId);
        record.put("status", "created");
        orders.put(orderId, record);
        Map<String, String> out = ok();
        out.put("orderId", orderId);
        return out;
    }

    static Map<String, String> findOrder(Map<String, String> q) {
        Map<String, String> record = orders.get(String.valueOf(q.get("orderId")));
        if (record == null) return error(9, "no such order");
        Map<String, String> out = ok();
        out.putAll(record);
        return out;
    }

    private static Map<String, String> ok() {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("code", "0");
        return m;
    }

    private static Map<String, String> error(int code, String msg) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("code", String.valueOf(code));
        m.put("msg", msg);
        return m;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String hmacHex(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        return query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String text) {
        Map<String, String> m = new LinkedHashMap<>();
        if (text == null) return m;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return m;
    }

    /** Writes the map as a JSON object; "code" is a number, the rest strings. */
    private static void answer(HttpExchange ex, Map<String, String> body) throws IOException {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : body.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append('"').append(e.getKey()).append("\":");
            if (e.getKey().equals("code")) sb.append(e.getValue());
            else sb.append('"').append(e.getValue().replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")).append('"');
        }
        byte[] out = sb.append('}').toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}

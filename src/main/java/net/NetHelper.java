/*
 * Sends JSON posts over HttpURLConnection and judges the answer. postRequest encodes the JSON text
 * with Codec, posts it with the headers from getHeaders, parses the reply as JSON and passes it to
 * handleResponse. Every failure along that path ends as false. appendQuery adds query parameters
 * through UrlBuilder.append.
 */
package net;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import util.Codec;
import util.Logger;

public class NetHelper {
    /** Extra query parameters the host adds to requests. */
    public static final HashMap<String, String> queryParams = new HashMap<>();

    public static String appendQuery(String url, Map<String, String> params) {
        StringBuilder b = new StringBuilder(url);
        for (Map.Entry<String, String> e : params.entrySet()) {
            UrlBuilder.append(b, e.getKey(), e.getValue());
        }
        return b.toString();
    }

    public static HashMap<String, String> getHeaders() {
        HashMap<String, String> h = new HashMap<>();
        h.put("Content-Type", "application/json; charset=utf-8");
        h.put("Accept", "application/json");
        return h;
    }

    /** Posts the body and returns the answer's text; an HTTP error status throws. */
    public static String post(String url, byte[] body, Map<String, String> headers) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try {
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            for (Map.Entry<String, String> e : headers.entrySet()) {
                c.setRequestProperty(e.getKey(), e.getValue());
            }
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
            int code = c.getResponseCode();
            // Only 2xx passes: 204 / 100 = 2, while 304 or 404 throws before the body is read.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // read returns -1 at the end of the stream, which stops the loop.
                for (int n; (n = in.read(b)) > 0; ) {
                    buf.write(b, 0, n);
                }
                return buf.toString(StandardCharsets.UTF_8.name());
            }
        } finally {
            // Runs on success and on throw alike, releasing the connection.
            c.disconnect();
        }
    }

    /** Posts the JSON; true when the server answers with message "success". */
    public static boolean postRequest(String url, JSONObject json) {
        try {
            return handleResponse(new JSONObject(post(url, Codec.encode(json.toString()), getHeaders())));
        } catch (Exception e) {
            Logger.log("post failed: " + url, e);
            return false;
        }
    }

    /** Checks the server's message; anything but "success" is logged and counts as failed. */
    public static boolean handleResponse(JSONObject response) {
        // optString gives an empty string when message is absent, so a reply without it counts as
        // failed.
        String message = response.optString("message");
        if (!"success".equals(message)) {
            // With a null throwable, Logger prints only when its debug flag is set.
            Logger.log("server answered: " + response, null);
            return false;
        }
        return true;
    }
}

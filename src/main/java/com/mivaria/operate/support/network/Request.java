/*
 * Builds an HTTP call fluently and runs it on a shared executor, posting the result to the main
 * handler. Each call creates the response model by reflection and sends the params in the URL and,
 * for POST only, the body as a UTF-8 form. It then reads the JSON answer and lets the model decide
 * success before parsing. Headers, params and body are insertion-ordered maps, where a later put
 * of the same key replaces the earlier value.
 */
package com.mivaria.operate.support.network;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlListener;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.AlResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP call to the operate server. It runs on one background thread, so calls are answered in
 * the order they were made, and the listener hears back on the main thread. Bodies go out as a
 * form; the answer is a JSON body with a "code" (0 is success) and a "msg".
 */
public class Request {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "operate-request");
        // Daemon threads do not keep the process alive, and this one executor serves every request
        // in the process.
        thread.setDaemon(true);
        return thread;
    });

    /**
     * In milliseconds; used as both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String method;
    private String api;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final Map<String, String> body = new LinkedHashMap<>();

    private Request(String method) {
        this.method = method;
    }

    public static Request post() {
        return new Request("POST");
    }

    public static Request get() {
        return new Request("GET");
    }

    public Request api(String url) {
        api = url;
        return this;
    }

    public Request header(String key, String value) {
        // A null value is dropped, so a null token sends no MTOKEN header at all.
        if (value != null) headers.put(key, value);
        return this;
    }

    /** A query parameter. */
    public Request params(String key, String value) {
        // Unlike headers, null values are kept here, and form sends them as empty.
        params.put(key, value);
        return this;
    }

    public Request body(String key, String value) {
        body.put(key, value);
        return this;
    }

    public Request body(Map<String, String> values) {
        // A null map adds nothing; keys already set are overwritten by the map's values.
        if (values != null) body.putAll(values);
        return this;
    }

    public void execute(AlListener<JsonModel> listener) {
        execute(JsonModel.class, listener);
    }

    /**
     * Returns at once. The listener runs later on the main thread, for success and failure alike.
     */
    public <M extends ResponseModel> void execute(final Class<M> type, final AlListener<M> listener) {
        EXECUTOR.execute(() -> {
            final AlResult<M> result = call(type);
            AlContext.mainHandler.post(() -> listener.onFinished(result));
        });
    }

    /**
     * The data is always a model instance; it is parsed only when the call succeeded.
     */
    private <M extends ResponseModel> AlResult<M> call(Class<M> type) {
        M model;
        try {
            // This exception is thrown outside the try below, so it is not turned into a failed
            // result, and no answer is posted to the listener.
            model = type.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("response model needs a public no-arg constructor: " + type, e);
        }
        HttpURLConnection connection = null;
        try {
            // Params go into the query string for either method; for example, {source=operate}
            // gives api?source=operate. An empty map leaves the URL as it is.
            String query = form(params);
            connection = (HttpURLConnection) new URL(query.isEmpty() ? api : api + "?" + query).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if ("POST".equals(method)) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                // The stream is closed before the response code is read.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Any status other than 200, even another 2xx, fails with code BAD and a message such
            // as "HTTP 500".
            if (status != HttpURLConnection.HTTP_OK) {
                return new AlResult<>(AlResult.BAD, false, "HTTP " + status, model);
            }
            JSONObject json = new JSONObject(read(connection.getInputStream()));
            // A body without a numeric code reads as BAD, so the default model fails it.
            int apiCode = json.optInt("code", AlResult.BAD);
            if (!model.isSuccess(apiCode, json)) {
                // A model may reject code 0, as ImplPlatformUserModel does when there is no result
                // object. The code is then changed to BAD, so a failed result never carries the OK
                // code.
                return new AlResult<>(apiCode == AlResult.OK ? AlResult.BAD : apiCode, false, json.optString("msg"), model);
            }
            // Parse runs only after the model has accepted the answer, so a model can rely on what
            // its isSuccess checked.
            model.parse(json);
            // The code is OK whatever apiCode was, because a model's isSuccess may accept non-zero
            // codes.
            return new AlResult<>(AlResult.OK, true, json.optString("msg"), model);
        } catch (Exception e) {
            // Catches malformed URLs, I/O errors, timeouts and non-JSON bodies alike.
            AlLog.v("request %s failed: %s", api, e);
            return new AlResult<>(AlResult.BAD, false, String.valueOf(e.getMessage()), model);
        } finally {
            // Runs on success and failure alike. connection is still null if building the URL
            // failed.
            if (connection != null) connection.disconnect();
        }
    }

    private static String form(Map<String, String> values) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (builder.length() > 0) builder.append('&');
            // Keys and values are percent-encoded as UTF-8, with spaces as +. A null value is sent
            // with nothing after the = sign: {a=x y, b=null} gives a=x+y&b=.
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws Exception {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops on a read that returns 0 as well as at end of stream; the buffer size only
            // sets the chunk size.
            for (int n; (n = input.read(buffer)) > 0; ) out.write(buffer, 0, n);
            // Always decoded as UTF-8, whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}

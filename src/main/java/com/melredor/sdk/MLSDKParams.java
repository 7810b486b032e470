package com.melredor.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * The SDK's params file shipped in the app's assets (key=value lines).
 */
public class MLSDKParams {
    private final Properties values = new Properties();

    MLSDKParams(InputStream in) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            values.load(reader);
        }
    }

    /** The trimmed value, or null when the key is absent. */
    public String getString(String key) {
        String value = values.getProperty(key);
        return value == null ? null : value.trim();
    }

    /** The value as a number, or 0 when absent or not a number. */
    public int getInt(String key) {
        try {
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}

package com.mivaria.operate.impl.support;

import org.json.JSONObject;

/**
 * A JSON object read from a string that may be null or broken; then it reads as empty.
 */
public class DLLJson {

    private final JSONObject json;

    public DLLJson(String text) {
        JSONObject parsed;
        try {
            parsed = new JSONObject(text);
        } catch (Exception e) {
            parsed = new JSONObject();
        }
        json = parsed;
    }

    public String optString(String key, String fallback) {
        return json.optString(key, fallback);
    }
}

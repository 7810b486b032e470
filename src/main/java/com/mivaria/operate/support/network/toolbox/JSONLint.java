/*
 * Validates a JSONObject against keys registered by chained notEmpty calls: on checks each key in
 * order and fails at the first value that is missing, JSON null, text that prints as empty, or an
 * empty object or array.
 */
package com.mivaria.operate.support.network.toolbox;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks that keys hold non-empty values: not null, not "", not an empty object or array.
 */
public class JSONLint {

    private final List<String> keys = new ArrayList<>();

    public JSONLint notEmpty(String key) {
        keys.add(key);
        return this;
    }

    public boolean on(JSONObject json) {
        // A null object fails even when no keys were registered; with no keys, any other object
        // passes.
        if (json == null) return false;
        for (String key : keys) {
            Object value = json.opt(key);
            if (value == null || value == JSONObject.NULL || "".equals(value.toString())
                    || value instanceof JSONObject && ((JSONObject) value).length() == 0
                    || value instanceof JSONArray && ((JSONArray) value).length() == 0) {
                return false;
            }
        }
        return true;
    }
}

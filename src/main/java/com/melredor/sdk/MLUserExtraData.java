package com.melredor.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Role data the game submits (eventName, roleId, serverId, ...), kept in the order it was set.
 */
public class MLUserExtraData {
    private final Map<String, String> params = new LinkedHashMap<>();

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public Map<String, String> getMapUserExtraData() {
        return params;
    }

    @Override
    public String toString() {
        return params.toString();
    }
}

/*
 * Wraps a review message's JSON and reads each field on demand with opt lookups, so a missing key
 * yields an empty string rather than an exception. The download info does not come from the
 * message; it comes from the current ImplOpeProvider config. The games params are copied into a
 * fresh string map for the games call.
 */
package com.mivaria.operate.impl.message.review;

import com.mivaria.operate.impl.provider.ImplConfigModel;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.vending.download.VendingAppDownloadModel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A review message from the server.
 */
public class ReviewPopupWindowModel {

    /**
     * Stored as given, and the getters read it on every call, so later changes to the object show
     * through.
     */
    private final JSONObject message;

    public ReviewPopupWindowModel(JSONObject message) {
        this.message = message;
    }

    public String getId() {
        return message.optString("id");
    }

    public String getPointsHtml() {
        return message.optString("points_html");
    }

    public String getContent() {
        return message.optString("content");
    }

    public String getPositiveText() {
        return message.optString("positive_text");
    }

    public String getNegativeText() {
        return message.optString("negative_text");
    }

    /** The app the config's box section offers, or null before a config arrived. */
    public VendingAppDownloadModel getDownloadInfo() {
        ImplConfigModel config = ImplOpeProvider.getInstance().getConfig();
        return config == null ? null : config.vendingApp.downloadModel;
    }

    public Map<String, String> getGamesParams() {
        Map<String, String> params = new HashMap<>();
        // A missing or non-object games_params gives an empty map.
        JSONObject json = message.optJSONObject("games_params");
        // A null iterator ends the loop at once. Each value goes through optString, so numbers and
        // booleans are sent as text.
        for (Iterator<String> keys = json == null ? null : json.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, json.optString(key));
        }
        return params;
    }
}

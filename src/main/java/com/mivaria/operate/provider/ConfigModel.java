/*
 * Response model for the conf call's sem section. On top of the plain JSON body, it turns the sem
 * object into an immutable SemConfig, or leaves it null.
 */
package com.mivaria.operate.provider;

import com.mivaria.operate.support.network.JsonModel;

import org.json.JSONObject;

/**
 * The operate config's "sem" section: whether conversion reporting is on.
 */
public class ConfigModel extends JsonModel {

    public static class SemConfig {
        public final boolean enabled;
        public final boolean ttOaidEnabled;

        public SemConfig(JSONObject json) {
            // optBoolean gives false for a missing key, so an absent flag reads as off; the string
            // "true" also counts as true.
            enabled = json.optBoolean("enabled");
            ttOaidEnabled = json.optBoolean("tt_oaid_enabled");
        }

        @Override
        public String toString() {
            return "SemConfig{enabled=" + enabled + ", ttOaidEnabled=" + ttOaidEnabled + '}';
        }
    }

    /** Null when the server holds no sem section. */
    public SemConfig semConfig;

    @Override
    public void parse(JSONObject json) {
        // Calling super first keeps the whole body available through json().
        super.parse(json);
        JSONObject sem = json.optJSONObject("sem");
        semConfig = sem == null ? null : new SemConfig(sem);
    }

    @Override
    public String toString() {
        return "ConfigModel{semConfig=" + semConfig + '}';
    }
}

package com.mivaria.operate.provider;

import com.mivaria.operate.support.network.ResponseModel;

import org.json.JSONObject;

/**
 * The operate config's "sem" section: whether conversion reporting is on.
 */
public class ConfigModel implements ResponseModel {

    public static class SemConfig {
        public final boolean enabled;
        public final boolean ttOaidEnabled;

        public SemConfig(JSONObject json) {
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
    public boolean isSuccess(int apiCode, JSONObject data) {
        return apiCode == 0;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject sem = json.optJSONObject("sem");
        semConfig = sem == null ? null : new SemConfig(sem);
    }

    @Override
    public String toString() {
        return "ConfigModel{semConfig=" + semConfig + '}';
    }
}

/*
 * Parses the config response into two immutable sections, basic app settings and vending app
 * download data, read from the "basic" and "box" objects. A missing section is replaced with an
 * empty JSON object, so each field falls back to its default instead of failing.
 */
package com.mivaria.operate.impl.provider;

import com.mivaria.operate.impl.vending.download.VendingAppDownloadModel;
import com.mivaria.operate.support.network.ResponseModel;
import com.mivaria.operate.support.network.toolbox.JSONLint;

import org.json.JSONObject;

public class ImplConfigModel implements ResponseModel {

    public static JSONObject getObject(JSONObject json, String key) {
        return optObject(json, key);
    }

    /**
     * Returns the nested object under key, or a new empty JSONObject when json is null or the key
     * is absent or not an object, so callers never get null.
     */
    public static JSONObject optObject(JSONObject json, String key) {
        JSONObject result = null;
        if (json != null) {
            result = json.optJSONObject(key);
        }
        return result == null ? new JSONObject() : result;
    }

    public static class Basic {
        public final String name;
        public final String packageName;
        public final String clientId;
        public final String runtime;
        public final String funcRefresh;
        public final String supportFullScreen;
        public final int activityReqTime;

        public Basic(JSONObject json, String key) {
            JSONObject object = getObject(json, key);
            name = object.optString("name");
            packageName = object.optString("package");
            clientId = object.optString("client_id");
            runtime = object.optString("runtime");
            funcRefresh = object.optString("func_refresh");
            // Defaults differ per field when a key is missing: strings get "", supportFullScreen
            // gets "0" and activityReqTime gets -1.
            supportFullScreen = object.optString("support_full_screen", "0");
            activityReqTime = object.optInt("activity_req_time", -1);
        }
    }

    public static class VendingApp {
        public final String downloadUrl;
        public final String apkDownloadUrl;
        public final VendingAppDownloadModel downloadModel;

        public VendingApp(JSONObject json, String key) {
            JSONObject object = getObject(json, key);
            downloadUrl = object.optString("download_url");
            apkDownloadUrl = object.optString("apk_download_url");
            downloadModel = new VendingAppDownloadModel();
            // The download model parses the same "box" object the two URLs come from.
            downloadModel.parse(object);
        }
    }

    public Basic basic;

    public VendingApp vendingApp;

    @Override
    public boolean isSuccess(int apiCode, JSONObject data) {
        // Success depends only on the "result" key in data as checked by JSONLint; apiCode is not
        // read.
        return new JSONLint().notEmpty("result").on(data);
    }

    @Override
    public void parse(JSONObject json) {
        basic = new Basic(json, "basic");
        // These keys match the "basic,box" list that ImplConfigProvider sends in the request body.
        vendingApp = new VendingApp(json, "box");
    }

    @Override
    public String toString() {
        return "DLLConfigModel{" +
                "basic=" + basic +
                ", vendingApp=" + vendingApp +
                '}';
    }
}

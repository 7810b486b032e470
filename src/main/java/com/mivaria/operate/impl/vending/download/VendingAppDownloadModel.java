package com.mivaria.operate.impl.vending.download;

import org.json.JSONObject;

/**
 * The app the platform offers for download (config "box" section).
 */
public class VendingAppDownloadModel {

    public String appName = "";

    public void parse(JSONObject json) {
        appName = json.optString("app_name");
    }

    @Override
    public String toString() {
        return "VendingAppDownloadModel{appName='" + appName + "'}";
    }
}

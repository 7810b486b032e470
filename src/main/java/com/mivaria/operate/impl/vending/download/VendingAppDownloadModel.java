package com.mivaria.operate.impl.vending.download;

import org.json.JSONObject;

/**
 * The app the platform offers for download (config "box" section).
 */
public class VendingAppDownloadModel {

    public String appName = "";

    public String packageName = "";

    public String versionName = "";

    public void parse(JSONObject json) {
        appName = json.optString("app_name");
        packageName = json.optString("app_package");
        versionName = json.optString("app_version");
    }

    @Override
    public String toString() {
        return "VendingAppDownloadModel{appName='" + appName + "', packageName='" + packageName
                + "', versionName='" + versionName + "'}";
    }
}

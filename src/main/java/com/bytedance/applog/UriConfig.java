package com.bytedance.applog;

/**
 * Where the SDK posts: the activation URI and the settings URI.
 */
public class UriConfig {
    private final String activeUri;
    private final String settingUri;

    public UriConfig(String activeUri, String settingUri) {
        this.activeUri = activeUri;
        this.settingUri = settingUri;
    }

    public String getActiveUri() {
        return activeUri;
    }

    public String getSettingUri() {
        return settingUri;
    }
}

package com.melredor.sdk.plugin;

import android.util.Log;

/**
 * Front of the analytics plug-in. This app's params name no analytics channel, so calls are only
 * logged.
 */
public class MLAnalytics {
    private static MLAnalytics instance;

    public static MLAnalytics getInstance() {
        if (instance == null) {
            instance = new MLAnalytics();
        }
        return instance;
    }

    public void logout() {
        Log.d("MLAnalytics", "logout");
    }
}

/*
 * Stores and reads the app version string in a private shared-preferences file; reading gives ""
 * when nothing was saved.
 */
package com.game.xg.lib;

import android.content.Context;

/**
 * Values the game keeps between launches.
 */
public class PreferencesUtils {
    private static final String PREFS_NAME = "xg_game_prefs";
    private static final String KEY_APP_VERSION = "app_version";

    public static String getAppVersion(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_APP_VERSION, "");
    }

    public static void setAppVersion(Context context, String appVersion) {
        // apply writes to disk in the background, while the new value is readable at once through
        // the same preferences.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(KEY_APP_VERSION, appVersion).apply();
    }
}

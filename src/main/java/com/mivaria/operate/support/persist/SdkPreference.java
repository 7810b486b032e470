/*
 * Reads and writes SDK strings in the app's private "operate_sdk" preferences, fetched again from
 * the application context on each call; set saves with apply, so the disk write finishes in the
 * background.
 */
package com.mivaria.operate.support.persist;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivaria.operate.support.AlContext;

public class SdkPreference {

    private static SharedPreferences prefs() {
        return AlContext.appContext().getSharedPreferences("operate_sdk", Context.MODE_PRIVATE);
    }

    public static String get(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void set(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }
}

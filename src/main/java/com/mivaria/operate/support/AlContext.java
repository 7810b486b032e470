package com.mivaria.operate.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context handed in with the host's provider, and the main-thread handler that
 * answers are posted to.
 */
public class AlContext {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Context appContext;

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static Context appContext() {
        return appContext;
    }
}

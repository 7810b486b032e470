/*
 * Logging wrappers that write under one tag and format each message with String.format first.
 * debuggable reads the host app's debuggable flag and is false before a context is set.
 */
package com.mivaria.operate.support;

import android.content.pm.ApplicationInfo;
import android.util.Log;

public class AlLog {

    public static final String TAG = "Operate";

    public static boolean debuggable() {
        return AlContext.appContext() != null
                && (AlContext.appContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void v(String format, Object... args) {
        // The message is a format string, so a literal % in it must be written as %%.
        Log.v(TAG, String.format(format, args));
    }

    public static void e(Throwable throwable, String format, Object... args) {
        Log.e(TAG, String.format(format, args), throwable);
    }

    public static void wtf(String format, Object... args) {
        // Logs at warning priority.
        Log.w(TAG, String.format(format, args));
    }
}

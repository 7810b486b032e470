package util;

import android.util.Log;

public class Logger {
    public static boolean debug = false;
    /** Whether the server lets the SDK collect its log (config bav_log_collect). */
    public static boolean collectEnabled = true;

    public static void log(String msg, Throwable t) {
        if (debug || t != null) {
            Log.w("AppLog", msg, t);
        }
    }
}

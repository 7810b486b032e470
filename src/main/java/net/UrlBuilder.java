/*
 * Appends the header's identity keys, a fixed device_platform=android and, when asked, the network
 * type to a URL builder, percent-encoding each key and value.
 */
package net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Adds the device's identity from the header to a request URI as query parameters.
 */
public class UrlBuilder {
    private static final String[] KEYS = {"aid", "channel", "app_version", "version_code",
            "os_api", "device_model", "clientudid"};

    /** withNetwork adds "ac", the current network type (wifi, mobile or none). */
    public static String build(Context context, JSONObject header, StringBuilder url, boolean withNetwork) {
        for (String key : KEYS) {
            // A missing key yields null here and append skips it, so absent header keys leave no
            // parameter.
            append(url, key, header.optString(key, null));
        }
        append(url, "device_platform", "android");
        if (withNetwork) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            // No active network, or one not connected, gives none; any connected type other than
            // wifi counts as mobile.
            String ac = info == null || !info.isConnected() ? "none"
                    : info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
            append(url, "ac", ac);
        }
        return url.toString();
    }

    static void append(StringBuilder url, String key, String value) {
        if (value == null) {
            return;
        }
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(key)).append('=').append(Uri.encode(value));
    }
}

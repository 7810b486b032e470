/*
 * Builds a JSON string of this device's identifier, build, screen, locale and app version. init
 * must run first with an activity, because getDeviceInfo reads every value through it. The
 * identifier is sent raw, or as its 32-digit MD5 hex when doEncrypt is "1".
 */
package com.game.xg.lib;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects this device's facts for the game as a JSON object string. With doEncrypt "1" the
 * device identifier is sent as its MD5 hash instead of the raw value.
 */
public class DeviceInfoHelper {
    /**
     * Set by init; getDeviceInfo dereferences it, so calling getDeviceInfo before init throws
     * NullPointerException.
     */
    private static Activity s_activity;

    public static void init(Activity activity) {
        s_activity = activity;
    }

    public static String getDeviceInfo(String doEncrypt) throws JSONException {
        String androidId = Settings.Secure.getString(s_activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID becomes empty, so deviceId is then empty or the hash of the empty
        // string.
        if (androidId == null) {
            androidId = "";
        }
        DisplayMetrics metrics = s_activity.getResources().getDisplayMetrics();

        JSONObject info = new JSONObject();
        // Any doEncrypt other than "1", null included, sends the raw identifier.
        info.put("deviceId", "1".equals(doEncrypt) ? md5(androidId) : androidId);
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        info.put("screenWidth", metrics.widthPixels);
        info.put("screenHeight", metrics.heightPixels);
        info.put("density", metrics.densityDpi);
        info.put("language", Locale.getDefault().toString());
        info.put("packageName", s_activity.getPackageName());
        try {
            // If the package lookup fails, versionName and versionCode are left out and the rest
            // is still returned.
            PackageInfo packageInfo = s_activity.getPackageManager().getPackageInfo(s_activity.getPackageName(), 0);
            info.put("versionName", packageInfo.versionName);
            info.put("versionCode", packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.toString();
    }

    private static String md5(String value) {
        try {
            // getBytes uses the platform's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes());
            // Signum 1 keeps the number positive, and %032x pads it with zeros back to 32 hex
            // digits, because BigInteger drops leading zero bytes.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}

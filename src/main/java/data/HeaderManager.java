/*
 * Builds the JSON header of device and app identity that requests carry, on the calling thread and
 * under the object's lock. load reads package and display info, creates or reuses a stored client
 * id, fills the header, and adds the SIM serial only when the stored config does not forbid it.
 * status turns 1 only after all of that succeeds. getHeader hands out the live object, so later
 * putHeader calls show up in it.
 */
package data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import util.Logger;

/**
 * The device and app header every request carries. Status 0 until {@link #load()} has built it.
 */
public class HeaderManager {
    private final Context context;
    private final ConfigManager config;
    private final String aid;
    private final String channel;
    private final JSONObject header = new JSONObject();
    /**
     * volatile so that a thread reading getStatus or getHeader without the lock sees the 1 written
     * by load.
     */
    private volatile int status;
    public boolean forbidPhoneDetail;

    public HeaderManager(Context context, ConfigManager config, String aid, String channel) {
        this.context = context;
        this.config = config;
        this.aid = aid;
        this.channel = channel;
    }

    /** Collects the header; status becomes 1 when it is complete. */
    public synchronized void load() {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // The id is made once from a random UUID and kept in the config prefs, so it stays the
            // same across runs until app data is cleared.
            String udid = config.prefs.getString("clientudid", null);
            if (udid == null) {
                udid = UUID.randomUUID().toString();
                config.prefs.edit().putString("clientudid", udid).apply();
            }
            // timezone is the raw offset in whole hours, cut toward zero: a +5:30 zone gives
            // 19800000 / 3600000 = 5. resolution puts height first, as in 2400x1080.
            header.put("aid", aid).put("channel", channel).put("package", context.getPackageName())
                    .put("app_version", pi.versionName).put("version_code", pi.versionCode)
                    .put("os", "Android").put("os_version", Build.VERSION.RELEASE)
                    .put("os_api", Build.VERSION.SDK_INT).put("device_model", Build.MODEL)
                    .put("device_brand", Build.BRAND).put("language", Locale.getDefault().getLanguage())
                    .put("timezone", TimeZone.getDefault().getRawOffset() / 3600000)
                    .put("resolution", dm.heightPixels + "x" + dm.widthPixels)
                    .put("clientudid", udid);
            forbidPhoneDetail = config.prefs.getBoolean("forbid_report_phone_detail_info", false);
            if (isPhoneDetailAllowed()) {
                putHeader("sim_serial_number", simSerial());
            }
            status = 1;
        } catch (Exception e) {
            // On any failure status stays 0, so getHeader keeps returning null even if some keys
            // were already put.
            Logger.log("header not built", e);
        }
    }

    private String simSerial() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }

    public int getStatus() {
        return status;
    }

    public JSONObject getHeader() {
        return status == 0 ? null : header;
    }

    public boolean isPhoneDetailAllowed() {
        return !forbidPhoneDetail;
    }

    /** A null value removes the key. */
    public synchronized void putHeader(String key, Object value) {
        try {
            header.put(key, value);
        } catch (JSONException e) {
            Logger.log("bad header value " + key, e);
        }
    }
}

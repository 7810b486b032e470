package data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;

/**
 * The SDK's stored settings: the server's config values in prefs, and the last config in memory.
 */
public class ConfigManager {
    public static final String PREFS = "applog_stats";

    public final SharedPreferences prefs;
    public JSONObject remoteConfig;
    /** Names of the events the server wants sent at once, from the stored config. */
    public HashSet<String> realTimeEvents;

    public ConfigManager(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        load();
    }

    /** Reads back what the engine keeps in memory from the stored config. */
    public void load() {
        HashSet<String> names = new HashSet<>();
        try {
            JSONArray a = new JSONArray(prefs.getString("real_time_events", "[]"));
            for (int i = 0; i < a.length(); i++) {
                names.add(a.getString(i));
            }
        } catch (JSONException e) {
            util.Logger.log("bad real_time_events", e);
        }
        realTimeEvents = names;
    }
}

/*
 * Checks that ConfigTask fetches the server's config, stores each value in the config manager's
 * SharedPreferences only when it is in range, and removes it otherwise. It also checks that every
 * ObserverHolder observer is told whether the config changed. The observer added before each test
 * records each (changed, config) pair in told. Because the range test turns Logger.collectEnabled
 * off, the teardown removes the observer and sets that flag back to true. An answer with a
 * different magic tag makes doWork return false, store nothing and tell observers a null config.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import util.Logger;
import util.ObserverHolder;

public class ConfigTaskTest extends EngineTestBase {
    final List<Object[]> told = new CopyOnWriteArrayList<>();
    /**
     * Each notification is kept as {changed, config}, so index 0 is the Boolean and index 1 is the
     * JSONObject, which is null when nothing was accepted.
     */
    final ObserverHolder.Observer observer = (changed, config) -> told.add(new Object[]{changed, config});
    SharedPreferences prefs;

    @Before
    public void observe() {
        ObserverHolder.get().add(observer);
        prefs = engine.configManager.prefs;
    }

    @After
    public void unobserve() {
        ObserverHolder.get().remove(observer);
        Logger.collectEnabled = true;
    }

    @Test
    public void configStoredMessage13AndObserversTold() throws Exception {
        server.config = new JSONObject().put("session_interval", 30).put("real_time_events", new JSONArray().put("pay"));
        engine.start();
        // Waiting on realTimeEvents, rather than on the stored preference, proves the config was
        // read back into the manager after it was stored.
        waitFor(() -> String.valueOf(engine.configManager.realTimeEvents).equals("[pay]"));
        assertEquals("message 13 read the stored config back", "[pay]", String.valueOf(engine.configManager.realTimeEvents));
        // The server sends 30 seconds, and the preference keeps milliseconds: 30 × 1000 = 30000.
        assertEquals(30000, prefs.getLong("session_interval", 0));
        assertEquals(1, told.size());
        assertEquals(true, told.get(0)[0]);
        assertEquals(30, ((JSONObject) told.get(0)[1]).getInt("session_interval"));

        // A second fetch of an unchanged config still notifies, so told grows to two entries with
        // changed = false.
        assertTrue(new ConfigTask(engine).doWork());
        assertEquals("same config again: told, not changed", false, told.get(1)[0]);
    }

    @Test
    public void valuesStoredOrRemovedByRange() throws Exception {
        // The engine is not started here, so the header is loaded by hand before doWork is called
        // directly.
        engine.header.load();
        // The values probe the range edges: session_interval 604800 s is accepted (stored as
        // 604800000 ms), while batch_event_interval 604801 is one over and is rejected.
        server.config = new JSONObject().put("session_interval", 604800).put("batch_event_interval", 604801)
                .put("send_launch_timely", 3).put("abtest_fetch_interval", 21).put("bav_monitor_rate", 100)
                .put("bav_ab_config", true).put("real_time_events", new JSONArray().put("a"))
                .put("http_monitor_port", 8080).put("forbid_report_phone_detail_info", 1);
        // A value is stored first so the test can show that an out-of-range answer removes the old
        // entry, not just skips writing a new one.
        prefs.edit().putLong("batch_event_interval", 1000).apply();
        assertTrue(new ConfigTask(engine).doWork());
        assertEquals(604800000L, prefs.getLong("session_interval", 0));
        assertFalse(prefs.contains("batch_event_interval"));
        assertEquals(3, prefs.getInt("send_launch_timely", 0));
        assertEquals(21000, prefs.getLong("abtest_fetch_interval", 0));
        assertEquals(100, prefs.getInt("bav_monitor_rate", 0));
        // bav_ab_config set to true also stores bav_log_collect as true, though the server did not
        // send that key.
        assertTrue(prefs.getBoolean("bav_ab_config", false) && prefs.getBoolean("bav_log_collect", false));
        assertEquals("[\"a\"]", prefs.getString("real_time_events", ""));
        assertTrue(prefs.getBoolean("forbid_report_phone_detail_info", false));
        assertFalse(engine.header.isPhoneDetailAllowed());

        // Round two goes just past the limits: interval 0, abtest_fetch_interval 20 (21 was
        // accepted), rate 101 (100 was accepted) and an empty event list.
        server.config = new JSONObject().put("session_interval", 0).put("abtest_fetch_interval", 20)
                .put("bav_monitor_rate", 101).put("bav_log_collect", false).put("real_time_events", new JSONArray())
                .put("http_monitor_port", 0).put("forbid_report_phone_detail_info", 0);
        assertTrue(new ConfigTask(engine).doWork());
        // send_launch_timely and bav_ab_config are absent from this answer, yet they are still
        // expected to be removed, so a missing key clears the stored value too.
        for (String key : new String[]{"session_interval", "send_launch_timely", "abtest_fetch_interval",
                "bav_monitor_rate", "bav_log_collect", "bav_ab_config", "real_time_events"}) {
            assertFalse(key, prefs.contains(key));
        }
        // bav_log_collect sent as false switches log collection off, which the teardown undoes.
        assertFalse(Logger.collectEnabled);
        assertEquals("a non-positive port keeps the stored one", 8080, prefs.getInt("http_monitor_port", 0));
        assertTrue(engine.header.isPhoneDetailAllowed());
    }

    @Test
    public void answerWithOtherMagicTagIgnored() throws Exception {
        engine.header.load();
        server.config = new JSONObject().put("session_interval", 30);
        // The config body would be accepted on its own; only the mismatched tag decides the
        // result.
        server.magicTag = "other";
        assertFalse(new ConfigTask(engine).doWork());
        assertFalse(prefs.contains("session_interval") || prefs.contains("app_log_last_config_time"));
        assertNull(engine.configManager.remoteConfig);
        // The rejected answer still reaches observers, but with a null config.
        assertNull(told.get(0)[1]);
    }
}

/*
 * Runs the app-log SDK under Robolectric against a local AppLogServer, opens and closes one
 * activity, then prints what followed. The observer and debug logging are set up before
 * AppLog.init so the first config change and the page events are caught, and both are undone at
 * the end. The wait loop polls for two background results before the main looper is drained: an
 * activation recorded by the server, and the stored last-config time. Only then are the AppLog log
 * lines starting with "event " printed.
 */
package example.applog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.bytedance.applog.AppLog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.TreeMap;

import server.applog.AppLogServer;
import task.Engine;
import util.Logger;
import util.ObserverHolder;

/**
 * Starts the app-log SDK on the Application against the local app-log server, shows one page
 * for a moment, and prints the page events it logs, the activation the server took, the config its
 * observer is told of and the stored config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLogExample {
    @Test
    public void run() throws Exception {
        AppLogServer server = new AppLogServer();
        // Set before init so it is already in place when the engine, started inside init, first
        // reaches the server.
        server.config = new JSONObject().put("session_interval", 30).put("batch_event_interval", 60)
                .put("abtest_fetch_interval", 600).put("bav_monitor_rate", 50)
                .put("real_time_events", new JSONArray().put("purchase"));
        Application app = RuntimeEnvironment.getApplication();
        Logger.debug = true;
        ObserverHolder.Observer observer = (changed, config) ->
                System.out.println("observers told: changed=" + changed + ", config=" + config);
        ObserverHolder.get().add(observer);
        // init builds and starts the engine only on the first call in the process; any later call
        // returns that engine and ignores its arguments.
        Engine engine = AppLog.init(app, "10001", "example", server.uriConfig(), null);

        ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
        // Real wall-clock time with the page resumed, before pause and stop end it.
        Thread.sleep(300);
        page.pause().stop();

        // Polls at most 200 times 50 ms, about 10 s, until the server holds an activation and the
        // prefs hold the last-config time; if they never arrive the loop just ends and the
        // printout shows what did.
        for (int i = 0; i < 200 && (server.activations.isEmpty()
                || !engine.configManager.prefs.contains("app_log_last_config_time")); i++) {
            Thread.sleep(50);
        }
        // Runs whatever was posted to the main looper meanwhile, before the logs are read.
        shadowOf(Looper.getMainLooper()).idle();

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            if (item.msg.startsWith("event ")) {
                System.out.println(item.msg);
            }
        }
        System.out.println("server activations: " + server.activations.size());
        for (JSONObject a : server.activations) {
            System.out.println("activation: " + a);
        }
        // The TreeMap sorts the stored keys so the printout has a stable order.
        System.out.println("prefs: " + new TreeMap<>(engine.configManager.prefs.getAll()));
        ObserverHolder.get().remove(observer);
        Logger.debug = false;
        server.stop();
    }
}

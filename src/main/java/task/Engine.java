package task;

import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bytedance.applog.IPicker;
import com.bytedance.applog.UriConfig;

import java.util.ArrayList;
import java.util.List;

import data.ConfigManager;
import data.HeaderManager;
import event.BaseEvent;
import session.SessionTracker;
import util.Logger;

/**
 * The SDK instance. It tracks pages through SessionTracker on the Application, logs the events
 * it receives, and runs its tasks on its own thread, each again when its delay is up.
 */
public class Engine implements Handler.Callback {
    static final int MSG_START = 1;
    static final int MSG_TASK = 2;
    /** The stored config changed: read it back. */
    static final int MSG_CONFIG = 13;

    public final Application context;
    public final ConfigManager configManager;
    public final HeaderManager header;
    public final Handler handler;
    private final UriConfig uriConfig;
    private final SessionTracker tracker;
    final List<BaseTask> tasks = new ArrayList<>();

    public Engine(Application app, String aid, String channel, UriConfig uriConfig, IPicker picker) {
        context = app;
        this.uriConfig = uriConfig;
        configManager = new ConfigManager(app);
        header = new HeaderManager(app, configManager, aid, channel);
        tracker = new SessionTracker(picker);
        HandlerThread thread = new HandlerThread("applog-engine");
        thread.start();
        handler = new Handler(thread.getLooper(), this);
    }

    public void start() {
        context.registerActivityLifecycleCallbacks(tracker);
        handler.sendEmptyMessage(MSG_START);
    }

    /** Logs the event once the main-thread callback that made it returns, so members set after (back) are in. */
    public static void receive(BaseEvent event) {
        new Handler(Looper.getMainLooper()).post(() -> Logger.log("event " + event, null));
    }

    public UriConfig getUriConfig() {
        return uriConfig;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_START:
                header.load();
                tasks.add(new ActivatorTask(this));
                tasks.add(new ConfigTask(this));
                for (BaseTask t : tasks) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_TASK, t), t.firstDelay());
                }
                return true;
            case MSG_TASK:
                BaseTask task = (BaseTask) msg.obj;
                long delay = task.run();
                if (delay >= 0) {
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_TASK, task), delay);
                }
                return true;
            case MSG_CONFIG:
                configManager.load();
                return true;
            default:
                return false;
        }
    }
}

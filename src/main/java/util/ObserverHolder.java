package util;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the host's observers and passes each notice on to all of them.
 */
public class ObserverHolder {
    public interface Observer {
        /** changed: the config differs from the one held before; config is null when none came. */
        void onRemoteConfigGet(boolean changed, JSONObject config);
    }

    private static final ObserverHolder INSTANCE = new ObserverHolder();
    private final CopyOnWriteArrayList<Observer> observers = new CopyOnWriteArrayList<>();

    public static ObserverHolder get() {
        return INSTANCE;
    }

    public void add(Observer o) {
        observers.add(o);
    }

    public void remove(Observer o) {
        observers.remove(o);
    }

    public void onRemoteConfigGet(boolean changed, JSONObject config) {
        for (Observer o : observers) {
            o.onRemoteConfigGet(changed, config);
        }
    }
}

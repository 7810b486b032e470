/*
 * Builds page sessions from activity lifecycle callbacks. Each resume creates a PageEvent with
 * duration -1 and sends it to Engine. Each pause sends a second event stamped with the pause time
 * and the elapsed duration, then clears the open session. Static fields carry state between
 * callbacks: lastSessionName links each page to the one before it, activityHashes marks newly
 * created activities, and startedCount resets the chain once started activities have stopped. When
 * picker is set, it is shown on resume if pickerEnabled is true and hidden on every pause.
 */
package session;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.applog.IPicker;

import task.Engine;

import event.BaseEvent;
import event.PageEvent;

import java.util.HashSet;

import util.Logger;

public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Holds the session opened by the latest resume. It is null after a pause.
     */
    public static PageEvent currentSession;

    public static long pauseTimestamp;
    public static String lastSessionName;
    public static int startedCount;

    public static boolean pickerEnabled;

    /**
     * Holds the hashes of activities that were created but not yet resumed. The first resume
     * removes the hash, so only that resume is marked as not a return.
     */
    public static final HashSet<Integer> activityHashes = new HashSet<>(8);
    public static PageEvent lastSession;

    public final IPicker picker;


    public SessionTracker(IPicker listener){
        picker = listener;
    }

    /**
     * The name is context alone, or "context:tag" when tag is non-empty. For example, "Main" with
     * tag "list" gives "Main:list". A duration of -1 marks the session as open, and a null
     * lastName becomes "". The event is sent to Engine before it is returned.
     */
    public static PageEvent createSession(String context, String tag, long timeMillis, String lastName) {
        PageEvent event = new PageEvent();
        if(TextUtils.isEmpty(tag)){
            event.name = context;
        } else {
            event.name = context + ":" + tag;
        }
        event.setTime(timeMillis);
        event.duration = -1;
        event.lastName = lastName == null ? "" : lastName;
        Engine.receive(event);
        return event;
    }

    /**
     * Opens a session the same way onActivityResumed does, but uses a name and token supplied by
     * the caller instead of the activity's class and hash.
     */
    public void beginSession(String context, int token) {
        currentSession = createSession(
                context,
                "",
                System.currentTimeMillis(),
                lastSessionName);

        // 1 when the activity was not freshly created, i.e. it is shown again
        currentSession.back = !activityHashes.remove(Integer.valueOf(token)) ? 1 : 0;
        if(picker != null && pickerEnabled){
            picker.show(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityHashes.add(activity.hashCode());
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityHashes.remove(activity.hashCode());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if(currentSession != null) {
            // The name is saved before the session is cleared, so the next createSession records
            // this page as the previous one.
            lastSessionName = currentSession.name;
            pauseTimestamp = System.currentTimeMillis();
            BaseEvent session = SessionTracker.currentSession;
            // A separate event carrying the pause time is sent for the pause.
            PageEvent event = (PageEvent) session.clone();
            event.setTime(pauseTimestamp);

            // For example, a resume at 1000 and a pause at 4500 give a duration of 3500. A
            // negative value means the clock moved back; it is only logged and not stored.
            long duration = pauseTimestamp - session.time;

            if(duration >= 0){
                event.duration = duration;
            } else {
                Logger.log("U SHALL NOT PASS!", null);
            }

            Engine.receive(event);
            currentSession = null;
        }
        if(picker != null){
            picker.show(false);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        long timeMillis = System.currentTimeMillis();

        currentSession = createSession(
                activity.getClass().getName(),
                "",
                timeMillis,
                lastSessionName);

        // The value is 1 when the activity's hash was not in the set, which means it was not
        // created since its last resume.
        currentSession.back = !activityHashes.remove(Integer.valueOf(activity.hashCode())) ? 1 : 0;

        if (!activity.isChild()) {
            int activityHash = activity.getWindow().getDecorView().hashCode();
        }

        if(picker != null && SessionTracker.pickerEnabled){
            picker.show(true);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Counts starts so that onActivityStopped can tell when the last started activity stops.
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count goes down only while a previous page name is set. When it reaches zero or
        // below, the chain resets, so the next page has no previous page.
        if (lastSessionName != null) {
            startedCount--;
            if (startedCount <= 0) {
                lastSessionName = null;
                pauseTimestamp = 0L;
            }
        }
    }
}

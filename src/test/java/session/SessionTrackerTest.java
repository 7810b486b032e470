/*
 * Runs two activities through a navigation sequence while an Engine posts to AppLogServer. It then
 * rebuilds page events from the debug lines logged under "AppLog" and checks names, times,
 * durations, previous-page names and the back flag. It also checks the values the engine passed to
 * its picker callback. SessionTracker's static fields are reset first so counts and names start
 * empty.
 */
package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import event.PageEvent;
import server.applog.AppLogServer;
import task.Engine;
import util.Logger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTrackerTest {
    @Test
    public void pageEventsOnResumeAndPause() throws Exception {
        // Debug logging is what writes the page events to the AppLog tag they are read back from.
        Logger.debug = true;
        SessionTracker.activityHashes.clear();
        SessionTracker.lastSessionName = null;
        SessionTracker.startedCount = 0;
        SessionTracker.pickerEnabled = true;
        List<Boolean> picker = new ArrayList<>();
        AppLogServer server = new AppLogServer();
        // picker::add records each boolean the engine hands to its picker callback.
        Engine engine = new Engine(RuntimeEnvironment.getApplication(), "42", "t", server.uriConfig(), picker::add);
        engine.start();

        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        // Keeps A resumed at least 30 ms, so its pause event's duration is at least 30.
        Thread.sleep(30);
        a.pause();
        // B resumes before A stops, so B's page event carries the earlier page's name as lastName.
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        a.stop();
        b.pause().stop();
        assertNull("last stop clears lastName", SessionTracker.lastSessionName);
        // A is shown again after both stopped, so its event has back 1 and an empty lastName.
        a.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        engine.handler.getLooper().quit();
        server.stop();
        Logger.debug = false;

        List<PageEvent> e = new ArrayList<>();
        // duration allows a minus sign because resume events carry -1.
        Pattern logged = Pattern.compile("event page\\{name=(.*), time=(\\d+), duration=(-?\\d+), lastName=(.*), back=(\\d)}");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppLog")) {
            Matcher m = logged.matcher(item.msg);
            if (m.matches()) {
                PageEvent p = new PageEvent();
                p.name = m.group(1);
                p.time = Long.parseLong(m.group(2));
                p.duration = Long.parseLong(m.group(3));
                p.lastName = m.group(4);
                p.back = Integer.parseInt(m.group(5));
                e.add(p);
            }
        }
        assertEquals(5, e.size());
        String name = Activity.class.getName();
        assertEquals(name, e.get(0).name);
        assertEquals(-1, e.get(0).duration);
        assertEquals("", e.get(0).lastName);
        assertEquals(0, e.get(0).back);
        assertTrue(e.get(1).duration >= 30);
        // A pause's time is the resume time plus the measured duration; for example, a resume at
        // 1000 and 35 ms on screen give a pause time of 1035.
        assertEquals(e.get(0).time + e.get(1).duration, e.get(1).time);
        assertEquals(name, e.get(2).lastName);
        assertEquals(0, e.get(2).back);
        assertEquals(-1, e.get(4).duration);
        assertEquals("", e.get(4).lastName);
        assertEquals("shown again", 1, e.get(4).back);
        // Five values in the same order as the five events: true where a resume was logged, false
        // at each pause.
        assertEquals(Arrays.asList(true, false, true, false, true), picker);
    }
}

package session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bytedance.applog.UriConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import event.PageEvent;
import task.Engine;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SessionTrackerTest {
    @Test
    public void pageEventsOnResumeAndPause() throws Exception {
        Engine.received.clear();
        SessionTracker.activityHashes.clear();
        SessionTracker.lastSessionName = null;
        SessionTracker.startedCount = 0;
        SessionTracker.pickerEnabled = true;
        List<Boolean> picker = new ArrayList<>();
        Engine engine = new Engine(RuntimeEnvironment.getApplication(), "42", "t", new UriConfig("", ""), picker::add);
        engine.start();

        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        Thread.sleep(30);
        a.pause();
        ActivityController<Activity> b = Robolectric.buildActivity(Activity.class).setup();
        a.stop();
        b.pause().stop();
        assertNull("last stop clears lastName", SessionTracker.lastSessionName);
        a.restart().resume();
        engine.handler.getLooper().quit();

        List<PageEvent> e = new ArrayList<>();
        for (Object o : Engine.received) {
            e.add((PageEvent) o);
        }
        assertEquals(5, e.size());
        String name = Activity.class.getName();
        assertEquals(name, e.get(0).name);
        assertEquals(-1, e.get(0).duration);
        assertEquals("", e.get(0).lastName);
        assertEquals(0, e.get(0).back);
        assertTrue(e.get(1).duration >= 30);
        assertEquals(e.get(0).time + e.get(1).duration, e.get(1).time);
        assertEquals(name, e.get(2).lastName);
        assertEquals(0, e.get(2).back);
        assertEquals(-1, e.get(4).duration);
        assertEquals("", e.get(4).lastName);
        assertEquals("shown again", 1, e.get(4).back);
        assertEquals(Arrays.asList(true, false, true, false, true), picker);
    }
}

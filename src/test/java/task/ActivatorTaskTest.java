/*
 * Tests the engine's first task (index 0 in engine.tasks, ActivatorTask) against the local server
 * built in EngineTestBase. It checks three cases: a started engine posts one activation carrying
 * the app id "42" and then leaves the task done with no MSG_TASK queued for it; a zero header
 * status makes doWork send nothing; and a failed post is queued again and goes through once the
 * clock passes the first activator interval.
 */
package task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

public class ActivatorTaskTest extends EngineTestBase {
    @Test
    public void activationPostedOnceThenDone() throws Exception {
        engine.start();
        // waitFor returns quietly after its time runs out, so the assertions below are what
        // actually fail a slow or broken run.
        waitFor(() -> !server.activations.isEmpty() && engine.tasks.get(0).done);
        BaseTask activator = engine.tasks.get(0);
        assertTrue(activator.done);
        assertEquals("42", server.activations.get(0).getString("aid"));
        assertFalse(engine.handler.hasMessages(Engine.MSG_TASK, activator));
        assertEquals(1, server.activations.size());
    }

    @Test
    public void nothingSentWhileStatusIsZero() {
        // As the third test shows, the server fails the next request and counts this down to 0, so
        // a value still at 1 proves no request arrived.
        server.unavailable.set(1);
        ActivatorTask task = new ActivatorTask(engine);
        assertEquals(0, engine.header.getStatus());
        assertFalse(task.doWork());
        assertFalse(task.done);
        assertEquals("no request reached the server", 1, server.unavailable.get());
    }

    @Test
    public void failedPostRetriedAfterItsInterval() throws Exception {
        server.unavailable.set(1);
        engine.start();
        waitFor(() -> server.unavailable.get() == 0);
        BaseTask activator = engine.tasks.get(0);
        waitFor(() -> engine.handler.hasMessages(Engine.MSG_TASK, activator));
        assertTrue("retry queued", engine.handler.hasMessages(Engine.MSG_TASK, activator));
        assertTrue(server.activations.isEmpty());
        assertFalse(activator.done);

        // Moving the shadow clock by exactly activatorIntervals[0] makes the delayed retry message
        // due, so the second post runs without a real wait.
        ShadowSystemClock.advanceBy(Duration.ofMillis(TaskIntervals.activatorIntervals[0]));
        waitFor(() -> activator.done);
        assertEquals(1, server.activations.size());
    }
}

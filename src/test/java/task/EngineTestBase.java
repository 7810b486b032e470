/*
 * Gives each subclass test an unstarted Engine with app id "42", wired to server.uriConfig(), and
 * stops both looper and server afterwards so threads don't outlive the test.
 */
package task;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import server.applog.AppLogServer;

/** An engine (not started) against a fresh local app-log server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class EngineTestBase {
    AppLogServer server;
    Engine engine;

    @Before
    public void setUp() throws Exception {
        server = new AppLogServer();
        engine = new Engine(RuntimeEnvironment.getApplication(), "42", "test", server.uriConfig(), null);
    }

    @After
    public void tearDown() {
        // Quitting the engine handler's looper ends its thread; the server is stopped after it.
        engine.handler.getLooper().quit();
        server.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times with 25 ms sleeps (about 5 s), then gives up without failing.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
        }
    }
}

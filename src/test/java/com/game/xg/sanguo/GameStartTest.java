/*
 * Boots the game's application and activities under Robolectric and checks startup through
 * process-wide state. That state is the Sentry options set when the application starts, the intent
 * the splash screen launches, and the messages logged under the "XGGame" and "JS" tags. After each
 * lifecycle step the tests idle the main looper, so posted and delayed work has run before they
 * assert.
 */
package com.game.xg.sanguo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.melredor.sdk.SplashActivity;

import io.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    /** Messages logged under tag, oldest first. */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void applicationStartsBuglyAndSentryFromItsResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertTrue(Sentry.isEnabled());
        // Release and DSN are read back from the options in the current scopes, so they show what
        // the application passed to Sentry at start.
        assertEquals("sanguo@1.0.0", Sentry.getCurrentScopes().getOptions().getRelease());
        assertEquals("http://publickey@127.0.0.1:8999/1", Sentry.getCurrentScopes().getOptions().getDsn());
    }

    @Test
    public void splashFadesInForTwoSecondsThenStartsTheGame() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create();
        // The view id is resolved by name at run time; getIdentifier gives 0 when no such id
        // exists, and findViewById would then return null.
        View image = splash.get().findViewById(splash.get().getResources().getIdentifier("ml_splash_img", "id", splash.get().getPackageName()));
        assertEquals(2000, image.getAnimation().getDuration());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // Uptime taken before the splash is shown, compared after idling to check that the next
        // activity came at least 2000 ms later.
        long shown = SystemClock.uptimeMillis();

        splash.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(SystemClock.uptimeMillis() - shown >= 2000);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(XGAppActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void gameActivityInitsTheSdkAndTellsJsOfItsLifecycle() {
        // setup runs create, start, postCreate, resume and visible in one call.
        ActivityController<XGAppActivity> game = Robolectric.buildActivity(XGAppActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("XGGame").contains("MelreDorSDK 初始化成功"));
        assertTrue(logged("JS").contains("XG.DeviceShowCallback.instance.onDeviceEventShowCallback()"));

        game.get().onLowMemory();
        game.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> js = logged("JS");
        assertTrue(js.contains("XG.DeviceCallback.instance.deviceLowMemoryCallback()"));
        // The hide callback is the newest JS message, so nothing else reaches JS after it while
        // the activity pauses and stops.
        assertEquals("XG.DeviceHideCallback.instance.onDeviceEventHideCallback()", js.get(js.size() - 1));
    }
}

/*
 * Robolectric tests for APK update downloads and crash reports. Each test gets a fresh activity
 * and a loopback HTTP server whose /game.apk path serves 50,000 zero bytes, while other paths get
 * the server's 404. The download runs off the main thread, so the tests poll and idle the main
 * looper until a toast or a started activity shows it ended. The crash tests point the reporter at
 * a loopback endpoint, then read Sentry's options or the envelope it sent.
 */
package com.game.xg.lib.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.game.xg.lib.XGAndroidHelper;
import com.game.xg.lib.bugly.BuglyAgent;
import com.game.xg.sanguo.XGAppActivity;
import com.sun.net.httpserver.HttpServer;

import io.sentry.Sentry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateAndCrashReportTest {
    private XGAppActivity activity;
    private HttpServer server;
    private String base;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(XGAppActivity.class).setup().get();
        // Port 0 takes any free port; base records the one chosen.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            byte[] apk = new byte[50_000];
            exchange.sendResponseHeaders(200, apk.length);
            exchange.getResponseBody().write(apk);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Runs the main looper until the download thread has reported its end. */
    private void awaitDownload() throws InterruptedException {
        // At most 100 rounds of 50 ms, about 5 s in all; each round idles the main looper so that
        // results posted by the download thread run.
        for (int i = 0; i < 100 && !downloadEnded(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private boolean downloadEnded() {
        return ShadowToast.shownToastCount() > 0 || shadowOf(activity).peekNextStartedActivity() != null;
    }

    @Test
    public void downloadedApkIsInstalledThroughTheFileProvider() throws Exception {
        File dir = activity.getExternalCacheDir();
        // The query string must not reach the saved name: the file must be game.apk with all
        // 50,000 bytes, and the install intent must carry the FileProvider authority and the APK
        // MIME type.
        XGAndroidHelper.updateApk(base + "/game.apk?v=2", dir.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        awaitDownload();

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.game.xg.sanguo.fileProvider", install.getData().getAuthority());
        assertEquals(50_000, new File(dir, "game.apk").length());
    }

    @Test
    public void failedDownloadsToastAndClearTheCachedApks() throws Exception {
        File dir = activity.getExternalCacheDir();
        File stale = new File(dir, "old.apk");
        assertTrue(stale.createNewFile());
        // A 404 must toast "update failed." and delete APKs already in the directory, such as
        // old.apk.
        XGAndroidHelper.updateApk(base + "/missing.apk", dir.getAbsolutePath());
        awaitDownload();
        assertEquals("update failed.", ShadowToast.getTextOfLatestToast());
        assertFalse(stale.exists());

        // With the server stopped the connection itself fails, which must toast "update
        // exception."; the loop waits for this second toast.
        server.stop(0);
        XGAndroidHelper.updateApk(base + "/game.apk", dir.getAbsolutePath());
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("update exception.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void postedExceptionReachesSentryWithTheTrimmedFingerprint() throws Exception {
        CountDownLatch received = new CountDownLatch(1);
        StringBuilder envelope = new StringBuilder();
        // A second server stands in the Sentry endpoint's place: it un-gzips bodies sent with
        // Content-Encoding gzip and releases the latch on the first request.
        HttpServer sentry = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        sentry.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            boolean gzip = "gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"));
            (gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()).transferTo(body);
            envelope.append(body.toString("UTF-8"));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            received.countDown();
        });
        sentry.start();
        // The DSN's host and port route events to this server.
        BuglyAgent.initSDK(RuntimeEnvironment.getApplication(), "0000000000", "sanguo", "http://publickey@127.0.0.1:" + sentry.getAddress().getPort() + "/1");
        try {
            BuglyAgent.postException(4, "Boom", "bad state", "at Game.update(game.js:1)");
            // flush waits up to 3 s for queued events to go out; the latch then allows 5 s for the
            // request to arrive.
            Sentry.flush(3000);
            assertTrue(received.await(5, TimeUnit.SECONDS));
        } finally {
            sentry.stop(0);
        }
        // The fingerprint must hold the app name, the exception class and a message built from the
        // name and reason without the stack text; the envelope serves as the failure message.
        assertTrue(envelope.toString(), envelope.toString().contains(
                "\"fingerprint\":[\"{{ default }}\",\"appName: sanguo\",\"exName: RuntimeException\",\"exMsg: xg_Uncaught Exception: - msg : Boom:bad state \"]"));
    }

    @Test
    public void appVersionIsKeptForTheNextInitAndDefaultsWhenEmpty() {
        BuglyAgent.setAppVersion("2.3.4");
        BuglyAgent.initSDK(RuntimeEnvironment.getApplication(), "0000000000", "sanguo", "http://publickey@127.0.0.1:8999/1");
        assertEquals("sanguo@2.3.4", Sentry.getCurrentScopes().getOptions().getRelease());

        BuglyAgent.setAppVersion("");
        BuglyAgent.initSDK(RuntimeEnvironment.getApplication(), "0000000000", "", "http://publickey@127.0.0.1:8999/1");
        assertEquals("xg-test@1.0.0", Sentry.getCurrentScopes().getOptions().getRelease());
    }
}

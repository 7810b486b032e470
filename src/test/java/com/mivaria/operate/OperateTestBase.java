/*
 * Base class for the operate tests. Before each test it starts OperateServer and seeds it, creates
 * a plain Activity, and installs an IDLLProvider that reads this instance's token, uid, account
 * and activity on every call. It then refreshes the user and device models. Subclasses can change
 * uid or account and call refresh so the models see the new values. After each test the server is
 * stopped.
 */
package com.mivaria.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.dll.IDLLProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.provider.ImplPlatformCodeProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.operate.OperateServer;

/** A replacement server holding game "sanguo" and user token-1, and a host provider pointing at it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class OperateTestBase {
    /**
     * JUnit makes a new test instance per test method, so each test gets its own server with its
     * own recorded requests.
     */
    protected OperateServer server = new OperateServer();
    protected Activity activity;
    /**
     * Not final: the provider reads these on every call, and subclasses reassign them (uid even to
     * null) before calling refresh.
     */
    protected String token = "token-1", uid = "10001", account = "liubei";

    @Before
    public void startServer() throws Exception {
        String api = server.start();
        server.games.put("sanguo", new JSONObject()
                .put("basic", new JSONObject().put("name", "Three Kingdoms").put("client_id", "c1"))
                .put("box", new JSONObject().put("app_name", "Box"))
                .put("recommend", new JSONArray().put(new JSONObject().put("name", "Sea Saga"))));
        server.users.put("token-1", new JSONObject().put("uid", "10001").put("nickname", "Liu Bei"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DLLImplApk.singleton().setProvider(new IDLLProvider() {
            public String apiStk() { return api; }
            public String getToken() { return token; }
            public String getUid() { return uid; }
            public Activity gameActivity() { return activity; }
            public Map<String, String> devBody() {
                Map<String, String> body = new HashMap<>();
                // account and uid are placed into the JSON text as read at call time; a null uid
                // is written as the text null.
                body.put("device", "{\"ACCOUNT\":\"" + account + "\",\"UID\":\"" + uid + "\",\"GAME_KEY\":\"sanguo\","
                        + "\"UDID\":\"u1\",\"SDK_VERSION\":\"1.0.0.7\",\"HOSTPACKAGENAME\":\"com.host\"}");
                return body;
            }
        });
        refresh();
        // Clears the static cached code so no test starts with a code fetched in an earlier one.
        ImplPlatformCodeProvider.code = null;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void refresh() {
        ImplOpeProvider.getInstance().getUser().refresh();
        ImplOpeProvider.getInstance().getDevice().refresh();
    }

    /** Idles the main looper until the condition holds (HTTP answers come from another thread). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, so callbacks posted to the main looper have
        // run. With a 5000 ms deadline and 10 ms sleeps, that is at most about 500 passes.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }
}

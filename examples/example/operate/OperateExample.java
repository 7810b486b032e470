/*
 * Plays the host's side of the operate SDK under Robolectric against a local OperateServer, seeded
 * first with a game config, a user for token-1 and two evaluation messages. The host gives the SDK
 * an IDLLProvider carrying the server address, token, uid, activity and device body. The SDK's
 * init then loads config, user and messages, and the review popups it shows are clicked through.
 * Every step that waits on an HTTP answer goes through await. The run ends with conversion
 * reporting and prints the evaluations and events the server recorded.
 */
package example.operate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaria.operate.dll.DLLImplApk;
import com.mivaria.operate.dll.IDLLProvider;
import com.mivaria.operate.impl.provider.ImplOpeProvider;
import com.mivaria.operate.impl.provider.ImplPlatformCodeProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.mivaria.operate.recharge.order.OrderModel;
import com.mivaria.operate.report.dist.BDReporter;
import com.mivaria.operate.support.Res;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.operate.OperateServer;

/**
 * The host's part of the operate SDK, run against the replacement server (server.operate):
 * mvn -q test -Dtest=OperateExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OperateExample {

    @Test
    public void run() throws Exception {
        OperateServer server = new OperateServer();
        String api = server.start();
        // The key matches GAME_KEY in the device body the provider returns below.
        server.games.put("sanguo", new JSONObject()
                .put("basic", new JSONObject().put("name", "Three Kingdoms").put("client_id", "c-1001"))
                .put("box", new JSONObject().put("app_name", "Game Box"))
                .put("sem", new JSONObject().put("enabled", true))
                .put("app_download", new JSONObject().put("web_url", api + "h5/box").put("ttl", 3600))
                .put("recommend", new JSONArray().put(new JSONObject().put("name", "Sea Saga"))));
        // token-1 is the token the provider returns; it maps to uid 10001, which both messages
        // carry as well.
        server.users.put("token-1", new JSONObject().put("uid", "10001"));
        for (String id : new String[]{"m1", "m2"}) {
            server.messages.add(new JSONObject().put("id", id).put("uid", "10001").put("type", "evaluation")
                    .put("points_html", "<b>Enjoying the game? (" + id + ")</b>").put("positive_text", "Love it").put("negative_text", "Not really"));
        }

        // the host's part: a provider with the game activity, token, device body and the server's address
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init, so the SDK's first requests find the address, token and activity.
        DLLImplApk.singleton().setProvider(new IDLLProvider() {
            public String apiStk() { return api; }
            public String getToken() { return "token-1"; }
            public String getUid() { return "10001"; }
            public Activity gameActivity() { return activity; }
            public Map<String, String> devBody() {
                Map<String, String> body = new HashMap<>();
                // All device facts travel as one JSON string under the device key.
                body.put("device", "{\"ACCOUNT\":\"liubei\",\"UID\":\"10001\",\"GAME_KEY\":\"sanguo\",\"UDID\":\"udid-42\","
                        + "\"SDK_VERSION\":\"1.0.0.7\",\"HOSTPACKAGENAME\":\"com.game.xg.sanguo\"}");
                return body;
            }
        });
        ImplOpeProvider ope = ImplOpeProvider.getInstance();
        ope.init(result -> System.out.println("init: " + result));
        // init counts as done once the platform user is known and the first review popup is shown.
        await(() -> ope.getPlatformUser() != null && latestPopup() != null);
        System.out.println("config: basic.name=" + ope.getConfig().basic.name + ", client_id=" + ope.getConfig().basic.clientId
                + ", box=" + ope.getConfig().vendingApp.downloadModel);
        System.out.println("platform user: " + ope.getPlatformUser());

        String[] code = new String[2];
        // Two fetches in a row; the server's hit count for passport/client-code shows whether the
        // second one reached the server again.
        ImplPlatformCodeProvider.fetchCode(r -> code[0] = r.data());
        await(() -> code[0] != null);
        ImplPlatformCodeProvider.fetchCode(r -> code[1] = r.data());
        await(() -> code[1] != null);
        System.out.println("client code: " + code[0] + " expires " + ImplPlatformCodeProvider.expireAt
                + "; again: " + code[1] + "; client-code requests: " + server.hits("passport/client-code"));

        // review popups from the server's two messages, one at a time: m1 positive -> download view -> completed -> close
        View review = latestPopup().getContentView();
        System.out.println("review popup: " + text(review, "thee_ope_impl_evaluation_tv_points"));
        click(review, "thee_ope_impl_evaluation_tv_positive");
        // The positive answer switches the same popup's content to the download view, which is why
        // the same content view is checked.
        await(() -> shown(review, "thee_ope_impl_h5_download_container"));
        System.out.println("positive -> " + text(review, "thee_ope_impl_h5_download_tv_info").replace('\n', ' '));
        click(review, "thee_ope_impl_h5_download_tv_go");
        // getNextStartedActivity returns the activity the go button started, whose data URI is
        // printed, and removes it from the record.
        System.out.println("download -> opened " + shadowOf(activity).getNextStartedActivity().getData()
                + ", completed view shown: " + shown(review, "thee_ope_impl_h5_download_completed_container"));
        click(review, "thee_ope_impl_evaluation_iv_close");

        // m2, shown once m1 closed: negative -> games popup; m1 again, with the server down: positive -> toast, then close
        PopupWindow second = latestPopup();
        System.out.println("next review popup: " + text(second.getContentView(), "thee_ope_impl_evaluation_tv_points"));
        click(second.getContentView(), "thee_ope_impl_evaluation_tv_negative");
        // Waits until some popup other than the second review is the latest one.
        await(() -> latestPopup() != second);
        PopupWindow games = latestPopup();
        System.out.println("negative -> games popup '" + text(games.getContentView(), "thee_ope_impl_games_tv_title")
                + "', review dismissed: " + !second.isShowing());
        // From here on the server fails evaluation submits; resetMessages and a fresh start of the
        // message controller bring a review popup back.
        server.failing.add("evaluation/submit");
        ope.resetMessages();
        ope.messageController.start();
        await(() -> latestPopup() != games);
        View third = latestPopup().getContentView();
        click(third, "thee_ope_impl_evaluation_tv_positive");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        System.out.println("positive with the server down -> toast: " + ShadowToast.getTextOfLatestToast());
        click(third, "thee_ope_impl_evaluation_iv_close");
        // Waits for at least nine recorded events before printing them; await throws if they do
        // not arrive within 5 s.
        await(() -> server.events.size() >= 9);
        System.out.println("evaluations posted: " + server.evaluations);
        server.events.forEach(e -> System.out.println("event: " + e.get("event") + " [" + e.get("label") + "]"));

        // conversion reporting with the server's sem config
        boolean[] fetched = {false};
        OperateProvider.get().fetchConfig(r -> fetched[0] = true);
        await(() -> fetched[0]);
        System.out.println("sem config: " + OperateProvider.get().getConfig() + ", report disabled: " + BDReporter.isReportDisabled());
        Object[] oaid = {null};
        // The result arrives by callback, so it is kept in a one-element array the lambda can set.
        BDReporter.fetchOaid(activity, r -> oaid[0] = r);
        await(() -> oaid[0] != null);
        System.out.println("fetchOaid: " + oaid[0]);
        BDReporter.initSdk(activity);
        BDReporter.reportRegister(true);
        BDReporter.reportPurchase(new OrderModel("60 Gems"), 0, "600", 1);
        // The conversion SDK's own log lines show what the register and purchase reports did.
        ShadowLog.getLogsForTag("BDConvert").forEach(item -> System.out.println("conversion SDK: " + item.msg));
        server.stop();
    }

    /** Idles the main looper until the condition holds (HTTP answers come from another thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each round drains the main looper and then checks the condition, every 10 ms of real
        // time for up to 5 s. Because the check comes after idling, work posted in that round
        // already counts.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        throw new AssertionError("timed out");
    }

    private static PopupWindow latestPopup() {
        // The popup most recently shown in the application.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(View root, String id) {
        // Res.id turns the resource name into an id; the view found must be a TextView.
        return ((TextView) root.findViewById(Res.id(id))).getText().toString();
    }

    private static boolean shown(View root, String id) {
        return root.findViewById(Res.id(id)).getVisibility() == View.VISIBLE;
    }

    private static void click(View root, String id) {
        // Idles the looper after the click, so what the click posted has run before the next step
        // looks.
        root.findViewById(Res.id(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

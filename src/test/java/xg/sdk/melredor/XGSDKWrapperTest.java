/*
 * Drives the game's JS bridge through XGSDKHelper static calls and checks the results only through
 * logs. Lines tagged "JS" are the scripts sent back to the game, "QuickStandIn" lines show what
 * reached the com.quicksdk classes, and XGLogger.Tag lines are the wrapper's own. Channel answers
 * are posted to the main looper, so every check idles it. Login verification waits on an
 * AggregatorServer answering from another thread, which is why await polls. Before each test the
 * activity is set up and MLSDK.SERVER_PROPERTY is pointed at an aggregator started with the SDK's
 * product code and key.
 */
package xg.sdk.melredor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGSDKHelper;
import com.game.xg.sanguo.XGAppActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.MLSDKParams;
import com.quicksdk.Payment;
import com.quicksdk.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.aggregator.AggregatorServer;

/**
 * JS calls through XGSDKHelper on the started game activity, down to the Quick stand-in and back.
 */
@RunWith(RobolectricTestRunner.class)
public class XGSDKWrapperTest {
    /**
     * Every callback script has the form CB + name + "('<json>')", which payload relies on.
     */
    static final String CB = "XG.SDKCallback.instance.";
    /**
     * The price of 6 drives the pricing checks: the order amount comes out as 6.0, and MLPayParams
     * gets 600 on the default channel or 6 on the other.
     */
    static final String PAY = "{\"productId\":\"gold60\",\"productName\":\"60 gold\",\"productDesc\":\"gold\","
            + "\"price\":6,\"ratio\":10,\"currency\":\"CNY\",\"buyNum\":1,\"coinNum\":0,\"serverId\":\"1\","
            + "\"serverName\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"hero\",\"roleLevel\":10,\"vip\":\"0\",\"extension\":\"x\"}";
    private XGAppActivity activity;

    @Before
    public void startGame() throws Exception {
        // setup() runs the activity through create, start and resume, which is why onResume is
        // already logged when the first test looks.
        activity = Robolectric.buildActivity(XGAppActivity.class).setup().get();
        // Runs the init answer that Sdk.init posted, so tests start with the channel initialised.
        idle();
        MLSDKParams p = MLSDK.getInstance().getSDKParams();
        // The URL of a fresh aggregator goes into the system property; failedVerifyGivesMinusOne
        // overrides it with an unreachable port.
        System.setProperty(MLSDK.SERVER_PROPERTY,
                AggregatorServer.start(p.getString("quickProductCode"), p.getString("quickProductKey")));
    }

    static void idle() {
        // Runs every task due on the main looper; without this, no answer posted by the channel
        // classes is ever delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> logs(String tag, String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Items keep ShadowLog's logging order, so the last match is the newest line.
            if (item.msg.startsWith(prefix)) out.add(item.msg);
        }
        return out;
    }

    /** Waits (the aggregator answers on another thread) for a log line; returns the last one. */
    static String await(String tag, String prefix) throws InterruptedException {
        // The loop makes up to 250 tries, 20 ms apart (about 5 s), and idles each time so answers
        // arriving from the aggregator thread get delivered. fail throws, so the null return is
        // never reached.
        for (int i = 0; i < 250; i++) {
            idle();
            List<String> found = logs(tag, prefix);
            if (!found.isEmpty()) return found.get(found.size() - 1);
            Thread.sleep(20);
        }
        fail(tag + " never logged " + prefix);
        return null;
    }

    static JSONObject payload(String script) throws Exception {
        // Takes the text between the first "('" and the last "')": CB +
        // "sdkLogoutCallback('{\"code\":0}')" gives {"code":0}.
        return new JSONObject(script.substring(script.indexOf("('") + 2, script.lastIndexOf("')")));
    }

    static JSONObject login() throws Exception {
        XGSDKHelper.sdkLogin("{}");
        return payload(await("JS", CB + "sdkLoginCallback"));
    }

    @Test
    public void initReportsChannelAndLifecycleReachesQuick() throws Exception {
        assertFalse(logs("QuickStandIn", "onResume").isEmpty());
        XGSDKHelper.sdkInit("{}");
        // The whole script is compared, so both the key order and the channel id must match
        // exactly.
        assertEquals(CB + "sdkInitCallback('{\"code\":0,\"channelId\":201100101}')", await("JS", CB + "sdkInitCallback"));
    }

    @Test
    public void loginVerifiedByAggregator() throws Exception {
        JSONObject answer = login();
        assertEquals(0, answer.getInt("code"));
        // The token JS receives must be the one MLSDK holds after verification.
        assertEquals(MLSDK.getInstance().getUToken().getToken(), answer.getString("token"));
        assertFalse(answer.getString("userId").isEmpty());
    }

    @Test
    public void failedVerifyGivesMinusOne() throws Exception {
        // Port 1 on the loopback address should refuse the connection, so verification fails and
        // JS gets only code -1.
        System.setProperty(MLSDK.SERVER_PROPERTY, "http://127.0.0.1:1");
        assertEquals("{\"code\":-1}", login().toString());
    }

    @Test
    public void loginBeforeInitIsReplayedOnceInitSucceeds() throws Exception {
        ShadowLog.clear();
        // A second activity is only created, not resumed or idled, so its init answer is still
        // waiting on the main looper when sdkLogin arrives.
        Robolectric.buildActivity(XGAppActivity.class).create();
        XGSDKHelper.sdkLogin("{}");
        // At this point no init-success line exists, so the login was requested before init
        // finished.
        assertTrue(logs(XGLogger.Tag, "MelreDorSDK 初始化成功").isEmpty());
        // await's idling delivers the init answer; the held login must then run and reach JS.
        assertEquals(0, payload(await("JS", CB + "sdkLoginCallback")).getInt("code"));
        // The login result is logged exactly once, so the replay doesn't log a second login.
        assertEquals(1, logs(XGLogger.Tag, "MelreDorSDK 登录成功").size());
    }

    @Test
    public void logoutReachesJs() throws Exception {
        login();
        XGSDKHelper.sdkLogout("{}");
        assertEquals(CB + "sdkLogoutCallback('{\"code\":0}')", await("JS", CB + "sdkLogoutCallback"));
    }

    @Test
    public void switchedAccountIsHeldForNextLogin() throws Exception {
        String first = login().getString("userId");
        // This imitates the player switching account in the channel UI; the wrapper answers JS
        // with a logout callback and shows a toast.
        User.getInstance().switchAccount(activity, "quick_20002");
        await("JS", CB + "sdkLogoutCallback");
        assertEquals("切换帐号并登录成功", ShadowToast.getTextOfLatestToast());
        // The switched account is verified asynchronously, so the loop waits until MLSDK's user id
        // is no longer the first one.
        for (int i = 0; i < 250 && first.equals(MLSDK.getInstance().getUToken().getUserID()); i++) {
            Thread.sleep(20);
            idle();
        }
        // The switch itself sends no login callback to JS; only the first login's callback exists.
        assertEquals(1, logs("JS", CB + "sdkLoginCallback").size());
        XGSDKHelper.sdkLogin("{}");
        // A single idle is enough here, so the next login is answered from the already verified
        // account with no new aggregator wait.
        idle();
        List<String> sent = logs("JS", CB + "sdkLoginCallback");
        assertEquals(2, sent.size());
        assertNotEquals(first, payload(sent.get(1)).getString("userId"));
    }

    @Test
    public void orderIsAnsweredUnpaidUnlessThePlayerPays() throws Exception {
        login();
        XGSDKHelper.sdkPay(PAY);
        await(XGLogger.Tag, "MelreDorSDK 支付失败");
        // Even an unpaid order reaches Payment.pay with a cpOrderID starting "ML" and the 6 yuan
        // price as the amount.
        String order = await("QuickStandIn", "pay OrderInfo{cpOrderID=ML");
        assertTrue(order, order.contains("amount=6.0"));

        // Payment is a shared singleton, so the finally block restores the unpaid default for
        // other tests.
        Payment.getInstance().setPaid(true);
        try {
            XGSDKHelper.sdkPay(PAY);
            await(XGLogger.Tag, "支付成功,商品:gold60");
        } finally {
            Payment.getInstance().setPaid(false);
        }
    }

    @Test
    public void payNeedsLoginAndWellFormedJson() throws Exception {
        // Paying before any login is refused with the wrapper's login-failure line.
        XGSDKHelper.sdkPay(PAY);
        await(XGLogger.Tag, "MelreDorSDK 登录失败");
        ShadowLog.clear();
        // The truncated JSON must stop in the wrapper: two sdkPay log lines appear, but MLSDK
        // never logs onResult.
        XGSDKHelper.sdkPay("{\"productId\":");
        idle();
        assertEquals(2, logs(XGLogger.Tag, "XGSDKWrapper sdkPay:").size());
        assertTrue(logs("MLSDK", "onResult").isEmpty());
    }

    @Test
    public void priceInFenUnlessYuanChannel() throws Exception {
        // The package's metadata Bundle is edited in place, so a new channel id takes effect on
        // the next call without rebuilding the activity.
        Bundle meta = shadowOf(activity.getPackageManager())
                .getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo.metaData;
        XGSDKHelper.sdkPay(PAY);
        idle();
        // On the default channel, 6 yuan becomes 600 fen.
        assertTrue(await(XGLogger.Tag, "XGSDKWrapper sdkPay()MLPayParams").contains("price=600,"));
        // With this channel id the price is passed through unchanged as 6.
        meta.putInt("sdk_channel_id", 201100102);
        ShadowLog.clear();
        XGSDKHelper.sdkPay(PAY);
        assertTrue(await(XGLogger.Tag, "XGSDKWrapper sdkPay()MLPayParams").contains("price=6,"));
    }

    @Test
    public void submitInfoForwardsOnlyRoleEvents() {
        // Of the four events, exitGame must not be forwarded, leaving three setGameRoleInfo calls,
        // and only createRole sets isCreateRole.
        for (String event : new String[]{"createRole", "enterGame", "upgrade", "exitGame"}) {
            XGSDKHelper.sdkSubmitInfo("{\"eventName\":\"" + event + "\",\"roleId\":\"r1\",\"roleCTime\":\"1500000000500\"}");
        }
        List<String> sent = logs("QuickStandIn", "setGameRoleInfo");
        assertEquals(3, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("setGameRoleInfo isCreateRole=true")
                && sent.get(0).contains("roleCreateTime=1500000000,"));
        assertTrue(sent.get(1).startsWith("setGameRoleInfo isCreateRole=false"));
        assertTrue(sent.get(2).startsWith("setGameRoleInfo isCreateRole=false"));
    }

    @Test
    public void exitDialogFromJsAndBackKey() {
        XGSDKHelper.showExitGameDialog();
        idle();
        AlertDialog fromJs = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(fromJs.isShowing());
        assertEquals("是否退出游戏?", shadowOf(fromJs).getMessage().toString());
        fromJs.dismiss();
        // The back key must open a new exit dialog of its own rather than reuse the dismissed one.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertNotSame(fromJs, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void supportAnsweredFromPluginMethods() {
        // Expected answers are an exit dialog but no account center.
        assertTrue(XGSDKHelper.isSupportExitDialog());
        assertFalse(XGSDKHelper.isSupportAccountCenter());
    }

    @Test
    public void serviceDialogAnswerReachesJs() throws Exception {
        for (boolean agree : new boolean[]{true, false}) {
            // Logs are cleared each round so await cannot return the previous round's callback
            // before the new one arrives.
            ShadowLog.clear();
            XGSDKHelper.showServiceDialog();
            idle();
            ShadowAlertDialog.getLatestAlertDialog()
                    .getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
            assertEquals(CB + "onShowServiceDialogCallback('{\"code\":0,\"isAgree\":" + agree + "}')",
                    await("JS", CB + "onShowServiceDialogCallback"));
        }
    }
}

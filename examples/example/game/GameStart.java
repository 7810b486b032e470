/*
 * Drives the game as a device would under Robolectric. It points the SDK at a local aggregator
 * server built from the bundled params, starts the splash activity, follows the intent it starts
 * into XGAppActivity, and then replays each call from -Dcalls. After every call, settle lets the
 * main looper and background threads finish, and report prints the activities, toasts,
 * notifications and dialogs that are new since the last report. run parses a call and handles the
 * built-in actions itself; any other name goes to invoke, which calls a public static method by
 * reflection. Two small HTTP servers run alongside: one serves files for ${serve}, the other
 * prints what Sentry posts when its DSN points at 127.0.0.1.
 */
package example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.game.xg.sanguo.XGAppActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.SplashActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.aggregator.AggregatorServer;

/**
 * Starts the game from its launcher under Robolectric, the way the device would, and prints the
 * app's log (tag JS: the scripts sent to the game's JS side). Then runs the calls given in
 * -Dcalls, separated by ";", as the game's JS would make them, for example
 * XGSDKHelper.sdkLogin('{}'). Besides static calls on com.game.xg.lib classes it takes: back,
 * lowMemory, hide, show, click(positive|negative|neutral), permissions(grant|deny) (the player's answer
 * to the system's permission request, or in the settings page before coming back), alarm, notification(click|dismiss),
 * switchAccount(uid), wait(ms). In arguments, ${serve} is the URL of a file server on -Dserve (a folder,
 * default the current one) and ${cache} the app's external cache folder.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    /**
     * The game activity's controller. It stays null until the splash starts the game, and
     * parseArgs relies on that to leave ${cache} empty before then.
     */
    private ActivityController<XGAppActivity> game;
    /**
     * Base URL of the file server, filled in by serve before any call's arguments are parsed.
     */
    private String serveUrl = "";
    /**
     * How many toasts report has already seen, so only a newly shown toast is printed.
     */
    private int toasts;
    /**
     * Index of the first posted notification that report has not printed yet.
     */
    private int notified;
    /**
     * The dialog printed last, so a dialog that stays open across several calls is printed once.
     */
    private AlertDialog lastDialog;

    @Test
    public void start() throws Exception {
        Properties params = new Properties();
        // The bundled params give the product code and key the aggregator server starts with. Its
        // address is published as a system property under the SDK's property name before any
        // activity starts.
        params.load(RuntimeEnvironment.getApplication().getAssets().open(MLSDK.PARAMS_FILE));
        System.setProperty(MLSDK.SERVER_PROPERTY, AggregatorServer.start(params.getProperty("quickProductCode"), params.getProperty("quickProductKey")));
        serveUrl = serve(new File(System.getProperty("serve", ".")));
        listenForSentry(dsn());

        // Marked mounted so code that checks external storage, including the cache folder behind
        // ${cache}, finds it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        System.out.println("== launcher: " + SplashActivity.class.getName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Advances the main looper's clock by 2.1 s, so anything the splash scheduled within that
        // time runs without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(2100));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        System.out.println("== splash finished: " + splash.get().isFinishing() + ", starts: " + (next == null ? null : next.getComponent().getClassName()));
        // No started intent means the splash did not hand over, so there is no game to drive.
        if (next == null) {
            return;
        }
        // Built from the splash's own intent, so the game receives the extras the splash put in
        // it.
        game = Robolectric.buildActivity(XGAppActivity.class, next).setup();
        settle();
        // Empty entries, such as the single "" from an unset property or the one after a trailing
        // ";", are skipped.
        for (String call : System.getProperty("calls", "").split(";")) {
            if (!call.trim().isEmpty()) {
                System.out.println("== " + call.trim());
                run(call.trim());
                settle();
                report();
            }
        }
    }

    private void run(String call) throws Exception {
        // Group 1 is the name, dots allowed; group 2 is everything inside the outer parentheses
        // and is absent for a bare name like back. Because matches() must consume the whole text,
        // the reluctant name still ends at the parenthesis: XGSDKHelper.sdkLogin('{}') gives
        // XGSDKHelper.sdkLogin and '{}'.
        Matcher m = Pattern.compile("([\\w.]+?)(?:\\((.*)\\))?").matcher(call);
        if (!m.matches()) {
            throw new IllegalArgumentException("not a call: " + call);
        }
        String name = m.group(1);
        List<String> args = parseArgs(m.group(2) == null ? "" : m.group(2));
        XGAppActivity activity = game.get();
        switch (name) {
            case "back":
                System.out.println("=> consumed: " + activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
                return;
            case "lowMemory":
                activity.onLowMemory();
                return;
            case "hide":
                game.pause().stop();
                return;
            case "show":
                game.restart().resume();
                return;
            case "click":
                AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
                // Any word other than positive or negative picks the neutral button.
                int which = args.get(0).equals("positive") ? AlertDialog.BUTTON_POSITIVE : args.get(0).equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
                dialog.getButton(which).performClick();
                return;
            case "alarm":
                AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                // Only the next scheduled alarm is printed and fired, by sending its PendingIntent
                // directly.
                ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
                System.out.println("=> alarm: " + (alarm == null ? "none" : "at " + alarm.triggerAtTime + ", every " + alarm.interval + " ms"));
                if (alarm != null) {
                    alarm.operation.send();
                }
                return;
            case "notification":
                NotificationManager notifications = activity.getSystemService(NotificationManager.class);
                List<Notification> posted = shadowOf(notifications).getAllNotifications();
                Notification latest = posted.get(posted.size() - 1);
                (args.get(0).equals("click") ? latest.contentIntent : latest.deleteIntent).send();
                return;
            case "switchAccount":
                com.quicksdk.User.getInstance().switchAccount(activity, args.get(0));
                return;
            case "permissions":
                // the latest activity started (newest first) answers through the activity's result
                // dispatch: the system's permission request, or the settings page the player returns from
                Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
                // results starts all zeros, which is PERMISSION_GRANTED. So grant only has to
                // record the permissions as granted in the application, while deny overwrites
                // every entry.
                String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
                int[] results = new int[asked.length];
                if (args.get(0).equals("grant")) {
                    shadowOf(activity.getApplication()).grantPermissions(asked);
                } else {
                    java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                // The answer comes back as RESULT_OK, carrying the names and results in the extras
                // the system's permission request uses.
                shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                return;
            case "wait":
                // Advances the looper's clock by the given milliseconds, so delayed tasks run
                // without real waiting.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(args.get(0))));
                return;
            default:
                invoke(name, args);
        }
    }

    private void invoke(String name, List<String> args) throws Exception {
        int dot = name.lastIndexOf('.');
        String className = name.substring(0, dot);
        // Splits at the last dot: the part before it is the class, the part after it the method. A
        // class named without a package, like XGSDKHelper, is looked up in com.game.xg.lib.
        Class<?> cls = Class.forName(className.contains(".") ? className : "com.game.xg.lib." + className);
        for (Method method : cls.getMethods()) {
            // The first public method with this name and argument count is taken, so among
            // overloads of equal arity the one getMethods lists first wins.
            if (method.getName().equals(name.substring(dot + 1)) && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    String arg = args.get(i);
                    // Only int and boolean parameters are converted; every other parameter gets
                    // the string as it is. For example, 5 for an int parameter becomes Integer 5.
                    values[i] = type == int.class ? Integer.valueOf(arg) : type == boolean.class ? Boolean.valueOf(arg) : arg;
                }
                // Invoked with a null target, so only static methods can be called this way.
                Object result = method.invoke(null, values);
                // Void methods print nothing; any other method prints its result, null included.
                if (method.getReturnType() != void.class) {
                    System.out.println("=> " + result);
                }
                return;
            }
        }
        // Reached when no public method has both the name and the argument count.
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private List<String> parseArgs(String text) {
        List<String> args = new ArrayList<>();
        // Each match is one argument followed by a comma or the end. An argument is either a
        // single-quoted string, in which \' escapes a quote and commas are kept, or a bare run up
        // to the next comma. For 'a,b', 7 the arguments are a,b and 7.
        Matcher m = Pattern.compile("\\s*(?:'((?:[^'\\\\]|\\\\.)*)'|([^,]+))\\s*(?:,|$)").matcher(text);
        // An empty text matches nothing and gives an empty list.
        while (m.find() && m.end() > m.start()) {
            // Quoted arguments keep their inner spaces and lose only the backslash before an
            // escaped quote; bare ones are trimmed.
            String arg = m.group(1) != null ? m.group(1).replace("\\'", "'") : m.group(2).trim();
            File cache = game == null ? null : game.get().getExternalCacheDir();
            // ${cache} becomes empty while there is no game activity yet, or when it has no
            // external cache folder.
            args.add(arg.replace("${serve}", serveUrl).replace("${cache}", cache == null ? "" : cache.getAbsolutePath()));
        }
        return args;
    }

    /** Lets the main looper and the app's background threads (HTTP) finish what a call started. */
    private void settle() throws InterruptedException {
        // 30 rounds of draining the looper, each followed by a 50 ms real sleep, about 1.5 s in
        // all, so work that background threads post back still gets run.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void report() {
        List<Intent> started = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so draining the activity's record
        // and then the application's prints every start once.
        for (Intent intent; (intent = shadowOf(game.get()).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        for (Intent intent = shadowOf(game.get().getApplication()).getNextStartedActivity(); intent != null; intent = shadowOf(game.get().getApplication()).getNextStartedActivity()) {
            started.add(intent);
        }
        for (Intent intent : started) {
            System.out.println("=> activity started: " + intent + " type=" + intent.getType());
        }
        // Only the latest toast's text is printed, even if several appeared since the last report.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("=> toast: " + ShadowToast.getTextOfLatestToast());
        }
        NotificationManager notifications = game.get().getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // notified carries over between reports, so only notifications posted since the last
        // report are printed.
        for (; notified < posted.size(); notified++) {
            Notification n = posted.get(notified);
            System.out.println("=> notification: channel=" + n.getChannelId() + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        // Only an AlertDialog that is showing and differs from the one printed last is reported.
        AlertDialog dialog = ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
        if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
            lastDialog = dialog;
            System.out.println("=> dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        }
    }

    private String dsn() {
        Context context = RuntimeEnvironment.getApplication();
        // Looks the DSN up by resource name; if the app has no such string, the id is 0 and
        // getString throws.
        return context.getString(context.getResources().getIdentifier("io_sentry_dsn", "string", context.getPackageName()));
    }

    /** Prints what Sentry sends, where its DSN points at this machine. */
    private void listenForSentry(String dsn) throws Exception {
        URI uri = dsn == null || dsn.isEmpty() ? null : URI.create(dsn);
        if (uri == null || !"127.0.0.1".equals(uri.getHost())) {
            return;
        }
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        } catch (java.net.BindException e) {
            System.out.println("== port " + uri.getPort() + " is busy: what Sentry sends is not shown");
            return;
        }
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            // A gzip body is unpacked before the fingerprint array is searched for.
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            Matcher fingerprint = Pattern.compile("\"fingerprint\":\\[[^\\]]*\\]").matcher(body.toString("UTF-8"));
            System.out.println("== Sentry received " + exchange.getRequestURI() + (fingerprint.find() ? " " + fingerprint.group() : ""));
            // Answers 200 with no body (length -1), so the sender sees success.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    private String serve(File root) throws Exception {
        // Port 0 lets the system pick a free port, which the returned URL carries.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under root; anything that is not a regular file,
            // folders included, gets 404.
            File file = new File(root, exchange.getRequestURI().getPath());
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                Files.copy(file.toPath(), exchange.getResponseBody());
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }
}

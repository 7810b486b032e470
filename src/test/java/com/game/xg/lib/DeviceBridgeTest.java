/*
 * Robolectric tests that drive the game's device helpers through a started XGAppActivity and check
 * their visible effects: permission requests and settings hand-offs, scheduled alarms and posted
 * notifications, dialogs, device info, window flags, gallery saving and screen brightness. Work
 * posted to the main looper is run with idle before each check. Calls the helpers make into the
 * game's script are read back from the log tag JS.
 */
package com.game.xg.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.game.xg.lib.notify.XGNotification;
import com.game.xg.sanguo.XGAppActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DeviceBridgeTest {
    private XGAppActivity activity;
    private ShadowAlarmManager alarms;

    @Before
    public void startGame() {
        // setup takes the activity through create, start, resume and visible before each test.
        activity = Robolectric.buildActivity(XGAppActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        // Runs main-looper work left over from start-up, so each test begins from a quiet queue.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String lastJs() {
        List<ShadowLog.LogItem> js = ShadowLog.getLogsForTag("JS");
        // Takes the newest entry under tag JS, so a check sees only the last script call; the
        // result is null when none was logged.
        return js.isEmpty() ? null : js.get(js.size() - 1).msg;
    }

    @Test
    public void deniedPermissionsLeadToSettingsAndTheReturnChecksAgain() {
        // Asking for all permissions must first request WRITE_EXTERNAL_STORAGE, read here as the
        // first name in the last request.
        XGAndroidHelper.checkAllPermission();
        idle();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // answered through the activity's result dispatch, as the system's request activity does
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED}));
        // After the denial the helper must show a dialog that cannot be cancelled, and its
        // positive button must lead to settings.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        // Skips permission-request intents queued earlier; the first other intent must be the
        // app's details settings screen.
        while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(settings.getAction())) {
            settings = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());

        // The player grants them in settings and comes back: the check runs again.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The return from settings arrives as a cancelled result with no data. With both storage
        // permissions now granted, the repeated check must call the script's permission callback.
        shadowOf(activity).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        idle();
        assertEquals("XG.UpdateAPKCallback.instance.checkPermissionCallback()", lastJs());
    }

    @Test
    public void intervalNotifyPostsTheNotificationThatOpensTheGameOrIsDismissed() throws Exception {
        long now = System.currentTimeMillis();
        // delta 60 must schedule a one-shot alarm about 60 s ahead: interval 0 and a trigger
        // within 2 s of now + 60000 ms.
        XGAndroidHelper.addIntervalNotify("{\"content\":\"Energy full\",\"title\":\"Sanguo\",\"repeatInterval\":0,\"delta\":60,\"id\":7}");
        // getNextScheduledAlarm removes the alarm from the shadow's list, which lets the later
        // calls reach the alarms for ids 8 and 9.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(0, alarm.interval);
        assertTrue(Math.abs(alarm.triggerAtTime - now - 60_000) < 2_000);

        // Firing the alarm's PendingIntent must post a notification on channel XG_Channel_Id and
        // record it in notifyCache.
        alarm.operation.send();
        idle();
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        Notification posted = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("XG_Channel_Id", posted.getChannelId());
        assertEquals("Energy full", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(1, XGNotification.notifyCache.size());

        // Sending the dismiss intent must empty the cache; sending the open intent afterwards must
        // still start XGAppActivity from the application.
        posted.deleteIntent.send();
        idle();
        assertEquals(0, XGNotification.notifyCache.size());

        posted.contentIntent.send();
        idle();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(XGAppActivity.class.getName(), opened.getComponent().getClassName());

        // a second one stands beside the first under a group summary, and each still opens the game
        XGAndroidHelper.addIntervalNotify("{\"content\":\"Gold ready\",\"title\":\"Sanguo\",\"repeatInterval\":0,\"delta\":60,\"id\":8}");
        XGAndroidHelper.addIntervalNotify("{\"content\":\"Troops ready\",\"title\":\"Sanguo\",\"repeatInterval\":0,\"delta\":60,\"id\":9}");
        alarms.getNextScheduledAlarm().operation.send();
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Four posted notifications are expected in all; the ones at positions 1 and 2 must each
        // start an activity when opened.
        assertEquals(4, all.size());
        all.get(1).contentIntent.send();
        all.get(2).contentIntent.send();
        idle();
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        assertNotNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void calendarNotifyRepeatsFromTheNextPeriodAndMissingKeysScheduleNothing() {
        // repeatInterval is in seconds, so 86400 must become an alarm interval of 86400000 ms. The
        // date field is itself a JSON string, so its quotes are escaped twice.
        XGAndroidHelper.addCalendarNotify("{\"content\":\"c\",\"title\":\"t\",\"repeatInterval\":86400,\"date\":\"{\\\"hour\\\":0,\\\"min\\\":0,\\\"sec\\\":0}\",\"id\":3}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(86_400_000, alarm.interval);
        // Midnight today has passed, so the first alarm is moved one period on.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // Without repeatInterval and date nothing new may be scheduled; peek left the first alarm
        // listed, so the count stays 1.
        XGAndroidHelper.addCalendarNotify("{\"content\":\"c\",\"title\":\"t\",\"id\":4}");
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void removeNotifyCancelsTheAlarm() {
        XGAndroidHelper.addIntervalNotify("{\"content\":\"c\",\"title\":\"t\",\"repeatInterval\":0,\"delta\":60,\"id\":9}");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Removing by the id used when adding must cancel that alarm and leave none.
        XGAndroidHelper.removeNotify(9);
        assertNull(alarms.peekNextScheduledAlarm());
    }

    @Test
    public void dialogButtonsReportToJs() {
        // The two-button dialog's negative button must report a cancel to the script; later, the
        // one-button dialog's positive button must report a confirm.
        XGAndroidHelper.showDoubleBtnDialog("Title", "Message", "OK", "Cancel");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("XG.DialogCallback.instance.dialogCancelCallback()", lastJs());

        XGAndroidHelper.showSingleBtnDialog("Title", "Message", "OK");
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("XG.DialogCallback.instance.dialogConfirmCallback()", lastJs());
    }

    @Test
    public void deviceInfoHashesTheIdentifierWhenAskedToEncrypt() throws Exception {
        // With ANDROID_ID set to abc123, the call with "0" must return it unchanged, while the
        // call without arguments must return a fixed 32-hex-digit digest of it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "abc123");
        JSONObject plain = new JSONObject(XGAndroidHelper.getDeviceInfo("0"));
        JSONObject hashed = new JSONObject(XGAndroidHelper.getDeviceInfo());
        assertEquals("com.game.xg.sanguo", plain.getString("packageName"));
        assertEquals("abc123", plain.getString("deviceId"));
        assertEquals("e99a18c428cb38d5f260853678922e03", hashed.getString("deviceId"));
    }

    @Test
    public void windowAndStorageCalls() throws Exception {
        // External storage is marked mounted, so the storage directory is expected to be the
        // external cache dir.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        XGAndroidHelper.setKeepScreenOn();
        XGAndroidHelper.goSettingNotifyPermission();
        idle();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(XGAndroidHelper.checkNotifyPermission());
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), XGAndroidHelper.getExternalStorateDir());
        // A missing path and a file that does not decode as an image must both fail, and the
        // failed save must leave the text file's bytes unchanged.
        assertFalse(XGAndroidHelper.saveImageToGallery("/no/such/dir/shot.png", "shot"));
        File text = new File(activity.getCacheDir(), "notes.png");
        java.nio.file.Files.write(text.toPath(), "not an image".getBytes());
        assertFalse(XGAndroidHelper.saveImageToGallery(text.getAbsolutePath(), "notes.png"));
        assertEquals("not an image", new String(java.nio.file.Files.readAllBytes(text.toPath())));

        // a JPEG is rewritten as PNG, put in the gallery and the scan is asked for
        File shot = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            // An 8x6 bitmap is written as JPEG under a .png name. A successful save must leave PNG
            // data in the file, which decodeFile reports through outMimeType, and send a
            // media-scan broadcast for that file's URI.
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        assertTrue(XGAndroidHelper.saveImageToGallery(shot.getAbsolutePath(), "shot.png"));
        BitmapFactory.Options png = new BitmapFactory.Options();
        BitmapFactory.decodeFile(shot.getAbsolutePath(), png);
        assertEquals("image/png", png.outMimeType);
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(shot), scan.getData());
    }

    @Test
    public void brightnessIsSetThenDimmedAfterTheSleepTime() {
        // Brightness 255 must give a window brightness of 1.0, checked within 0.001.
        XGBrightnessManager.setBrightness(255);
        XGBrightnessManager.setSleepTime(1000);
        XGBrightnessManager.startSleepTask();
        idle();
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // idleFor moves the main looper's clock on by the 1000 ms sleep time, running the dim
        // step, after which brightness must be 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }
}

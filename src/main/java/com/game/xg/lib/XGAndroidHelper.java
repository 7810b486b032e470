/*
 * Static bridge from the game's script layer to Android features: notifications, storage paths,
 * gallery saving, screen flags, dialogs, app updates and device info. Every method works through
 * the one activity stored by init, so init must run before any other call. Calls that touch
 * windows or dialogs move to the UI thread with runOnUiThread. Dialog button results go back to
 * the game by evaluating script on the GL thread. Notification requests arrive as JSON text, are
 * rebuilt into a new JSON object and passed to XGAlarmManager as a string.
 */
package com.game.xg.lib;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.game.xg.lib.core.XGAppActivityBase;
import com.game.xg.lib.notify.XGAlarmManager;
import com.game.xg.lib.update.XGUpdateManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class XGAndroidHelper {
    /**
     * Set only by init. It stays null until then, so any method that dereferences it would throw a
     * NullPointerException.
     */
    private static XGAppActivityBase s_activity;

    /**
     * Opens the system notification settings page for this package. If starting that activity
     * throws, it opens the app details settings page instead, built from a package: URI. It is
     * reached on the UI thread through goSettingNotifyPermission.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void _goSettingNotifyPermission() {
        try {
            Intent intent = new Intent();
            // 这种方案适用于 API 26, 即8.0（含8.0）以上可以用
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, s_activity.getPackageName());
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, s_activity.getApplicationInfo().uid);
            s_activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // 出现异常则跳转到应用设置界面
            Intent intent = new Intent();

            //下面这种方案是直接跳转到当前应用的设置界面。
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", s_activity.getPackageName(), null);
            intent.setData(uri);
            s_activity.startActivity(intent);
        }
    }

    static XGAppActivityBase getActivity() {
        return s_activity;
    }

    /**
     * Expects JSON with the keys content, title, repeatInterval, date and id. A missing or
     * mistyped key throws JSONException, which is caught and logged, so nothing is scheduled. The
     * content value fills both ticker and text.
     */
    public static void addCalendarNotify(String notifyParam) {
        Log.d(XGLogger.Tag, "addCalendarNotify=====");
        JSONObject alarmParams;
        try {
            JSONObject js = new JSONObject(notifyParam);
            String text = js.getString("content");
            String title = js.getString("title");
            int repeatInterval = js.getInt("repeatInterval");
            String date = js.getString("date");
            int id = js.getInt("id");
            alarmParams = new JSONObject();
            alarmParams.put("ticker", text);
            alarmParams.put("title", title);
            alarmParams.put("text", text);
            // A repeatInterval of 0 or less marks the alarm as one-shot with tag "once". A value
            // such as 60000 is passed on unchanged as intervalAtMillis.
            if (repeatInterval <= 0) {
                alarmParams.put("tag", "once");
            } else {
                alarmParams.put("intervalAtMillis", repeatInterval);
            }
            alarmParams.put("date", date);

            alarmParams.put("id", id);

            // The activity's class name, not its package name, is sent under the packageName key.
            alarmParams.put("packageName", s_activity.getClass().getName());
            Log.d(XGLogger.Tag, "XGAlarmManager:addCalendarNotify packageName=" + alarmParams.getString("packageName"));
            Log.d(XGLogger.Tag, "XGAlarmManager:addCalendarNotify key=" + id);
            Log.d(XGLogger.Tag, "XGAlarmManager:date=" + date);
            Log.d(XGLogger.Tag, "XGAlarmManager:addCalendarNotify text=" + text);

            XGAlarmManager.addCalendarNotify(s_activity, alarmParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like addCalendarNotify but reads a delta key instead of date and forwards it as
     * triggerOffset. A missing key is caught and logged in the same way.
     */
    public static void addIntervalNotify(String notifyParam) {

        Log.d(XGLogger.Tag, "addIntervalNotify=====");
        JSONObject alarmParams;
        try {
            JSONObject js = new JSONObject(notifyParam);
            String text = js.getString("content");
            String title = js.getString("title");
            int repeatInterval = js.getInt("repeatInterval");
            int triggerOffset = js.getInt("delta");
            int id = js.getInt("id");
            alarmParams = new JSONObject();
            alarmParams.put("ticker", text);
            alarmParams.put("title", title);
            alarmParams.put("text", text);
            if (repeatInterval <= 0) {
                alarmParams.put("tag", "once");
            } else {
                alarmParams.put("intervalAtMillis", repeatInterval);
            }
            alarmParams.put("triggerOffset", triggerOffset);
            alarmParams.put("id", id);

            alarmParams.put("packageName", s_activity.getClass().getName());
            Log.d(XGLogger.Tag, "XGAlarmManager:addNotify packageName=" + alarmParams.getString("packageName"));
            Log.d(XGLogger.Tag, "XGAlarmManager:addNotify key=" + id);
            Log.d(XGLogger.Tag, "XGAlarmManager:v triggerOffset=" + triggerOffset);
            Log.d(XGLogger.Tag, "XGAlarmManager:addNotify text=" + text);

            XGAlarmManager.addIntervalNotify(s_activity, alarmParams.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Package-private entry point to _goSettingNotifyPermission, used by the UI-thread runnable in
     * goSettingNotifyPermission.
     */
    static void runGoSettingNotifyPermission() {
        _goSettingNotifyPermission();
    }

    /**
     * Only queues the activity's own checkAllPermission on the UI thread, so this returns before
     * the check has run.
     */
    public static void checkAllPermission() {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.checkAllPermission();
            }
        });
    }

    /**
     * Reads the app-level notification switch synchronously through NotificationManagerCompat;
     * individual channels are not checked.
     */
    public static boolean checkNotifyPermission() {
        Log.d(XGLogger.Tag, "checkNotifyPermission=====");
        return NotificationManagerCompat.from(s_activity).areNotificationsEnabled();
    }

    /**
     * Passes "1" as doEncrypt to the overload, which returns an empty string if building the info
     * throws JSONException.
     */
    public static String getDeviceInfo() {
        return getDeviceInfo("1");
    }

    /**
     * Returns the app's external cache dir only when both the running SDK and the target SDK are
     * 30 or higher. In that case it returns "" unless storage is both writable and readable.
     * Otherwise it returns the shared external storage root; for example, running 33 with target
     * 29 takes the root path.
     */
    public static String getExternalStorateDir() {
        String sdDir;
        int targetSDKVersion = s_activity.getApplicationInfo().targetSdkVersion;
        Log.d(XGLogger.Tag, "getExternalStorateDir()-targetSDKVersion:" + targetSDKVersion);
        int runningSDKVersion = Build.VERSION.SDK_INT;
        Log.d(XGLogger.Tag, "getExternalStorateDir()-runningSDKVersion:" + runningSDKVersion);

        if (runningSDKVersion >= 30 && targetSDKVersion >= 30) {
            if (isExternalStorageWritable() && isExternalStorageReadable()) {
                sdDir = s_activity.getExternalCacheDir().getAbsolutePath();
            } else {
                sdDir = "";
            }
        } else {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return sdDir;
    }

    /**
     * Does nothing below API 26. Otherwise it queues the settings jump on the UI thread and
     * returns before it happens.
     */
    public static void goSettingNotifyPermission() {
        Log.d(XGLogger.Tag, "goSettingNotifyPermission=====");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            s_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    runGoSettingNotifyPermission();
                }
            });
        }
    }

    /**
     * Must be called first with the activity every later call should use. Calling it again
     * replaces that activity for all later calls.
     */
    public static void init(XGAppActivityBase activity) {
        Log.d(XGLogger.Tag, "XGAndroidHelper init");
        s_activity = activity;

    }

    private static boolean isExternalStorageReadable() {
        // Storage counts as readable when it is mounted either read-write or read-only. Writable
        // requires read-write.
        boolean ret = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
        Log.d(XGLogger.Tag, "isExternalStorageReadable:" + (ret ? "true" : "false"));
        return ret;
    }

    private static boolean isExternalStorageWritable() {
        boolean ret = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Log.d(XGLogger.Tag, "isExternalStorageWritable:" + (ret ? "true" : "false"));
        return ret;
    }

    /**
     * Passes id straight to XGAlarmManager.cancelNotify, the same way the add methods forward
     * their id key.
     */
    public static void removeNotify(int id) {

        Log.d(XGLogger.Tag, "removeNotify=====");
        XGAlarmManager.cancelNotify(s_activity, id);
    }

    /**
     * Decodes filePath, then rewrites that same file as PNG. PNG is lossless, so quality 100 has
     * no effect. A file that does not decode is left as it is, and it and any file error return
     * false before anything is added to the gallery.
     */
    public static boolean saveImageToGallery(String filePath, String fileName) {
        Log.d(XGLogger.Tag, "saveImageToGallery=====");
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            return false;
        }
        File file = new File(filePath);
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        // 把文件插入到系统图库
        try {
            // Adds the rewritten file to MediaStore with fileName as its title. If this throws,
            // false is returned, but the PNG rewrite above is not undone.
            MediaStore.Images.Media.insertImage(s_activity.getApplicationContext().getContentResolver(), file.getAbsolutePath(), fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        // 通知图库更新
        s_activity.getApplicationContext().sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(file)));

        return true;
    }

    /**
     * The flag is added from the UI thread, and nothing in this class clears it, so the screen
     * stays on for the window's lifetime.
     */
    public static void setKeepScreenOn() {
        Log.d(XGLogger.Tag, "setKeepScreenOn=====");
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                s_activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        });
    }

    /**
     * Queues a modal two-button dialog and returns at once. The chosen button is reported later by
     * running dialogConfirmCallback or dialogCancelCallback in script.
     */
    public static void showDoubleBtnDialog(String title, String msg, String labelOK,
                                           String labelCancel) {
        Log.i(XGLogger.Tag, "showDoubleBtnDialog:" + title + msg + labelOK + labelCancel);
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built inside the UI-thread runnable because the dialog must be created and shown
                // on the UI thread.
                AlertDialog dialog = new AlertDialog.Builder(s_activity, AlertDialog.THEME_HOLO_DARK).create();
                dialog.setTitle(title);
                dialog.setMessage(msg);

                //点击外部不可消除，确保选择后才能进行后续流程
                dialog.setCancelable(false);

                // If the package icon cannot be loaded, the exception is logged and the dialog is
                // shown without an icon.
                try {
                    String packageName = s_activity.getPackageName();
                    dialog.setIcon(s_activity.getPackageManager().getApplicationIcon(packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, labelOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Clicks arrive on the UI thread. The script callback is moved to the GL
                        // thread with runOnGLThread before evalString runs.
                        s_activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("XG.DialogCallback.instance.dialogConfirmCallback()");
                                Log.i(XGLogger.Tag, "onClick:BUTTON_POSITIVE");
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, labelCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        s_activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("XG.DialogCallback.instance.dialogCancelCallback()");
                                Log.i(XGLogger.Tag, "onClick:BUTTON_NEGATIVE");
                                dialog.dismiss();
                            }
                        });
                    }
                });

                dialog.show();
            }
        });

    }

    /**
     * Same flow as showDoubleBtnDialog with only a confirm button, which reports
     * dialogConfirmCallback. Because setCancelable(false) blocks back and outside touches, that
     * button is the only way to close it.
     */
    public static void showSingleBtnDialog(String title, String msg, String labelOK) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(s_activity, AlertDialog.THEME_HOLO_DARK).create();
                dialog.setTitle(title);
                dialog.setCancelable(false);
                dialog.setMessage(msg);

                //设置App的安装包图标为Icon
                try {
                    String packageName = s_activity.getPackageName();
                    dialog.setIcon(s_activity.getPackageManager().getApplicationIcon(packageName));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, labelOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        s_activity.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxJavascriptJavaBridge.evalString("XG.DialogCallback.instance.dialogConfirmCallback()");
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Runs the updater on the UI thread. url and dir are passed through unchecked.
     */
    public static void updateApk(String url, String dir) {
        s_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XGUpdateManager.getInstance().startToUpdate(url, dir);
            }
        });
    }

    /**
     * 获取设备信息
     */
    public static String getDeviceInfo(String doEncrypt) {
        // Forwards doEncrypt unchanged to DeviceInfoHelper. A JSONException there is logged and
        // turned into an empty string.
        try {
            return DeviceInfoHelper.getDeviceInfo(doEncrypt);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}

/*
 * Schedules local notifications through AlarmManager and cancels them. Both add methods read a
 * JSON string, pack ticker, title, text and package name into a broadcast aimed at
 * XGBroadcastReceiver, and key the PendingIntent by the job id, which serves as both request code
 * and intent data. cancelNotify rebuilds the same intent to find that PendingIntent and cancel it.
 * addCalendarNotify sets the first firing from calendar fields, addIntervalNotify from an epoch
 * time plus an offset; intervals and trigger times arrive in seconds.
 */
package com.game.xg.lib.notify;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class XGAlarmManager {
  // 获取定时设置的calander
  private static Calendar _getCalender(String date) {
    // Starts from the current moment and overwrites only the fields present in the JSON; -1 or a
    // missing key leaves a field at now, and wday 0 is also skipped. month uses Calendar's
    // zero-based MONTH. For example, {"hour":20,"min":0,"sec":0} gives today at 20:00:00 with the
    // current milliseconds kept. Input that cannot be parsed returns the current time.
    Calendar calendar = Calendar.getInstance();
    try {
      JSONObject json = new JSONObject(date);
      int month = json.optInt("month", -1);
      if (month != -1) {
        calendar.set(Calendar.MONTH, month);
      }

      int day = json.optInt("day", -1);
      if (day != -1) {
        calendar.set(Calendar.DAY_OF_MONTH, day);
      }

      int weekDay = json.optInt("wday", -1);
      if (weekDay != -1 && weekDay != 0) {
        calendar.set(Calendar.DAY_OF_WEEK, weekDay);
      }

      int hour = json.optInt("hour", -1);
      if (hour != -1) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
      }

      int minute = json.optInt("min", -1);
      if (minute != -1) {
        calendar.set(Calendar.MINUTE, minute);
      }


      int second = json.optInt("sec", -1);
      if (second != -1) {
        calendar.set(Calendar.SECOND, second);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
    return calendar;
  }

  // 添加定时任务
  public static void addCalendarNotify(Context context, String params) {
    try {

      JSONObject json = new JSONObject(params);

      // The "date" value is itself a JSON string, parsed again by _getCalender. A missing "date"
      // throws JSONException, which is caught below, so no alarm is set.
      Calendar calendar = _getCalender(json.getString("date"));

      String ticker = json.optString("ticker", "null");
      String title = json.optString("title", "null");
      String text = json.optString("text", "null");

      // Given in seconds despite its name: 86400 becomes 86,400,000 ms, one day.
      long intervalAtMillis = json.optLong("intervalAtMillis", 0) * 1000L;
      long startTime = calendar.getTimeInMillis();

      Log.d(XGLogger.Tag, "周期! intervalAtMillis:" + intervalAtMillis);

      Log.d(XGLogger.Tag, "周期! timeMillis:" + startTime);

      // A start time already in the past moves forward by a single interval. A 20:00 target read
      // at 21:00 with an interval of 86400 fires tomorrow at 20:00; with an interval of 0 the time
      // is unchanged.
      if (startTime < System.currentTimeMillis()) {
        startTime += intervalAtMillis;
        Log.d(XGLogger.Tag, "设置下个周期! text:" + startTime);
      }

      String packageName = json.optString("packageName", context.getPackageName());
      int jobId = json.optInt("id", 0);

      Intent intent = new Intent(context, XGBroadcastReceiver.class);
      // The data URI and request code both come from jobId, so each id gets its own PendingIntent
      // and reusing an id replaces the earlier alarm through FLAG_UPDATE_CURRENT. cancelNotify
      // relies on this same action and data.
      intent.setData(Uri.parse(String.valueOf(jobId)));
      // The resource id is used only for the log line that follows.
      int packageNameId = XGResourceUtils.getStringId(context, "app_package_name");
      Log.d(XGLogger.Tag, "周期! packageNameId:" + context.getString(packageNameId));
      intent.setAction("com.game.xg.sanguo.game_receiver");
      Bundle data = new Bundle();
      data.putInt("flag", jobId);
      data.putString("packageName", packageName);
      data.putString("ticker", ticker);
      data.putString("title", title);
      data.putString("text", text);
      intent.putExtras(data);

      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, jobId, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
      AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
      // "once" schedules a single firing; any other tag, including the default "noonce", sets a
      // repeating alarm spaced by intervalAtMillis.
      String tag = json.optString("tag", "noonce");
      if (tag.equals("once")) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
          alarmManager.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, startTime, pendingIntent);
        else
          alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(startTime, pendingIntent), pendingIntent);
      }
      else {
        Log.i(XGLogger.Tag, "重复设置的推送：" + startTime);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, startTime,
          intervalAtMillis, pendingIntent);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public static void addIntervalNotify(Context context, String json) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    long currentMills = System.currentTimeMillis();
    try {
      JSONObject params = new JSONObject(json);
      String packageName = params.optString("packageName", context.getPackageName());
      String ticker = params.optString("ticker", "null");
      String title = params.optString("title", "null");
      String text = params.optString("text", "null");
      // triggerAtMillis, triggerOffset and intervalAtMillis are all in seconds here and are scaled
      // by 1000 below; a missing trigger means now. For example, giving only triggerOffset 3600
      // fires one hour from now.
      long triggerAtMillis = params.optLong("triggerAtMillis", currentMills / 1000);
      long triggerOffset = params.optLong("triggerOffset", 0);
      long intervalAtMillis = params.optLong("intervalAtMillis", 0);

      triggerAtMillis *= 1000;
      triggerOffset *= 1000;
      intervalAtMillis *= 1000;

      int jobId = params.optInt("id", 0);

      // Only a positive offset is applied; zero or negative offsets are ignored.
      if (triggerOffset > 0) {
        triggerAtMillis = triggerAtMillis + triggerOffset;
      }

      // Same single-interval catch-up as in addCalendarNotify.
      if (triggerAtMillis < System.currentTimeMillis()) {
        triggerAtMillis += intervalAtMillis;
        Log.d(XGLogger.Tag, "设置下个周期! text:" + text + triggerAtMillis);
      }
      Intent intent = new Intent(context, XGBroadcastReceiver.class);
      intent.setData(Uri.parse(String.valueOf(jobId)));
      XGResourceUtils.getStringId(context, "app_package_name");
      intent.setAction("com.game.xg.sanguo.game_receiver");
      Bundle data = new Bundle();
      data.putInt("flag", jobId);
      data.putString("packageName", packageName);
      data.putString("ticker", ticker);
      data.putString("title", title);
      data.putString("text", text);
      intent.putExtras(data);

      PendingIntent pendingIntent = PendingIntent.getBroadcast(context, jobId, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);
      String tag = params.optString("tag", "noonce");
      if (tag.equals("once")) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
          alarmManager.setExactAndAllowWhileIdle( AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        else
          alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerAtMillis, pendingIntent), pendingIntent);
      } else {
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis,
          intervalAtMillis, pendingIntent);
      }

    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  // 取消定时通知
  public static void cancelNotify(Context context, int notifyId) {
    // Removes the posted notification with this id, then cancels the pending alarm for the same
    // id. When NotificationManager is unavailable, the method returns before it reaches the alarm.
    Log.i("cocos", "======cancelNotify(Context paramContext, int paramInt)=====" + notifyId);

    NotificationManager notificationManager =
      (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (notificationManager == null) {
      return;
    }
    notificationManager.cancel(notifyId);

    Intent intent = new Intent(context, XGBroadcastReceiver.class);
    intent.setAction("com.game.xg.sanguo.game_receiver");
    intent.setData(Uri.parse(String.valueOf(notifyId)));
    AlarmManager alarmManager =
      (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Action, data, component and request code are those the alarm was set with, so FLAG_NO_CREATE
    // finds its PendingIntent; null means no alarm is set for this id.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent,
      PendingIntent.FLAG_NO_CREATE);

    if (pendingIntent == null) {
      System.out.println("==pendingIntent == null==");
      return;
    }

    System.out.println("==alarmManager.cancel(pendingIntent)==");

    alarmManager.cancel(pendingIntent);

  }

}

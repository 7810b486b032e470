/*
 * Handles the broadcasts that XGAlarmManager schedules, plus the "notification_clicked" and
 * "notification_cancelled" actions. An alarm broadcast is unpacked from its extras and passed to
 * XGNotification.doNotify. Both other actions clear XGNotification.notifyCache, and the click
 * action also opens the app's XGAppActivity.
 */
package com.game.xg.lib.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;

public class XGBroadcastReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d(XGLogger.Tag, "XGBroadcastReceiver " + intent.getAction());
    // Any exception, such as one caused by a null action or missing extras, is printed and
    // swallowed by this catch, so it does not propagate out of onReceive.
    try {
      String action = intent.getAction();
      Bundle data = intent.getExtras();
      int packageNameId = XGResourceUtils.getStringId(context, "app_package_name");
      if (action.equals("com.game.xg.sanguo.game_receiver")) {
        int notifyId = data.getInt("flag");
        String packageName = data.getString("packageName");
        String ticker = data.getString("ticker");
        String title = data.getString("title");
        String text = data.getString("text");
        int id = data.getInt("id");
        Log.i(XGLogger.Tag, "XGNotification.onReceive:" + text);
        // 调用正常的通知方法
        XGNotification.doNotify(context, packageName, ticker, title, text, id);
      } else if (action.equals("notification_clicked")) {
        XGNotification.notifyCache.clear();
        Intent mainIntent = null;
        try {
          // The activity class name is the app_package_name string resource plus ".XGAppActivity".
          // NEW_TASK is needed to start an activity from a receiver's context, and CLEAR_TOP with
          // SINGLE_TOP brings an existing instance to the front instead of stacking a new one.
          String activityPath = context.getString(packageNameId) + ".XGAppActivity";
          Log.d(XGLogger.Tag, "activityName: " + activityPath);
          mainIntent = new Intent(context, Class.forName(activityPath))
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (ClassNotFoundException e) {
          e.printStackTrace();
        }
        context.startActivity(mainIntent);
      } else if (action.equals("notification_cancelled")) {
        XGNotification.notifyCache.clear();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}

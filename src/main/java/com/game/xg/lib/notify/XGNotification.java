/*
 * Posts game notifications to the system tray and keeps the text of each posted message in a
 * shared in-memory list. doNotify records the text in notifyCache, then picks a path by API level.
 * Below Android 8 it posts under the caller's id, and once two or more texts are cached it shows
 * an inbox that lists all of them. On Android 8 and later each message gets its own id inside one
 * group, and a group summary is posted at id 0 once the cache holds two or more texts. Both paths
 * send taps and dismissals as broadcasts to XGBroadcastReceiver.
 */
package com.game.xg.lib.notify;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGResourceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class XGNotification
{
    public static String Tag = XGLogger.Tag;

    /**
     * Shared across all calls as a synchronized Vector, and each doNotify appends one map whose
     * only key is "text". Its size decides the grouped or inbox case (more than one entry) and the
     * count shown on the notification.
     */
    public static Vector<Map<String,String>> notifyCache = new Vector<Map<String,String>>();

    /**
     * Builds one Android 8+ child or summary notification on the given channel and tags it with
     * groupKey so the system bundles it with the others; it does not post anything. The caller
     * adds any summary-only settings on top.
     */
    @RequiresApi(api= Build.VERSION_CODES.O)
    @SuppressLint("NotificationTrampoline")
    private static NotificationCompat.Builder _getNotification(Context context, String id, String ticker, String groupKey,
                                                               String packageName, String title, String desc) {
        // The large icon is decoded from the app's launcher icon. The small icon is looked up by
        // the resource name "ic_notify", so that drawable must exist in the app.
        int iconId = context.getApplicationInfo().icon;
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
        int smallIconId = XGResourceUtils.getDrawableId(context, "ic_notify");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id)
                .setSmallIcon(smallIconId)
                .setColor(Color.argb(255, 19, 110, 130))
                .setLargeIcon(largeIcon)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setTicker(ticker)
                .setGroup(groupKey)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(desc);

        // The content and delete intents share request code 0 but have different actions, so they
        // remain two separate PendingIntents. FLAG_UPDATE_CURRENT reuses the existing
        // PendingIntent for each action across notifications.
        Intent contentIntent = new Intent(context, XGBroadcastReceiver.class);
        contentIntent.setAction("notification_clicked");
        builder.setContentIntent(PendingIntent.getBroadcast(context.getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        Intent deleteIntent = new Intent(context, XGBroadcastReceiver.class);
        deleteIntent.setAction("notification_cancelled");
        builder.setDeleteIntent(PendingIntent.getBroadcast(context.getApplicationContext(), 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        return builder;
    }

    // Starts at 1: id 0 is the group summary's.
    public static int notifyId = 1;

    /**
     * Caches the text before dispatching, so the branch below already counts the new message.
     * Example: on the third call the cache holds three texts, so both paths take their grouped
     * branch.
     */
    public static void doNotify(Context context, String packageName, String ticker, String title, String desc, int id)
    {
        Map<String,String> msginfo = new HashMap<String,String>();
        msginfo.put("text", desc);
        notifyCache.add(msginfo);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            doNotifyOnAndroid8(context, packageName, ticker, title, desc, id);
        } else {
            doNotifyBelowAndroid8(context, packageName, ticker, title, desc, id);
        }
    }

    /**
     * Each call posts under the caller's id, which replaces any earlier notification that has the
     * same id instead of adding a new one.
     */
    private static void doNotifyBelowAndroid8(Context context, String packageName, String ticker, String title, String desc, int id) {
        int iconId = context.getApplicationInfo().icon;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        int smallIconId = XGResourceUtils.getDrawableId(context, "ic_notify");
        builder.setSmallIcon(smallIconId)
                .setColor(Color.argb(255, 19, 110, 130));

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
        builder.setTicker(ticker);
        builder.setAutoCancel(true);

        // With two or more cached texts, the title switches to the app_notification_title string,
        // the text shows the newest message, the number shows the count, and the expanded inbox
        // lists the cached texts oldest first. For example, cache [a, b, c] gives text c, number 3
        // and lines a, b, c.
        if( notifyCache.size() > 1 ) {
            int titleId = XGResourceUtils.getStringId(context,"app_notification_title");
            builder.setContentTitle(context.getString(titleId));
            String latestcontent = notifyCache.get(notifyCache.size() - 1).get("text");
            builder.setContentText(latestcontent);
            builder.setNumber(notifyCache.size());
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(context.getString(titleId));
            for( int c=0;c<notifyCache.size();c++) {
                latestcontent = notifyCache.get(c).get("text");
                inboxStyle.addLine(latestcontent);
            }
            builder.setStyle(inboxStyle);
        } else {
            builder.setContentTitle(title);
            builder.setContentText(desc);
        }

        setIntent(builder, context, packageName);
        Notification notification = builder.build();
        // The defaults are assigned after build(), so they overwrite whatever defaults the builder
        // put into the Notification.
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        notificationManager.notify(id, notification);
    }

    /**
     * On this path the id argument is only logged. Posting uses the static notifyId counter
     * instead, so each message gets a separate entry.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private static void doNotifyOnAndroid8(Context context, String packageName, String ticker, String title, String desc, int id) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library

        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        Log.d(Tag, "doNotifyOnAndroid8 :" + ticker );
        Log.d(Tag, "doNotifyOnAndroid8 :" + title );
        Log.d(Tag, "doNotifyOnAndroid8 :" + desc );
        Log.d(Tag, "doNotifyOnAndroid8 :" + id);

        int nameId = XGResourceUtils.getStringId(context,"app_notification_channel_name");

        String channelId = "XG_Channel_Id";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        // The channel is recreated on every call with the same id. For an existing channel the
        // system keeps the user's settings, so the importance, lights and vibration set here only
        // take effect the first time.
        NotificationChannel channel = new NotificationChannel(channelId, context.getString(nameId), importance);
        // Configure the notification channel.
        channel.enableLights(true);
        channel.setLightColor(0xFF00FF00); // Green
        channel.enableVibration(true);

        notificationManager.createNotificationChannel(channel);

        // The children and the summary must share this key for the summary at id 0 to collapse
        // them into one group.
        final String GROUP_KEY_WORK_NOTIFY_MESSAGE = "GROUP_KEY_WORK_NOTIFY_MESSAGE";


        NotificationCompat.Builder builder = _getNotification(context,
                channelId, ticker, GROUP_KEY_WORK_NOTIFY_MESSAGE, packageName, title, desc);

        //increase the notifyId every time to make sure each message can see on the notification bar.
        notificationManager.notify(notifyId++, builder.build());
        // The summary is posted only once a second text is cached, so a lone first notification
        // stays ungrouped. It reuses the current title and desc and adds the cached count and an
        // inbox style that carries just a summary line.
        if( notifyCache.size() > 1 ) {
            int titleId = XGResourceUtils.getStringId(context,"app_notification_title");
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setSummaryText(context.getString(titleId));


            builder = _getNotification(context, channelId, ticker, GROUP_KEY_WORK_NOTIFY_MESSAGE, packageName, title, desc);
            builder.setNumber(notifyCache.size())
                    .setStyle(inboxStyle)
                    .setGroupSummary(true);

            // notify summary notification
            notificationManager.notify(0, builder.build());

        }
    }

    /**
     * Wires the same click and delete broadcasts as _getNotification onto a builder made on the
     * pre-Android 8 path.
     */
    private static void setIntent(NotificationCompat.Builder builder, Context context, String packageName) {
        Intent contentIntent = new Intent(context, XGBroadcastReceiver.class);
        contentIntent.setAction("notification_clicked");
        PendingIntent resultPendingIntent =
                PendingIntent.getBroadcast(context.getApplicationContext(), 0, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(resultPendingIntent);

        Intent deleteIntent = new Intent(context, XGBroadcastReceiver.class);
        deleteIntent.setAction("notification_cancelled");
        builder.setDeleteIntent(PendingIntent.getBroadcast(context.getApplicationContext(), 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }
}

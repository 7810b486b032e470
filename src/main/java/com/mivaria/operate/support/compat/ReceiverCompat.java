/*
 * Wraps sending a broadcast and registering or unregistering a receiver, adding logging and null
 * guards. Registration and unregistration use the context from AlContext, and both return silently
 * when that context is null.
 */
package com.mivaria.operate.support.compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Misc;

public class ReceiverCompat {
    public static void notifyReceiver(Context context, Intent intent) {
        // A null context or a null intent is ignored without sending.
        if (context == null || intent == null) return;
        try {
            AlLog.v("send broadcast, action: %s, bundle: %s", intent.getAction(), Misc.toString(intent.getExtras()));
            context.sendBroadcast(intent);
        } catch (Throwable throwable) {
            // A send failure is logged with the action and not passed to the caller.
            AlLog.e(throwable, "start server exception: %s", intent.getAction());
        }
    }

    public static void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        Context context = AlContext.appContext();
        if (context == null) return;
        // On API 33 and above, the overload that takes a flag is used. RECEIVER_EXPORTED lets
        // broadcasts from other apps reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.getApplicationContext().registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
        AlLog.v("register receiver: %s", receiver.getClass());
    }

    public static void unregisterReceiver(BroadcastReceiver receiver) {
        Context context = AlContext.appContext();
        if (context == null) return;
        try {
            AlLog.v("unregister receiver: %s", receiver.getClass());
            // An exception here is swallowed, for example one for a receiver that was never
            // registered.
            context.unregisterReceiver(receiver);
        } catch (Throwable throwable) {
        }
    }
}

/*
 * Tests ReceiverCompat against Robolectric's shadow application. With AlContext holding null,
 * register and unregister leave the receiver list unchanged. With the application set,
 * registration carries RECEIVER_EXPORTED and notifyReceiver delivers once the main looper idles.
 * Calls with a null context or intent deliver nothing, and unregistering twice does not throw.
 */
package com.mivaria.operate.support.compat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.mivaria.operate.support.AlContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReceiverCompatTest {

    @Test
    public void sendsRegistersExportedAndUnregistersTwice() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> got = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };
        IntentFilter filter = new IntentFilter("operate.TEST");

        // Receivers already registered are counted first, so the new one is found at that index
        // and later counts compare against it.
        int manifestReceivers = shadowOf(app).getRegisteredReceivers().size();
        AlContext.init(null);
        ReceiverCompat.registerReceiver(receiver, filter);
        ReceiverCompat.unregisterReceiver(receiver);
        assertEquals(manifestReceivers, shadowOf(app).getRegisteredReceivers().size());

        AlContext.init(app);
        ReceiverCompat.registerReceiver(receiver, filter);
        // Masks the flags so only the exported bit is compared.
        assertEquals(Context.RECEIVER_EXPORTED, shadowOf(app).getRegisteredReceivers().get(manifestReceivers).flags & Context.RECEIVER_EXPORTED);
        ReceiverCompat.notifyReceiver(app, new Intent("operate.TEST"));
        ReceiverCompat.notifyReceiver(null, new Intent("operate.TEST"));
        ReceiverCompat.notifyReceiver(app, null);
        shadowOf(Looper.getMainLooper()).idle();
        // One entry: only the first of the three notifyReceiver calls delivered.
        assertEquals(List.of("operate.TEST"), got);

        ReceiverCompat.unregisterReceiver(receiver);
        ReceiverCompat.unregisterReceiver(receiver);
        ReceiverCompat.notifyReceiver(app, new Intent("operate.TEST"));
        shadowOf(Looper.getMainLooper()).idle();
        // Still one: the unregistered receiver misses the last broadcast.
        assertEquals(1, got.size());
    }
}

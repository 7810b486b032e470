/*
 * Stand-in for the Quick channel SDK's core (the SDK itself can't be had). init checks the
 * product code and key and answers through InitNotifier on the main looper, as the SDK answers
 * asynchronously; the lifecycle calls only log; exit reports through ExitNotifier.
 * sign() makes the channel's login token: "<seconds>.<hex HMAC-SHA256(productKey, uid.seconds)>",
 * which the aggregator's server checks with the same product key.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Sdk {
    static final String TAG = "QuickStandIn";
    static final Handler main = new Handler(Looper.getMainLooper());
    private static final Sdk instance = new Sdk();
    private String productKey;
    private boolean inited;

    public static Sdk getInstance() { return instance; }

    public void init(Activity activity, final String productCode, final String productKey) {
        Log.d(TAG, "init productCode=" + productCode);
        main.post(() -> {
            if (productCode == null || productCode.isEmpty() || productKey == null || productKey.isEmpty()) {
                QuickSDK.getInstance().initNotifier.onFailed("productCode or productKey missing", "");
                return;
            }
            this.productKey = productKey;
            inited = true;
            QuickSDK.getInstance().initNotifier.onSuccess();
        });
    }

    boolean isInited() { return inited; }

    String sign(String uid) {
        long now = System.currentTimeMillis() / 1000;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(productKey.getBytes("UTF-8"), "HmacSHA256"));
            StringBuilder hex = new StringBuilder(now + ".");
            for (byte b : mac.doFinal((uid + "." + now).getBytes("UTF-8"))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void onCreate(Activity a) { Log.d(TAG, "onCreate"); }
    public void onStart(Activity a) { Log.d(TAG, "onStart"); }
    public void onRestart(Activity a) { Log.d(TAG, "onRestart"); }
    public void onPause(Activity a) { Log.d(TAG, "onPause"); }
    public void onResume(Activity a) { Log.d(TAG, "onResume"); }
    public void onStop(Activity a) { Log.d(TAG, "onStop"); }
    public void onDestroy(Activity a) { Log.d(TAG, "onDestroy"); }
    public void onNewIntent(Intent intent) { Log.d(TAG, "onNewIntent"); }
    public void onActivityResult(Activity a, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult " + requestCode);
    }

    /** The game has confirmed the exit (the channel has no dialog of its own). */
    public void exit(Activity activity) {
        Log.d(TAG, "exit");
        main.post(() -> QuickSDK.getInstance().exitNotifier.onSuccess());
    }
}

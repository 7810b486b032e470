/*
 * Central singleton between the game, the channel plug-in and the aggregator server. init must run
 * first: it clears the signed-in token, loads the params file and only then creates the user
 * plug-in through UMLUser, so a params failure leaves the plug-in uncreated. The plug-in's login
 * and account switch pass to the game listener and then to verify. verify's server answer sets
 * uToken on the main thread, and MelreDorPay reads that token to make orders. Activity lifecycle
 * calls are forwarded to the registered IActivityCallback.
 */
package com.melredor.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melredor.MelreDorPay;
import com.melredor.sdk.plugin.UMLUser;
import com.melredor.sdk.verify.MelreDorToken;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The channel aggregator's SDK. init reads the params file from the app's assets and creates the
 * user plug-in; the plug-in reports through onResult / onLoginResult / onSwitchAccount / onLogout,
 * and a channel login is verified with the aggregator's server before the game gets its token.
 */
public class MLSDK {
    public static final String PARAMS_FILE = "melredor_sdk.properties";
    /** System property that overrides the params file's serverUrl (e.g. a loopback stand-in). */
    public static final String SERVER_PROPERTY = "melredor.server";
    private static final String TAG = "MLSDK";
    private static MLSDK instance;
    /**
     * Bound to the main looper when the singleton is built, so runOnMainThread works from the
     * verify and order threads.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity context;
    private MLSDKParams params;
    private MelreDorListener listener;
    private IActivityCallback activityCallback;
    private MelreDorToken uToken;

    public static MLSDK getInstance() {
        if (instance == null) {
            instance = new MLSDK();
        }
        return instance;
    }

    public void init(Activity activity) {
        this.context = activity;
        uToken = null; // the plug-in starts again from init: nobody is signed in
        try {
            params = new MLSDKParams(activity.getAssets().open(PARAMS_FILE));
        } catch (Exception e) {
            Log.e(TAG, "params file " + PARAMS_FILE + " unreadable: " + e);
            onResult(2, "init fail: no params");
            return;
        }
        Log.d(TAG, "init channel " + getCurrChannel() + ", server " + getServerUrl());
        UMLUser.getInstance().init(activity);
    }

    public MLSDKParams getSDKParams() {
        return params;
    }

    public int getCurrChannel() {
        // 0 when no params are loaded or the channel value is missing or not a number.
        return params == null ? 0 : params.getInt("channel");
    }

    public String getServerUrl() {
        // The system property wins when it is set. Otherwise the params file's serverUrl is used,
        // or an empty string when no params are loaded.
        return System.getProperty(SERVER_PROPERTY, params == null ? "" : params.getString("serverUrl"));
    }

    public Activity getContext() {
        return context;
    }

    /** The aggregator's token of the signed-in user, or null while nobody is verified. */
    public MelreDorToken getUToken() {
        return uToken;
    }

    public void setSDKListener(MelreDorListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(IActivityCallback callback) {
        this.activityCallback = callback;
    }

    public void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public void onResult(int code, String msg) {
        Log.d(TAG, "onResult " + code + ": " + msg);
        // Without a listener the result is only logged; it is not kept for a listener set later.
        if (listener == null) {
            return;
        }
        listener.onResult(code, msg);
        // Code 1 also fires onInitResult with "channel=" and the number, e.g. "channel=3". Code 10
        // fires onPayResult with the product MelreDorPay last recorded, or null if no order
        // reached the pay step.
        if (code == 1) {
            listener.onInitResult(new MLInitResult("channel=" + getCurrChannel()));
        } else if (code == 10) {
            listener.onPayResult(new MLPayResult(MelreDorPay.getInstance().getPayingProductId()));
        }
    }

    public void onLoginResult(Map<String, String> result) {
        if (listener != null) listener.onLoginResult(result);
        // The game hears of the channel login before the aggregator has checked it; the verified
        // token follows later through onAuthResult.
        verify(result);
    }

    public void onSwitchAccount(Map<String, String> result) {
        if (listener != null) listener.onSwitchAccount(result);
        verify(result);
    }

    public void onLogout() {
        // Cleared before the listener runs, so getUToken already returns null inside onLogout;
        // code 8 follows.
        uToken = null;
        if (listener != null) listener.onLogout();
        onResult(8, "logout success");
    }

    /** Asks the aggregator's server to check the channel's UID and token; the answer goes to onAuthResult. */
    private void verify(Map<String, String> user) {
        final Map<String, String> form = new LinkedHashMap<>();
        // Takes "UID" and "token" from the plug-in's map; a missing one is sent as an empty value
        // by httpPost.
        form.put("productCode", params.getString("quickProductCode"));
        form.put("channel", String.valueOf(getCurrChannel()));
        form.put("uid", user.get("UID"));
        form.put("token", user.get("token"));
        final String url = getServerUrl() + "/user/verify";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the request or the JSON parse throws, which makes the token
                // built below unsuccessful.
                JSONObject answer = null;
                try {
                    answer = new JSONObject(MLSDKTools.httpPost(url, form));
                    if (answer.optInt("code", -1) != 0) Log.e(TAG, "login verify refused: " + answer.optString("msg"));
                } catch (Exception e) {
                    Log.e(TAG, "login verify failed: " + e);
                }
                // Built on failure too, so the listener also hears of a refused or failed verify,
                // with isSuc false.
                final MelreDorToken token = new MelreDorToken(answer);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Assigned on the main thread; a failed verify clears any token left from
                        // an earlier login.
                        uToken = token.isSuc() ? token : null;
                        if (listener != null) listener.onAuthResult(token);
                    }
                });
            }
        }, "MLSDK-verify").start();
    }

    public void onCreate() {
        // Each lifecycle forwarder does nothing until setActivityCallback has supplied a callback.
        if (activityCallback != null) activityCallback.onCreate();
    }

    public void onStart() {
        if (activityCallback != null) activityCallback.onStart();
    }

    public void onRestart() {
        if (activityCallback != null) activityCallback.onRestart();
    }

    public void onPause() {
        if (activityCallback != null) activityCallback.onPause();
    }

    public void onResume() {
        if (activityCallback != null) activityCallback.onResume();
    }

    public void onStop() {
        if (activityCallback != null) activityCallback.onStop();
    }

    public void onDestroy() {
        if (activityCallback != null) activityCallback.onDestroy();
    }

    public void onNewIntent(Intent intent) {
        if (activityCallback != null) activityCallback.onNewIntent(intent);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (activityCallback != null) activityCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onConfigurationChanged(Configuration config) {
        if (activityCallback != null) activityCallback.onConfigurationChanged(config);
    }

    public void onSaveInstanceState(Bundle outState) {
        if (activityCallback != null) activityCallback.onSaveInstanceState(outState);
    }

    public void onBackPressed() {
        if (activityCallback != null) activityCallback.onBackPressed();
    }
}

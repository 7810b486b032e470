/*
 * Lifecycle and input callbacks of the game activity, each with the same arguments as the matching
 * Activity method. MLSDK forwards them to the single instance set through setActivityCallback and
 * skips them while none is set.
 */
package com.melredor.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle as MLSDK passes it on to the channel plug-in.
 */
public interface IActivityCallback {
    void onCreate();

    void onStart();

    void onRestart();

    void onPause();

    void onResume();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);

    void onBackPressed();
}

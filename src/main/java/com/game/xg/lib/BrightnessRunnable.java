/*
 * Applies a stored brightness to the activity window when run, so it is posted to the UI thread.
 * The constructor also overwrites the shared static activity, which run reads.
 */
package com.game.xg.lib;

import android.util.Log;
import android.view.WindowManager;

import com.game.xg.lib.core.XGAppActivityBase;

class BrightnessRunnable implements Runnable {
    public static XGAppActivityBase activity;
    private float brightness;

    BrightnessRunnable(XGAppActivityBase activity, float brightness) {
        BrightnessRunnable.activity = activity;
        this.brightness = brightness;
    }

    @Override
    public void run() {
        WindowManager.LayoutParams attribute = activity.getWindow().getAttributes();
        attribute.screenBrightness = brightness;
        activity.getWindow().setAttributes(attribute);
        Log.i("cocos", ("setBrightness:" + attribute.screenBrightness));
    }
}

/*
 * Stand-in for the ad-conversion SDK's entry point (com.bytedance.ads.convert, not available
 * here). It logs under the tag "BDConvert" what the SDK would send.
 */
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

public class BDConvert {

    public static final String TAG = "BDConvert";

    public static final BDConvert INSTANCE = new BDConvert();

    public void init(Context context, BDConvertConfig config, Activity activity) {
        Log.i(TAG, "init " + config + " activity=" + activity.getClass().getSimpleName());
        if (config.autoSendLaunchEvent) Log.i(TAG, "event launch_app");
    }
}

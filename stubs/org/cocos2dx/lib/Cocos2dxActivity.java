/*
 * Stand-in for the Cocos2d-x engine's activity (not served by any registry). It renders nothing;
 * runOnGLThread posts to the main looper, which plays the engine's GL thread here.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {
    private static final Handler glThread = new Handler(Looper.getMainLooper());

    public void runOnGLThread(Runnable runnable) {
        glThread.post(runnable);
    }
}

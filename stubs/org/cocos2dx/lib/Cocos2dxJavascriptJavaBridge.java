/*
 * Stand-in for the Cocos2d-x script bridge (not served by any registry). There is no JS engine:
 * evalString logs the script it is given under the tag "JS", so a run shows what the game would
 * receive.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "JS";

    public static int evalString(String value) {
        Log.i(TAG, value);
        return 0;
    }
}

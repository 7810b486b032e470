/*
 * Singleton that checks and requests runtime permissions through the Cocos2dx activity given to
 * init. Below API 23 every check passes and requests do nothing.
 */
package com.game.xg.lib;

import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import org.cocos2dx.lib.Cocos2dxActivity;

public class XGPermissionHelper {
    private static XGPermissionHelper s_instance = null;
    /**
     * The request result is delivered to the activity's onRequestPermissionsResult with this code,
     * so that handler must compare against the same value.
     */
    public static int permissionRequestCode = 10000;
    private Cocos2dxActivity m_context = null;

    public static XGPermissionHelper getInstance() {
        if (s_instance == null) {
            s_instance = new XGPermissionHelper();
        }
        return s_instance;
    }

    public void init(Cocos2dxActivity context) {
        Log.d(XGLogger.Tag, "XGPermissionHelper init");
        m_context = context;

    }

    /**
     * Stops at the first permission that is not granted. An empty list, like an API level below
     * 23, yields true.
     */
    public boolean isAllGranted(String[] permissionList) {
        boolean ret = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for (String perm : permissionList) {

                Log.d(XGLogger.Tag, m_context.toString());
                Log.d(XGLogger.Tag, perm);

                if (ContextCompat.checkSelfPermission(m_context, perm) != PackageManager.PERMISSION_GRANTED) {
                    ret = false;
                    break;
                }

            }
        }
        return ret;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(String[] permissionList) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            m_context.requestPermissions(permissionList, permissionRequestCode);

        }
    }

}

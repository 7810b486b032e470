/*
 * Game activity that forwards most lifecycle and system callbacks to the XGSDKWrapper singleton,
 * usually before calling super, and relays device events to the JavaScript side through
 * Cocos2dxJavascriptJavaBridge on the GL thread. It also runs a storage-permission loop:
 * checkAllPermission requests what is missing, onRequestPermissionsResult either signals the
 * script or shows a dialog, and the dialog leads to system settings or a fresh request.
 * openAppSettings and the permission request share XGPermissionHelper.permissionRequestCode, so
 * coming back from settings lands in onActivityResult, which restarts the check.
 */
package com.game.xg.sanguo;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;

import com.game.xg.lib.DeviceInfoHelper;
import com.game.xg.lib.XGAndroidHelper;
import com.game.xg.lib.XGBrightnessManager;
import com.game.xg.lib.XGLogger;
import com.game.xg.lib.XGPermissionHelper;
import com.game.xg.lib.XGResourceUtils;
import com.game.xg.lib.XGSDKHelper;
import com.game.xg.lib.core.XGSDKInterface;
import com.game.xg.lib.update.XGUpdateManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

import xg.sdk.melredor.XGSDKWrapper;

public class XGAppActivity extends AppActivity {

    /**
     * Storage permissions that every permission path in this class checks and requests as one set.
     */
    private String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * Static entry points the dialog buttons go through, each taking the activity to act on.
     */
    static void onSettingsClicked(XGAppActivity xgAppActivity) {
        xgAppActivity.openAppSettings();
    }

    static void onRetryClicked(XGAppActivity xgAppActivity) {
        xgAppActivity.requestMissingPermissions();
    }

    /**
     * Opens this app's system details screen; its result returns to onActivityResult under the
     * permission request code, which re-runs checkAllPermission.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, XGPermissionHelper.permissionRequestCode);
    }

    /**
     * Re-requests only while something is still missing; if everything was granted in the
     * meantime, nothing happens and the script is not notified from here.
     */
    private void requestMissingPermissions() {
        if (!XGPermissionHelper.getInstance().isAllGranted(permissions)) {
            XGPermissionHelper.getInstance().requestPermissions(permissions);
        }
    }

    /**
     * Title and button labels are resolved by resource name each time the dialog is shown. The
     * dialog cannot be cancelled, so the user must pick settings or retry, and both lead back into
     * the permission flow.
     */
    private void showPermissionDeniedDialog() {
        int titleResId = XGResourceUtils.getStringId(this, "permission_check_missing_title");
        int messageResId = XGResourceUtils.getStringId(this, "permission_check_guide_path");
        int okResId = XGResourceUtils.getStringId(this, "text_button_setting");
        int cancelResId = XGResourceUtils.getStringId(this, "text_button_cancel");

        new AlertDialog.Builder(this)
                .setTitle(titleResId)
                .setMessage(messageResId)
                .setPositiveButton(okResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        onSettingsClicked(XGAppActivity.this);
                    }
                })
                .setNegativeButton(cancelResId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        onRetryClicked(XGAppActivity.this);
                    }
                })
                .setCancelable(false)
                .show();
    }

    /**
     * Tells the script that permissions are settled by evaluating its callback on the GL thread;
     * an Error thrown while posting is logged and not rethrown.
     */
    private void notifySdkPermissionReady() {
        try {
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag, "startUpdate");
                    Cocos2dxJavascriptJavaBridge.evalString("XG.UpdateAPKCallback.instance.checkPermissionCallback()");
                }
            });
        } catch (Error ex) {
            Log.e(XGLogger.Tag, ex.getMessage());
        }
    }

    @Override
    public void checkAllPermission() {

        // Below Android M permissions are granted at install time, so the request is skipped and
        // the script is told at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || XGPermissionHelper.getInstance().isAllGranted(permissions)) {
            notifySdkPermissionReady();
            return;
        }

        // The outcome arrives asynchronously in onRequestPermissionsResult.
        XGPermissionHelper.getInstance().requestPermissions(permissions);
    }

    @Override
    public String getDownloadFileProviderPath() {
        return "";
    }

    @Override
    public XGSDKInterface getXGSDKWrapper() {
        return XGSDKWrapper.getInstance();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The SDK wrapper sees every activity result before the base class does.
        XGSDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        // In this class only the settings screen is launched with this code, so returning from it
        // re-checks and issues a new request if anything is still missing.
        if (requestCode == XGPermissionHelper.permissionRequestCode) {
            this.checkAllPermission();
        }
    }

    @Override
    public void onBackPressed() {
        XGSDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();

        Log.d(XGLogger.Tag, "onBackPressed()");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        XGSDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before content is added, so this precedes
        // super.onCreate.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        Log.d(XGLogger.Tag, "XGAppActivity onCreate");

        // Each helper is initialized with this activity before the SDK wrapper is set up.
        XGPermissionHelper.getInstance().init(this);
        DeviceInfoHelper.init(this);
        XGAndroidHelper.init(this);
        XGUpdateManager.getInstance().init(this);
        XGSDKHelper.init(this);
        XGBrightnessManager.getInstance().init(this);

        // The saved state is handed to the wrapper before initWithActivity runs.
        XGSDKWrapper.getInstance().setSavedState(savedInstanceState);
        XGSDKWrapper.getInstance().initWithActivity(this);
    }

    @Override
    protected void onDestroy() {
        XGSDKWrapper.getInstance().onDestroy();
        super.onDestroy();
        // Once the wrapper and base class have torn down, the whole process is killed, so nothing
        // held in static fields survives this activity.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the app targets Android P or newer, the back key is consumed and the SDK shows its
        // exit prompt; for older targets, or if this package's info cannot be read, the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            PackageManager pm = this.getPackageManager();

            try {
                PackageInfo packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
                int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;

                Log.d(XGLogger.Tag, "Target SDK Version: " + targetSdkVersion);

                // Example: targetSdkVersion 28 (P) or 30 takes this branch, while 27 falls through
                // to super.
                if (targetSdkVersion >= Build.VERSION_CODES.P) {

                    Log.d(XGLogger.Tag, "onKeyDown() keyCode: KeyEvent.KEYCODE_BACK");
                    XGSDKWrapper.getInstance().promptExit();
                    return true;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLowMemory() {
        try {
            // The wrapper and base class run first; then the script's low-memory callback is
            // queued on the GL thread.
            XGSDKWrapper.getInstance().onLowMemory();

            super.onLowMemory();

            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag, "DeviceCallback.instance.deviceLowMemoryCallback()");
                    Cocos2dxJavascriptJavaBridge.evalString("XG.DeviceCallback.instance.deviceLowMemoryCallback()");
                }
            });
        } catch (Error ex) {
            Log.e(XGLogger.Tag, ex.getMessage());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        XGSDKWrapper.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // An Error from the wrapper or super is logged at debug level and not rethrown; onResume
        // does the same.
        try {
            XGSDKWrapper.getInstance().onPause();
            super.onPause();
        } catch (Error ex) {
            Log.d(XGLogger.Tag, ex.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded to the wrapper for every request code; only the permission request code is
        // handled below.
        getXGSDKWrapper().onRequestPermissionsResult(requestCode, permissions, grantResults);

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult()-length:" + permissions.length);

        // The version gate matches the pre-M shortcut in checkAllPermission, where no request is
        // made.
        if (requestCode == XGPermissionHelper.permissionRequestCode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result array (the request was interrupted) counts as denied. allGranted is
            // overwritten on every pass, so the break is what keeps a false once found.
            boolean allGranted = grantResults.length > 0;
            for (int i = 0; i < permissions.length; i++) {
                int grantResult = grantResults[i];

                allGranted = grantResult == PackageManager.PERMISSION_GRANTED;

                Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult():" + permissions[i] + "：" + grantResult);
                if (!allGranted) {
                    break;
                }
            }

            Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult()-allGranted:" + allGranted);

            // Any denial, including an empty result, shows the dialog instead of notifying, so the
            // script waits until a later pass finds everything granted.
            if (!allGranted) {
                Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult()-_showDialogTipUserGoToAppSetting");
                showPermissionDeniedDialog();
                return;
            }

            Log.d(XGLogger.Tag, "===>>> onRequestPermissionsResult()-sdkInit");

            notifySdkPermissionReady();
        }
    }

    @Override
    protected void onRestart() {
        XGSDKWrapper.getInstance().onRestart();
        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        XGSDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        try {
            XGSDKWrapper.getInstance().onResume();
            super.onResume();
        } catch (Error ex) {
            Log.d(XGLogger.Tag, ex.getMessage());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        XGSDKWrapper.getInstance().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        try {
            XGSDKWrapper.getInstance().onStart();
            super.onStart();

            // Each start queues the script's show event after the wrapper and base class have run;
            // onStop queues the matching hide event.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag, "DeviceShowCallback.instance.onDeviceEventShowCallback()");
                    Cocos2dxJavascriptJavaBridge.evalString("XG.DeviceShowCallback.instance.onDeviceEventShowCallback()");
                }
            });
        } catch (Error ex) {
            Log.e(XGLogger.Tag, ex.getMessage());
        }
    }

    @Override
    protected void onStop() {
        XGSDKWrapper.getInstance().onStop();
        super.onStop();

        try {
            // Unlike onStart, the wrapper and super calls sit outside the try, so only the posting
            // of the hide event is guarded.
            runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Log.d(XGLogger.Tag, "DeviceHideCallback.instance.onDeviceEventHideCallback()");
                    Cocos2dxJavascriptJavaBridge.evalString("XG.DeviceHideCallback.instance.onDeviceEventHideCallback()");
                }
            });
        } catch (Error ex) {
            Log.e(XGLogger.Tag, ex.getMessage());
        }

    }
}

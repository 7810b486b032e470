package com.melredor.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.melredor.sdk.callback.ICallBack;

/**
 * The service-agreement dialog. The player must agree or disagree; the answer goes to the callback
 * with resultCode "1" (agree) or "0" (disagree). Strings are looked up by name (ml_service_*).
 */
public class ServiceDialogUtil {

    public static void showServiceDialog(final Activity activity, final ICallBack callBack) {
        new AlertDialog.Builder(activity)
                .setTitle(string(activity, "ml_service_title"))
                .setMessage(string(activity, "ml_service_content"))
                .setCancelable(false)
                .setPositiveButton(string(activity, "ml_service_agree"), (dialog, which) -> callBack.onFinish("1", true))
                .setNegativeButton(string(activity, "ml_service_disagree"), (dialog, which) -> callBack.onFinish("0", false))
                .show();
    }

    private static int string(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "string", activity.getPackageName());
    }
}

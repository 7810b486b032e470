/*
 * Shows short toasts through the application context, either from a string resource id or from
 * text.
 */
package com.mivaria.operate.impl.support;

import android.widget.Toast;

import com.mivaria.operate.support.AlContext;

public class DLLToast {

    public static void show(int stringId) {
        show(DLLRes.getString(stringId));
    }

    public static void show(String text) {
        Toast.makeText(AlContext.appContext(), text, Toast.LENGTH_SHORT).show();
    }
}

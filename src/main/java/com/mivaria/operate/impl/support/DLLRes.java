/*
 * Thin helpers for host resources: strings come from the application context, and layouts inflate
 * with no parent.
 */
package com.mivaria.operate.impl.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.mivaria.operate.support.AlContext;

public class DLLRes {

    public static String getString(int id) {
        return AlContext.appContext().getString(id);
    }

    public static View inflate(Context context, int layout) {
        // With a null parent, the layout root's own layout_ attributes are ignored.
        return LayoutInflater.from(context).inflate(layout, null);
    }
}

package com.mivaria.operate.support;

import android.content.Context;

/**
 * Looks resources up by name in the host app, so the SDK needs no R class of its own.
 */
public class Res {

    public static int string(String name) {
        return identifier(name, "string");
    }

    public static int layout(String name) {
        return identifier(name, "layout");
    }

    public static int id(String name) {
        return identifier(name, "id");
    }

    private static int identifier(String name, String type) {
        Context context = AlContext.appContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

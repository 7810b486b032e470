package com.game.xg.lib;

import android.content.Context;

/**
 * Looks resource ids up by name in the app's package, so library code needs no R class. An unknown
 * name gives 0.
 */
public class XGResourceUtils {
    public static int getStringId(Context context, String name) {
        return getId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}

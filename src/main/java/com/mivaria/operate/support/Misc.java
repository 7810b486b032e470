/*
 * Renders a bundle as {key=value, ...} in the bundle's key order, or as "null" for a null bundle.
 */
package com.mivaria.operate.support;

import android.os.Bundle;

public class Misc {

    public static String toString(Bundle bundle) {
        if (bundle == null) return "null";
        StringBuilder builder = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // A length above 1 means an entry has already been written, so the separator goes only
            // between entries.
            if (builder.length() > 1) builder.append(", ");
            builder.append(key).append('=').append(bundle.get(key));
        }
        return builder.append('}').toString();
    }
}

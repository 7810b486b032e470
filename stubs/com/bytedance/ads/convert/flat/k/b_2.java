/*
 * Stand-in for the ad-conversion SDK's OAID lookup task (com.bytedance.ads.convert, not available
 * here). Fields keep the names its callers use: e = submitted once, f = the pending lookup,
 * g = device info known beforehand.
 */
package com.bytedance.ads.convert.flat.k;

import android.content.Context;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class b_2 {

    /** What the lookup needs: the context. */
    public static class a_2 {
        public final Context a;

        public a_2(Context context) {
            a = context;
        }
    }

    public final a_2 a;
    public final AtomicBoolean e = new AtomicBoolean(false);
    public volatile Future<d_2> f;
    public volatile d_2 g;

    public b_2(a_2 config) {
        a = config;
    }
}

/*
 * Stand-in for the ad-conversion SDK's worker pool (com.bytedance.ads.convert, not available here).
 */
package com.bytedance.ads.convert.flat.o;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class a_2 {

    public static class b {
        private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "bd-convert");
            thread.setDaemon(true);
            return thread;
        });

        public static ExecutorService b() {
            return POOL;
        }
    }
}

package com.mivaria.operate.support.app;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that comes within INTERVAL_MILLIS of the last one taken.
 */
public abstract class OnPreventMultipleClickListener implements View.OnClickListener {

    public static final long INTERVAL_MILLIS = 800;

    private long lastClick = -1;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick >= 0 && now - lastClick < INTERVAL_MILLIS) return;
        lastClick = now;
        onPreventMultipleClick(v);
    }

    public abstract void onPreventMultipleClick(View v);
}
